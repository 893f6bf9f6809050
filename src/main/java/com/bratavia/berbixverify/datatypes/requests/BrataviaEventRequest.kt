/*
 * Batches logged events with a cause string and the client's clock time, sent as client_time in
 * JSON.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.bratavia.berbixverify.BrataviaEventLogger
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaEventRequest(
        val events: List<BrataviaEventLogger.BrataviaEvent>,
        val cause: String,
        @Json(name = "client_time") val clientTime: Long
)
