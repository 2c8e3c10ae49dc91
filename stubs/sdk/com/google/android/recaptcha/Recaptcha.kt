// Stand-in for Google reCAPTCHA (com.google.android.recaptcha): hands out a token per action,
// made from the site key, that the stub shop server accepts. Called members only.
package com.google.android.recaptcha

import android.app.Application
import java.util.UUID

object Recaptcha {
    fun getClient(application: Application, siteKey: String): RecaptchaClient = RecaptchaClient(siteKey)
}

class RecaptchaClient internal constructor(private val siteKey: String) {
    fun execute(action: RecaptchaAction): Result<String> =
        Result.success("$siteKey.${action.action}.${UUID.randomUUID()}")
}

class RecaptchaAction private constructor(val action: String) {
    companion object {
        @JvmField
        val LOGIN = RecaptchaAction("login")
    }
}
