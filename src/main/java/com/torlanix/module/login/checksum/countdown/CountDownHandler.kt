package com.torlanix.module.login.checksum.countdown

import android.os.Handler
import android.os.Looper

/** A main-thread handler that counts down from [totalMs] in 1000 ms steps. */
class CountDownHandler(private val totalMs: Long) : Handler(Looper.getMainLooper()) {
    private var remainingMs = totalMs

    fun getRemainingSeconds(): Long = remainingMs / 1000

    fun isFinished(): Boolean = remainingMs <= 0

    fun countDown() {
        remainingMs -= 1000
    }

    fun reset() {
        remainingMs = totalMs
    }
}
