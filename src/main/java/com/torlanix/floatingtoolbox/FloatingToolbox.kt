package com.torlanix.floatingtoolbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A screen whose floating toolbox can be hidden. */
interface FloatingToolboxOwner {
    fun hideFloatingToolbox()
}

/** Whether the toolbox offers the scroll-to-top button: only once the list has been scrolled down. */
class FloatingToolboxViewModel : ViewModel() {
    private val scrollToTopVisible = MutableLiveData(false)

    fun scrollToTopVisible(): LiveData<Boolean> = scrollToTopVisible

    fun setScrolledDown(scrolledDown: Boolean) {
        if (scrollToTopVisible.value != scrolledDown) scrollToTopVisible.value = scrolledDown
    }

    /** Back at the top of a fresh list. */
    fun reset() = setScrolledDown(false)
}
