/*
 * Queues a system download of the shop's APK from the API host, and opens a package's store page
 * through a market link.
 */
package com.torlanix.base.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torlanix.core.global.config.NyConfigV2

/** Downloads the shop app's latest APK (builds outside Google Play) with the system downloader. */
class DownloadController(private val context: Context) {
    fun download(): Long {
        // The path is joined by plain concatenation, so shop id 5 gives the base URL plus
        // api/main/5/apk with no slash added.
        val url = NyConfigV2.apiBaseUrl + "api/main/${NyConfigV2.shopId}/apk"
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Returns the DownloadManager id of the queued download. The app package name is used as
        // its title.
        return manager.enqueue(DownloadManager.Request(Uri.parse(url)).setTitle(NyConfigV2.appPackageName))
    }
}

object ThirdPartyUtils {
    fun openPlayStore(activity: Activity, packageName: String) {
        // Throws ActivityNotFoundException when no app handles market links.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }
}
