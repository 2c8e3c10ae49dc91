/*
 * ViewModel holding the home's floating ad as LiveData, plus a factory that always creates a new
 * instance without using its activity argument.
 */
package com.torlanix.ads.floatingad

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.ads.FloatingAdWrapper

/** The floating ad shown over the home, or null for none. */
class FloatingAdViewModel : ViewModel() {
    val floatingAd = MutableLiveData<FloatingAdWrapper?>()

    fun setFloatingAdWrapper(wrapper: FloatingAdWrapper?) {
        // A wrapper with an empty image URL is stored as null, so observers see no ad both for a
        // missing wrapper and for one without an image; setting value must happen on the main
        // thread.
        floatingAd.value = wrapper?.takeIf { it.imageUrl.isNotEmpty() }
    }
}

class FloatingAdViewModelFactory(@Suppress("UNUSED_PARAMETER") activity: androidx.fragment.app.FragmentActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FloatingAdViewModel() as T
}
