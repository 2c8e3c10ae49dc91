// Stand-in for the DesignCloud SDK's page view model (com.designcloud.app.androiduicore): holds the page
// path and its scroll position, and tells the page's scroll manager when it scrolls.
package com.designcloud.app.androiduicore.presentation

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import com.designcloud.app.morpheus.DesignCloudApp

class ScrollOffset(val value: Int)

class DCAppViewModel : ViewModel() {
    var app: DesignCloudApp? = null
    var path: String = ""
    var scrollY: Int = 0
        private set
    private var scrollManager: ((ScrollOffset) -> Unit)? = null

    fun setPageScrollManager(manager: (ScrollOffset) -> Unit) {
        scrollManager = manager
    }

    fun scrollTo(y: Int) {
        scrollY = y
        scrollManager?.invoke(ScrollOffset(y))
    }

    fun goTop() = scrollTo(0)
}

fun ComponentActivity.dcViewModels(app: DesignCloudApp, path: String): DCAppViewModel =
    viewModels<DCAppViewModel>().value.also {
        it.app = app
        it.path = path
    }
