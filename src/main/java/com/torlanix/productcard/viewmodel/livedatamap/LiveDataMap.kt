package com.torlanix.productcard.viewmodel.livedatamap

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** One LiveData per list position; with [once] (events) a value reaches one observation only, so a rebind does not replay it. */
class LiveDataMap<T>(private val once: Boolean = false) {
    private val map = HashMap<Int, MutableLiveData<T>>()
    private val unseen = HashSet<Int>()

    val keys: Set<Int> get() = map.keys

    operator fun get(key: Int): LiveData<T> = live(key)

    operator fun set(key: Int, value: T) {
        unseen += key
        live(key).value = value
    }

    internal fun observer(key: Int, observer: Observer<T>) = if (once) Observer<T> { if (unseen.remove(key)) observer.onChanged(it) } else observer

    private fun live(key: Int) = map.getOrPut(key) { MutableLiveData<T>() }
}

/** Keeps the observations it made so they can all be removed at once. */
class ObservationController {
    private val observations = mutableListOf<Pair<LiveData<*>, Observer<*>>>()

    fun <T> observe(map: LiveDataMap<T>, owner: LifecycleOwner, key: Int, observer: Observer<T>) {
        val liveData = map[key]
        val delivered = map.observer(key, observer)
        liveData.observe(owner, delivered)
        observations += liveData to delivered
    }

    @Suppress("UNCHECKED_CAST")
    fun removeObservers() {
        observations.forEach { (liveData, observer) -> (liveData as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
        observations.clear()
    }
}
