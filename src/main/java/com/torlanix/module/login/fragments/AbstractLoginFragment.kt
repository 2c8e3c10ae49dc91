package com.torlanix.module.login.fragments

import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.core.shared.preferences.login.LoginPhoneShareprefs
import com.torlanix.module.login.R
import com.torlanix.nineyirouter.RouteMeta
import io.reactivex.disposables.CompositeDisposable

/** A page of the login flow, shown in the login host activity's container. */
abstract class AbstractLoginFragment : Fragment() {

    class LoadingHelper {
        var progressDialog: Dialog? = null

        fun show() {
            progressDialog?.show()
        }

        fun dismiss() {
            progressDialog?.dismiss()
        }
    }

    /** When the login flow started and when its OTP step started (elapsed-realtime ms). */
    class LoginTimeRecorder(private val startedAt: Long, private val otpStartedAt: Long) {
        val elapsedTime: Long get() = android.os.SystemClock.elapsedRealtime() - startedAt
        val otpElapsedTime: Long get() = android.os.SystemClock.elapsedRealtime() - otpStartedAt
    }

    lateinit var loginActivity: FragmentActivity
    lateinit var loadingHelper: LoadingHelper
    lateinit var loginTimeRecorder: LoginTimeRecorder
    lateinit var loginPhonePrefs: LoginPhoneShareprefs
    val mCompositeDisposableHelper = CompositeDisposable()

    fun setTopBarTitle(title: String) {
        loginActivity.title = title
    }

    /** [meta] shown in the login host's fragment container. */
    fun withDefaultContainer(meta: RouteMeta): RouteMeta = meta.withInfo {
        fragment { container(R.id.login_fragment_container) }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposableHelper.clear()
    }
}
