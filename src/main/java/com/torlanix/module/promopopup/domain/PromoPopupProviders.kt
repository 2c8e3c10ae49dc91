package com.torlanix.module.promopopup.domain

/** The current time (epoch ms) as the popup rules see it. */
fun interface SessionClock {
    fun now(): Long
}

fun interface ForegroundStateProvider {
    fun isForeground(): Boolean
}

fun interface LoginStatusProvider {
    fun isLoggedIn(): Boolean
}

fun interface MemberCodeProvider {
    fun memberCode(): String
}
