package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.InfoModuleDetailArg
import com.torlanix.module.infomodule.ui.detail.InfoModuleActivity
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailFragment
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The detail of an info-module article, album, video or area. */
fun NyRouteDestinations.toInfoModuleDetail(arg: InfoModuleDetailArg): RouteMeta =
    RouteMeta(InfoModuleDetailFragment::class.java, arg).apply { host = InfoModuleActivity::class.java }
