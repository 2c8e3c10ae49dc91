package com.torlanix.productcard.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner

/** Joins a card view to the shared ProductCardViewModel at one list position. */
interface ProductCardObserver {
    fun startObserve(storeOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, position: Int)

    fun stopObserve()
}
