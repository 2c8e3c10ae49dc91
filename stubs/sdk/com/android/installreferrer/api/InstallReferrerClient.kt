// Stand-in for the Play Install Referrer library (com.android.installreferrer): answers the referrer
// the install came with (a test may set [InstallReferrerClient.referrer]).
package com.android.installreferrer.api

class InstallReferrerClient {
    fun startConnection(onReady: (referrer: String) -> Unit) = onReady(referrer)

    companion object {
        var referrer: String = "utm_source=google-play&utm_medium=organic"
    }
}
