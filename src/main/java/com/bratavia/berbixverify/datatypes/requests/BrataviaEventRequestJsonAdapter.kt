/*
 * Converts BrataviaEventRequest to and from JSON with keys events, cause and client_time, all
 * required and non-null. fromJson fills three local nullable slots while scanning keys in any
 * order, skips unknown keys, and builds the request only once the object has closed. toJson writes
 * every field under its JSON name, handing the list to the list adapter so that each BrataviaEvent
 * is written by that element type's adapter.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.bratavia.berbixverify.BrataviaEventLogger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BrataviaEventRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BrataviaEventRequest>() {
    /**
     * client_time is the JSON name; the Kotlin property is clientTime, which is why the error
     * messages below name both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("events", "cause", "client_time")
    /**
     * The parameterized type keeps the element type; a raw List adapter could not build
     * BrataviaEvent items.
     */
    private val listOfBrataviaEventAdapter: JsonAdapter<List<BrataviaEventLogger.BrataviaEvent>> = moshi.adapter(Types.newParameterizedType(List::class.java, BrataviaEventLogger.BrataviaEvent::class.java), emptySet(), "events")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cause")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "clientTime")

    override fun toString(): String {
        return "GeneratedJsonAdapter(BrataviaEventRequest)"
    }

    override fun fromJson(reader: JsonReader): BrataviaEventRequest {
        reader.beginObject()
        var events: List<BrataviaEventLogger.BrataviaEvent>? = null
        var cause: String? = null
        var clientTime: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of the three keys fails at once with
                // unexpectedNull, since no property here accepts null.
                0 -> events = listOfBrataviaEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events", "events", reader)
                1 -> cause = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cause", "cause", reader)
                2 -> clientTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientTime", "client_time", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its slot null and fails here; for example
        // {"events":[],"cause":"x"} throws missingProperty for clientTime.
        return BrataviaEventRequest(events = events ?: throw Util.missingProperty("events", "events", reader),
                cause = cause ?: throw Util.missingProperty("cause", "cause", reader), clientTime = clientTime
                ?: throw Util.missingProperty("clientTime", "client_time", reader))
    }

    /**
     * A null request is refused; nullSafe wrapping is needed to write null.
     */
    override fun toJson(writer: JsonWriter, request: BrataviaEventRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("events")
        listOfBrataviaEventAdapter.toJson(writer, request.events)
        writer.name("cause")
        stringAdapter.toJson(writer, request.cause)
        writer.name("client_time")
        longAdapter.toJson(writer, request.clientTime)
        writer.endObject()
    }
}
