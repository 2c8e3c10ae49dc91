package com.torlanix.module.promotion.ui.v3

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.torlanix.activity.NyActionBarActivity
import com.torlanix.base.utils.navigator.argument.provider.PromotionPageArgumentProvider
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v2.IToolbarController

/**
 * The promotion screen that torlanix://promotion/<id>[/detail] links open; the id comes from the
 * link or from the promotion page extras.
 */
class PromoteDetailActivity : NyActionBarActivity(), IToolbarController {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promotion_detail_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (savedInstanceState == null) {
            val extras = PromotionPageArgumentProvider(intent.extras)
            val id = intent.data?.pathSegments?.firstOrNull()?.toIntOrNull() ?: extras.promotionId
            supportFragmentManager.beginTransaction()
                .add(R.id.promotion_detail_container, PromoteDetailFragment().apply {
                    arguments = PromoteDetailFragment.createArgument(id, extras.isShowShoppingCart)
                })
                .commitNow()
        }
    }

    override fun setToolbarBackgroundColor(color: Int) {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(color)
    }
}
