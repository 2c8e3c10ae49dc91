package com.torlanix

import android.app.Activity
import android.view.View
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType

/** The main screen's bottom navigation (id bottom_navigation_view) and its wallet tab. */
object NyBottomNavigationViewUtils {
    fun setBottomNavigationVisibility(activity: Activity?, isVisible: Boolean) {
        activity?.findViewById<View>(R.id.bottom_navigation_view)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /** A wallet tab (a view tagged "wallet_tab"), when the home has one, opens the membership card wallet. */
    fun initWalletTabIfExists(activity: Activity, walletLauncher: WalletLauncher) {
        activity.window.decorView.findViewWithTag<View>("wallet_tab")?.setOnClickListener {
            walletLauncher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard))
        }
    }
}
