/*
 * Launching a wallet page shows a dialog with the card's id type and barcode, reports loading on
 * and off around it, and remembers the page. An activity-scoped store creates one launcher lazily.
 * A URL handler routes /wallet launch links into a launcher, passing the barcode query parameter.
 */
package com.torlanix.wallet

import android.app.Activity
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.payments91app.sdk.wallet.StoredValueIdType
import com.torlanix.R
import com.torlanix.utils.IntentUrlHandler

sealed class WalletPageType {
    data class StoredValue(val barcode: String?, val idType: StoredValueIdType) : WalletPageType()
}

/** Opens the payments wallet's pages (a plain page in this build: the card and its barcode). */
class WalletLauncher(private val activity: Activity) {
    private var loadingListener: ((Boolean) -> Unit)? = null
    var lastPage: WalletPageType? = null
        private set

    fun setLoadingListener(listener: (isLoading: Boolean) -> Unit) {
        loadingListener = listener
    }

    fun start(page: WalletPageType, fromMemberCard: Boolean = false, isDigitalWalletEnabled: Boolean = false) {
        loadingListener?.invoke(true)
        lastPage = page
        // StoredValue is the sealed class's only subtype, so this cast holds for every page.
        val card = page as WalletPageType.StoredValue
        loadingListener?.invoke(false)
        AlertDialog.Builder(activity)
            .setTitle(R.string.wallet_title)
            .setMessage("${card.idType} ${card.barcode.orEmpty()}")
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}

interface WalletLauncherStore {
    val launcher: WalletLauncher
}

class WalletLauncherActivityStore(activity: Activity) : WalletLauncherStore {
    override val launcher: WalletLauncher by lazy { WalletLauncher(activity) }
}

/** Opens the wallet for launch URLs with a /wallet path (?barcode= the card). */
class WalletIntentUrlHandler(private val launcher: WalletLauncher) : IntentUrlHandler {
    override fun handle(activity: Activity, uri: Uri): Boolean {
        // A null path returns false, and both /wallet and /walletcard match the prefix.
        // /wallet?barcode=123 opens the card with barcode 123; without the parameter the barcode
        // is null and shows as empty.
        if (uri.path?.startsWith("/wallet") != true) return false
        launcher.start(WalletPageType.StoredValue(uri.getQueryParameter("barcode"), StoredValueIdType.MembershipCard))
        return true
    }
}
