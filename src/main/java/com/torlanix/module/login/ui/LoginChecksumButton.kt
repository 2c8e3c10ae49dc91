package com.torlanix.module.login.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.torlanix.module.login.modes.view.LoginFBChecksumVerifyMode

/** The page's submit button; a login mode gives it that mode's look. */
class LoginChecksumButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    fun setLoginChecksumMode(mode: LoginFBChecksumVerifyMode) {
        mode.apply(this)
    }
}
