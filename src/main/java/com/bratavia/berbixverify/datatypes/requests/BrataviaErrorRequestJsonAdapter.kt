/*
 * Converts BrataviaErrorRequest to and from a JSON object keyed error, platform and version.
 * fromJson reads names in any order, leaves absent keys null and skips unknown ones. toJson always
 * writes all three names, so a null field comes out as JSON null rather than being left out.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrataviaErrorRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BrataviaErrorRequest>() {

    /**
     * Index order here (0 error, 1 platform, 2 version) must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("error", "platform", "version")
    /**
     * One nullable String adapter serves all three fields, since they share the same type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(BrataviaErrorRequest)"

    override fun fromJson(reader: JsonReader): BrataviaErrorRequest {
        reader.beginObject()
        var error: String? = null
        var platform: String? = null
        var version: String? = null
        while (reader.hasNext()) {
            // selectName gives the position of a known name in options, or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> error = nullableStringAdapter.fromJson(reader)
                1 -> platform = nullableStringAdapter.fromJson(reader)
                2 -> version = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Skipping both name and value keeps the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BrataviaErrorRequest(error, platform, version)
    }

    override fun toJson(writer: JsonWriter, request: BrataviaErrorRequest?) {
        // The request itself may not be null; callers that need null must wrap the adapter with
        // nullSafe.
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        nullableStringAdapter.toJson(writer, request.error)
        writer.name("platform")
        nullableStringAdapter.toJson(writer, request.platform)
        writer.name("version")
        nullableStringAdapter.toJson(writer, request.version)
        writer.endObject()
    }
}
