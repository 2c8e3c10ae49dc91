/*
 * Starts the Play services SMS User Consent listener and ties a broadcast receiver for its result
 * to the fragment's lifecycle. When a matching SMS arrives, the system's consent intent is
 * launched from the fragment with request code 2. The fragment then handles the user's answer in
 * onActivityResult, and the receiver is unregistered when the fragment is destroyed.
 */
package com.torlanix.module.login.checksum

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.auth.api.phone.SmsRetriever

/**
 * Listens, while [fragment] lives, for the code SMS through the SMS User Consent API; the consent
 * screen's answer comes back to the fragment's onActivityResult under request code 2.
 */
internal fun startSmsUserConsent(fragment: Fragment) {
    val context = fragment.requireActivity()
    // A null sender means messages from any number are offered.
    SmsRetriever.getClient(context).startSmsUserConsent(null)
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // Broadcasts that carry no consent intent are ignored.
            val consent = IntentCompat.getParcelableExtra(intent, SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)
                ?: return
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(consent, 2)
        }
    }
    // Exported, since the broadcast is sent by Play services rather than this app.
    ContextCompat.registerReceiver(
        context,
        receiver,
        IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
        ContextCompat.RECEIVER_EXPORTED,
    )
    fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
        // Uses the same activity context the receiver was registered with.
        override fun onDestroy(owner: LifecycleOwner) = context.unregisterReceiver(receiver)
    })
}
