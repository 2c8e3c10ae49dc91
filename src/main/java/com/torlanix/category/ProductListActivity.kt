package com.torlanix.category

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.torlanix.R
import com.torlanix.activity.NyActionBarActivity
import com.torlanix.nineyirouter.RouteMeta

/** Host of the product list screens reached by fragment routes (category, tag, search results). */
class ProductListActivity : NyActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_list_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (savedInstanceState == null) {
            val route = checkNotNull(RouteMeta.fragmentOf(intent)) { "ProductListActivity needs a fragment route" }
            supportFragmentManager.beginTransaction()
                .add(R.id.product_list_container, route.createFragment())
                .commitNow()
        }
    }
}
