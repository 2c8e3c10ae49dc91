/*
 * Builds the route to the registration campaign screen; the campaign argument goes into the
 * RouteMeta unchanged.
 */
package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.RegistrationCampaignArg
import com.torlanix.module.promotion.registration.ui.RegistrationCampaignActivity
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

fun NyRouteDestinations.registrationCampaign(arg: RegistrationCampaignArg): RouteMeta =
    RouteMeta(RegistrationCampaignActivity::class.java, arg)
