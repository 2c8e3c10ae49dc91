package com.torlanix.streaming

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Signals between the app's screens and a page playing in picture-in-picture. */
object PipManager {

    /**
     * Asks a picture-in-picture page to close. A one-shot event: an observer gets only the signals
     * sent after it started observing, so a page opened after a signal is not closed by it.
     */
    val closePipEvent: MutableLiveData<Unit> = object : MutableLiveData<Unit>() {
        private var sent = 0

        override fun setValue(value: Unit?) {
            sent++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in Unit>) {
            var seen = sent
            super.observe(owner) {
                if (sent > seen) {
                    seen = sent
                    observer.onChanged(it)
                }
            }
        }
    }
}
