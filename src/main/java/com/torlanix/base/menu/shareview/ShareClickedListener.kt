/*
 * A single-method callback for share clicks that can be written as a lambda.
 */
package com.torlanix.base.menu.shareview

fun interface ShareClickedListener {
    fun onShareClicked()
}
