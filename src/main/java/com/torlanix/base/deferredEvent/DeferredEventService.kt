package com.torlanix.base.deferredEvent

sealed class Event {
    object ShowBarcodePopupAfterLogin : Event()
}

/** Keeps events to handle later (e.g. after login); [take] hands them out once. */
class DeferredEventService {
    private val events = mutableListOf<Event>()

    fun post(event: Event) {
        events += event
    }

    fun take(): List<Event> = events.toList().also { events.clear() }
}
