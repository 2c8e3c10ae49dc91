/*
 * Hosts the login pages in one container and closes the flow when the shared view model reports
 * that login has finished. On first creation it adds the fragment the launching intent routes to,
 * or the phone login page when there is none. A finished login sets RESULT_OK. If LINE binding was
 * asked for, the LINE login screen opens first, and the activity finishes when that screen
 * returns.
 */
package com.torlanix.module.login

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.linecorp.linesdk.auth.LineLoginApi
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.login.LoginPhoneShareprefs
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.module.login.viewmodels.LoginViewModelFactory

/**
 * The login flow's host: shows the routed login page (the phone page by default) in its container,
 * and closes once login completes, after LINE sign-in when the member asked to bind LINE.
 */
class LoginMainActivity : AppCompatActivity() {

    /**
     * The view model is built lazily on first access, and the login pages reach this same instance
     * through activityViewModels.
     */
    private val viewModel: LoginMainActivityViewModel by viewModels {
        LoginViewModelFactory(LoginMainActivityRepo(LoginPhoneShareprefs(applicationContext)), PasswordSettingRepository())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.login_fragment_container })
        // The fragment is added only on first creation; after re-creation the fragment manager
        // restores it, and adding again would duplicate it.
        if (savedInstanceState == null) {
            val fragment = RouteMeta.fragmentOf(intent)?.createFragment() ?: LoginMainFragment()
            supportFragmentManager.beginTransaction().add(R.id.login_fragment_container, fragment).commitNow()
        }
        viewModel.loginFinished.observe(this) { bindLine ->
            setResult(RESULT_OK)
            if (bindLine) {
                @Suppress("DEPRECATION")
                startActivityForResult(LineLoginApi.getLoginIntent(this, NyConfigV2.lineChannelId), REQUEST_LINE_LOGIN)
            } else {
                finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity finishes on any result from the LINE screen, including a cancel.
        if (requestCode == REQUEST_LINE_LOGIN) finish()
    }

    private companion object {
        const val REQUEST_LINE_LOGIN = 3
    }
}
