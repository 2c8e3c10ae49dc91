/*
 * Shows one alert holding the DesignCloud app's current domain and home page path, both read from
 * the provider singleton when show runs; a missing init info prints as null.
 */
package com.torlanix.designcloud

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.core.design.cloud.DesignCloudAppProvider

/** Shows the DesignCloud runtime's state for debugging. */
class DesignCloudDebugDialog(private val context: Context) {
    fun show() {
        val provider = DesignCloudAppProvider.getInstance()
        AlertDialog.Builder(context)
            .setMessage("${provider.designCloudApp.appGlobal.currentDomain} ${provider.dcInitInfo?.homePageMeta?.homePagePath}")
            .show()
    }
}
