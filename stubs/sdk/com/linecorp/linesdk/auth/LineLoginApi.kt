// Stand-in for the LINE SDK sign-in (com.linecorp.linesdk): gives the intent of LINE's login screen
// for a channel. Called members only.
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent

object LineLoginApi {
    const val ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN"

    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String): Intent =
        Intent(ACTION_LOGIN).putExtra("channelId", channelId)
}
