package com.torlanix.base.views.appcompat

import androidx.annotation.StringRes
import com.torlanix.base.provider.analytics.AnalyticsProvider

/** Fragment whose title goes into its host's action bar (a host that is an [IActionBarFragment]). */
abstract class ActionBarFragment : RetrofitActionBarFragment() {

    fun setActionBarTitle(@StringRes resid: Int) {
        (activity as? IActionBarFragment)?.setActionBarTitleRes(resid)
    }

    fun sendGaScreenName(screenName: String) {
        AnalyticsProvider.getInstance().trackScreen(screenName)
    }
}
