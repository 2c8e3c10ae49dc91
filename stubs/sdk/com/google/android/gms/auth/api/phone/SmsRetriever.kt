// Stand-in for Google Play services' SMS User Consent API (play-services-auth-api-phone).
// startSmsUserConsent only starts listening; the device (a test here) broadcasts SMS_RETRIEVED_ACTION
// with EXTRA_CONSENT_INTENT, and the consent screen answers with EXTRA_SMS_MESSAGE. Called members only.
package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"

    @JvmStatic
    fun getClient(context: Context): SmsRetrieverClient = SmsRetrieverClient()
}

class SmsRetrieverClient internal constructor() {
    fun startSmsUserConsent(senderPhoneNumber: String?): Task<Void> = Tasks.forResult(null)
}
