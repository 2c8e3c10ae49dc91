package com.torlanix.module.coupon.ui

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.torlanix.activity.NyActionBarActivity
import com.torlanix.module.coupon.R
import com.torlanix.nineyirouter.RouteMeta

/** Host of the coupon screens reached by fragment routes (coupon detail, the member's coupons). */
class CouponActivity : NyActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (savedInstanceState == null) {
            val route = checkNotNull(RouteMeta.fragmentOf(intent)) { "CouponActivity needs a fragment route" }
            supportFragmentManager.beginTransaction()
                .add(R.id.coupon_fragment_container, route.createFragment())
                .commitNow()
        }
    }
}
