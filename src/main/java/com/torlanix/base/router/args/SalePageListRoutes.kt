/*
 * Builds product-list and sale page routes, each passing its arguments as one Serializable under
 * ROUTE_ARGS_KEY. For example, productPage(42, true) opens SalePageBundleWebActivity with
 * salePageId "42", an empty shopId (the app's shop) and the action "addToCart". List fragments are
 * hosted in ProductListActivity.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import androidx.core.os.bundleOf
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.category.ProductListActivity
import com.torlanix.category.SalePageListFragment
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.ROUTE_ARGS_KEY
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity
import java.io.Serializable

/** The arguments of a category's product list. */
data class SalePageListFragmentArgs(
    val isEmbedded: Boolean,
    val categoryId: Int,
    val catType: CategoryType,
    val listMode: ListMode?,
    val orderType: String?,
    val shopId: Int,
    val isFromMainTab: Boolean,
    val filterArgument: SalePageProductFilterArgument? = null,
) : Serializable {
    /**
     * fromBundle reads this same key back.
     */
    fun toBundle(): Bundle = bundleOf(ROUTE_ARGS_KEY to this)

    companion object {
        // Throws when the key is missing or holds a value of another type.
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): SalePageListFragmentArgs = bundle.getSerializable(ROUTE_ARGS_KEY) as SalePageListFragmentArgs
    }
}

fun salePageListRoute(): Class<*> = SalePageListFragment::class.java

/**
 * For example, salePageListBundle(12) gives shop category 12 of the configured shop, not embedded
 * and not from the main tab, with no list mode, order or filter.
 */
fun salePageListBundle(categoryId: Int): Bundle =
    SalePageListFragmentArgs(false, categoryId, CategoryType.Shop, null, null, NyConfigV2.shopId, false).toBundle()

/** Opens a fragment destination in the list host activity. */
fun NyRouteDestinations.toContentRedirect(target: Class<*>, bundle: Bundle): RouteMeta =
    RouteMeta(target, bundle).apply { host = ProductListActivity::class.java }

/** A sale page's own page (the shop's sale page web page). */
fun NyRouteDestinations.productPage(salePageId: Int, isShoppingCart: Boolean = false): RouteMeta =
    RouteMeta(
        SalePageBundleWebActivity::class.java,
        SalePageBundleWebArgs(salePageId.toString(), "", if (isShoppingCart) "addToCart" else "", "", null),
    )
