package com.torlanix.base.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/** Tells its listener each time the connectivity changes, from register() until unregister(). */
class NetworkHelper {

    fun interface OnReceiveListener {
        fun onReceive(context: Context)
    }

    private var receiver: BroadcastReceiver? = null

    /** The listener gets the [context] registered here. Registering again replaces the previous listener. */
    @Suppress("DEPRECATION")
    fun register(context: Context, listener: OnReceiveListener) {
        unregister(context)
        val newReceiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) = listener.onReceive(context)
        }
        receiver = newReceiver
        context.registerReceiver(newReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregister(context: Context) {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }
}
