/*
 * Returns the logged-in member's code from MemberStorage; the context argument is ignored.
 */
package com.torlanix.sidebar.helper

import android.content.Context
import com.torlanix.core.global.config.member.MemberStorage

class MemberHelper(context: Context?) {
    /** The logged-in member's code, or "". */
    fun getMemberCode(): String = MemberStorage.getMemberCode()
}
