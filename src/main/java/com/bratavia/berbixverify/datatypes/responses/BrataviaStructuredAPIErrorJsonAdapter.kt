/*
 * Reads and writes BrataviaStructuredAPIError, treating code as required and readable and error as
 * optional strings. fromJson collects each field in a local and builds the error only once the
 * object ends, so a missing code is detected only after the whole object has been consumed.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

internal class BrataviaStructuredAPIErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BrataviaStructuredAPIError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "readable", "error")

    /**
     * This is a primitive int adapter because code has no null form in the model.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
            "code")

    /**
     * This adapter is shared by readable and error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "readable")

    /**
     * The capacity is 21 + 24 ("BrataviaStructuredAPIError") + 1, giving 46.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("BrataviaStructuredAPIError").append(')')
    }

    override fun fromJson(reader: JsonReader): BrataviaStructuredAPIError {
        var code: Int? = null
        var readable: String? = null
        var error: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for code stops parsing with an error naming code, instead
                // of storing null.
                0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                    "code", reader)
                1 -> readable = nullableStringAdapter.fromJson(reader)
                2 -> error = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // For example, {"readable":"x"} reaches this point with code still null and throws
        // missingProperty, while {"code":400} gives readable and error as null.
        return BrataviaStructuredAPIError(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                readable = readable,
                error = error
                )
    }

    /**
     * Writes all three names, and code is always written as a number because the property is
     * non-null.
     */
    override fun toJson(writer: JsonWriter, value: BrataviaStructuredAPIError?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("readable")
        nullableStringAdapter.toJson(writer, value.readable)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
