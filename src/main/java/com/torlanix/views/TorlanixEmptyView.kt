/*
 * The app's empty view: a CommonEmptyView with the one- and two-argument view constructors.
 */
package com.torlanix.views

import android.content.Context
import android.util.AttributeSet
import com.torlanix.base.views.custom.CommonEmptyView

class TorlanixEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CommonEmptyView(context, attrs)
