package com.torlanix.base.modulecontract

import com.torlanix.base.router.RoutingNavigator
import com.torlanix.base.router.args.productPage
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** Where a tap on a CMS block leads. */
fun interface NaviClassifier {
    fun getNavigator(data: LayoutTemplateData, shopId: Int): RoutingNavigator?
}

object NaviClassifierProvider {
    /** A block that names a sale page opens it. */
    fun getClassifier(): NaviClassifier? = NaviClassifier { data, _ ->
        data.salePageId?.let { RoutingNavigator(NyRouteDestinations.productPage(it)) }
    }
}
