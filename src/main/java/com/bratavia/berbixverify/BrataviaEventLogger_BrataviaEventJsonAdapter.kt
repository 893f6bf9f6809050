/*
 * Reads and writes the logger's event record as a JSON object with the keys "name", "detail" and
 * "client_time". fromJson collects each field by key, then builds the record once the object is
 * closed. toJson writes the three keys in a fixed order.
 */
package com.bratavia.berbixverify

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** The adapter Moshi finds for BrataviaEventLogger.BrataviaEvent by its generated-adapter name. */
class BrataviaEventLogger_BrataviaEventJsonAdapter(moshi: Moshi) : JsonAdapter<BrataviaEventLogger.BrataviaEvent>() {
    /**
     * selectName returns a key's position in this list, so 0, 1 and 2 in fromJson stand for
     * "name", "detail" and "client_time".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "detail", "client_time")
    /**
     * One String adapter serves both name and detail; detail goes through nullSafe so that null is
     * accepted for it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "clientTime")

    override fun toString(): String = "GeneratedJsonAdapter(BrataviaEventLogger.BrataviaEvent)"

    override fun fromJson(reader: JsonReader): BrataviaEventLogger.BrataviaEvent {
        var name: String? = null
        var detail: String? = null
        var clientTime: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "name" or "client_time" fails at once, naming both the
                // property and the JSON key.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> detail = stringAdapter.nullSafe().fromJson(reader)
                2 -> clientTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientTime", "client_time", reader)
                -1 -> {
                    // Any other key is skipped together with its value, so extra fields never fail
                    // the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "name" or "client_time" throws here. A missing "detail" stays null.
        return BrataviaEventLogger.BrataviaEvent(
            name ?: throw Util.missingProperty("name", "name", reader),
            detail,
            clientTime ?: throw Util.missingProperty("clientTime", "client_time", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaEventLogger.BrataviaEvent?) {
        if (value == null) {
            // Only a null record is rejected; a null detail inside a record is still written.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("detail")
        // For a null detail, the writer's serializeNulls setting decides whether the key is
        // written.
        stringAdapter.nullSafe().toJson(writer, value.detail)
        writer.name("client_time")
        longAdapter.toJson(writer, value.clientTime)
        writer.endObject()
    }
}
