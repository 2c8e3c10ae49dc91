package com.torlanix.base.router.args

import androidx.core.os.bundleOf
import com.torlanix.nineyirouter.routeargs.ROUTE_ARGS_KEY
import java.io.Serializable

/** The bundle (add to cart / basket) web page of a sale page; an empty [shopId] is the app's shop. */
data class SalePageBundleWebArgs(
    val salePageId: String,
    val shopId: String,
    val action: String,
    val promotionId: String,
    val extra: String?,
) : Serializable {
    fun toBundle() = bundleOf(ROUTE_ARGS_KEY to this)
}
