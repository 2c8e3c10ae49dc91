package com.torlanix.module.hotsale

import android.os.Bundle
import android.widget.TextView
import com.torlanix.R
import com.torlanix.activity.NyBaseActionBarActivity

/** The hot-sale screen that weekly and daily hot-sale links open. */
class HotSaleActivity : NyBaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.hotsale_title) })
    }
}
