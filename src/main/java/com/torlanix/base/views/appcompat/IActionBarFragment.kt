package com.torlanix.base.views.appcompat

import androidx.annotation.StringRes

/** A screen whose title goes into the action bar. */
interface IActionBarFragment {
    fun setActionBarTitle(title: String)

    fun setActionBarTitleRes(@StringRes resid: Int)
}
