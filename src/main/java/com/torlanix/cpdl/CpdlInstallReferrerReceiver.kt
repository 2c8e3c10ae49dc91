package com.torlanix.cpdl

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs

/** Reads the install referrer once and keeps it for attribution. */
class CpdlInstallReferrerReceiver(private val context: Context) {
    fun start() {
        InstallReferrerClient().startConnection { referrer ->
            TorlaNixSharedPrefs(context).edit().putString("installReferrer", referrer).apply()
        }
    }
}
