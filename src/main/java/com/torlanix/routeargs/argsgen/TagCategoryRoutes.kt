package com.torlanix.routeargs.argsgen

import androidx.core.os.bundleOf
import com.torlanix.category.ProductListActivity
import com.torlanix.category.tagcategory.TagCategoryFragment
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The list of the products that carry any of [tagKeys]. */
fun NyRouteDestinations.toTagCategory(tagKeys: Array<String>): RouteMeta =
    RouteMeta(TagCategoryFragment::class.java, bundleOf("com.torlanix.extra.tagCategoryKey" to tagKeys))
        .apply { host = ProductListActivity::class.java }
