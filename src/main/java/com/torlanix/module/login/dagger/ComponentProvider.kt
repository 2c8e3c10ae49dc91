/*
 * Gives each login page its loading helper, timing recorder and phone preferences through one
 * shared component.
 */
package com.torlanix.module.login.dagger

import android.os.SystemClock
import com.torlanix.TorlaNixApp
import com.torlanix.core.shared.preferences.login.LoginPhoneShareprefs
import com.torlanix.module.login.fragments.AbstractLoginFragment

/** Fills the login pages' shared helpers. */
object ComponentProvider {

    object LoginComponent {
        /**
         * Taken once, when LoginComponent is first used, so elapsedTime counts from then on every
         * page while the OTP start is retaken at each inject.
         */
        private val startedAt = SystemClock.elapsedRealtime()

        fun inject(fragment: AbstractLoginFragment) {
            fragment.loadingHelper = AbstractLoginFragment.LoadingHelper()
            fragment.loginTimeRecorder = AbstractLoginFragment.LoginTimeRecorder(startedAt, SystemClock.elapsedRealtime())
            fragment.loginPhonePrefs = LoginPhoneShareprefs(TorlaNixApp.getAppContext())
        }
    }

    fun getComponent(): LoginComponent = LoginComponent
}
