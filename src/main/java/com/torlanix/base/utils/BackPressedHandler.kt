package com.torlanix.base.utils

/** A screen part that may consume the back press; true when it did. */
interface BackPressedHandler {
    fun onBackPressed(): Boolean
}
