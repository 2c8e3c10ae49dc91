package com.torlanix.sidebar.helper

import android.content.Context
import com.torlanix.core.login.LoginStatusHelper

class MemberHelper(context: Context?) {
    /** The logged-in member's code, or "". */
    fun getMemberCode(): String = LoginStatusHelper.getMemberCode()
}
