package com.torlanix.base.utils

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

/** The view [id] of the activity's content, looked up on first use. */
fun <T : View> Activity.bindView(@IdRes id: Int): Lazy<T> = lazy { findViewById<T>(id) }
