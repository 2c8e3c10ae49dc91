/*
 * Styles a button with the Facebook login background and white text.
 */
package com.torlanix.module.login.modes.view

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torlanix.module.login.R

/** The Facebook login's look of the verify button. */
class LoginFBChecksumVerifyMode(private val activity: FragmentActivity) {
    fun apply(button: TextView) {
        button.setBackgroundResource(R.drawable.bg_facebook_login_btn)
        // Reads the color through the activity, so its resources and theme apply.
        button.setTextColor(activity.getColor(R.color.cms_color_white))
    }
}
