package com.bratavia.berbixverify

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import session.http.Event
import session.http.SessionApi

/**
 * Collects the flow's events and sends them to the API. Events logged before a session token exists
 * are kept and go out with the first send after it.
 */
class BrataviaEventLogger(private val api: SessionApi) {

    /** One event as it is sent inside BrataviaEventRequest. */
    @JsonClass(generateAdapter = true)
    data class BrataviaEvent(
        val name: String,
        val detail: String?,
        @Json(name = "client_time") val clientTime: Long
    )

    private val pending = ArrayList<BrataviaEvent>()

    fun log(event: Event, detail: String?) {
        synchronized(pending) {
            pending.add(BrataviaEvent(event.eventName, detail, System.currentTimeMillis()))
        }
        flush(event.eventName)
    }

    /** Sends what is pending, with [cause] naming what triggered the send; nothing without a token. */
    fun flush(cause: String) {
        if (api.token == null) return
        val batch = synchronized(pending) { pending.toList().also { pending.clear() } }
        if (batch.isNotEmpty()) {
            api.sendEvents(cause, batch) {}
        }
    }
}
