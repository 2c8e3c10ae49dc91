package com.torlanix.base.utils

import android.view.View
import androidx.annotation.IdRes

/** The child of [root] with [id], looked up on first use. */
fun <T : View> bindView(root: View, @IdRes id: Int): Lazy<T> = lazy { root.findViewById<T>(id) }
