package com.torlanix.utils

import android.app.Activity
import android.net.Uri

enum class WidgetAction { ShowMemberBarcode, SetInvoiceCarrier }

/** Handles a launch intent's URL; true when it took the URL. */
interface IntentUrlHandler {
    fun handle(activity: Activity, uri: Uri): Boolean
}

/** Takes the URLs meant for no screen (the shop's own home link), so nothing opens. */
class DoNothingIntentUrlHandler : IntentUrlHandler {
    override fun handle(activity: Activity, uri: Uri): Boolean = uri.path.isNullOrEmpty() || uri.path == "/"
}

