package com.torlanix.routeargs.argsgen

import com.torlanix.category.ProductListActivity
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.search.result.SearchResultFragment

/** The results of searching [keyword], in the product list host. */
fun NyRouteDestinations.toSearchResult(
    keyword: String,
    searchType: String? = null,
    shippingType: String? = null,
    categoryId: String? = null,
    isSearchByPartNumber: Boolean = false,
): RouteMeta = RouteMeta(
    SearchResultFragment::class.java,
    SearchResultFragment.newInstance(keyword, searchType, shippingType, categoryId, isSearchByPartNumber).requireArguments(),
).apply { host = ProductListActivity::class.java }
