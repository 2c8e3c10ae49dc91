package com.torlanix.base.api.recaptcha

import androidx.fragment.app.FragmentActivity
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import com.torlanix.core.global.config.NyConfigV2

/** Gets reCAPTCHA tokens for the login calls while attached to an activity. */
class NyRecaptchaClient {
    private var client: RecaptchaClient? = null

    fun attach(activity: FragmentActivity) {
        client = Recaptcha.getClient(activity.application, NyConfigV2.recaptchaSiteKey)
    }

    fun release() {
        client = null
    }

    /** A token for [RecaptchaAction.LOGIN], or "" when not attached. */
    fun getToken(): String = client?.execute(RecaptchaAction.LOGIN)?.getOrNull() ?: ""
}
