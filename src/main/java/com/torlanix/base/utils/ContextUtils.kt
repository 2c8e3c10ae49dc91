/*
 * Static helpers, callable from Java, that show or hide the soft keyboard for a view and show
 * short or long toasts.
 */
package com.torlanix.base.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

object ContextUtils {
    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        // Hiding goes by the view's window token, so the view must be attached to a window. A
        // flags value of 0 adds no extra hide conditions.
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(context: Context, view: View) {
        // SHOW_IMPLICIT marks the request as not explicitly made by the member.
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLongToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
