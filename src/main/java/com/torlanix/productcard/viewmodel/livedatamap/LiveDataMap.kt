package com.torlanix.productcard.viewmodel.livedatamap

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** One LiveData per list position. */
class LiveDataMap<T> {
    private val map = HashMap<Int, MutableLiveData<T>>()

    val keys: Set<Int> get() = map.keys

    operator fun get(key: Int): LiveData<T> = live(key)

    operator fun set(key: Int, value: T) {
        live(key).value = value
    }

    private fun live(key: Int) = map.getOrPut(key) { MutableLiveData<T>() }
}

/** Keeps the observations it made so they can all be removed at once. */
class ObservationController {
    private val observations = mutableListOf<Pair<LiveData<*>, Observer<*>>>()

    fun <T> observe(map: LiveDataMap<T>, owner: LifecycleOwner, key: Int, observer: Observer<T>) {
        val liveData = map[key]
        liveData.observe(owner, observer)
        observations += liveData to observer
    }

    @Suppress("UNCHECKED_CAST")
    fun removeObservers() {
        observations.forEach { (liveData, observer) -> (liveData as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
        observations.clear()
    }
}
