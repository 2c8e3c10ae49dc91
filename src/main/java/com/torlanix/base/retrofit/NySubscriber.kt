package com.torlanix.base.retrofit

import co.touchlab.kermit.Logger
import io.reactivex.subscribers.DisposableSubscriber

/** A subscriber that only needs onNext; errors are logged. */
abstract class NySubscriber<T> : DisposableSubscriber<T>() {
    override fun onError(e: Throwable) {
        Logger.w(e) { "request failed" }
    }

    override fun onComplete() {}
}
