/*
 * Converts Footer to and from a JSON object with four optional string keys. Reading starts every
 * field at null, fills the ones whose keys appear, and skips unknown keys. Writing emits all four
 * names in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FooterJsonAdapter(moshi: Moshi) : JsonAdapter<Footer>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("center", "left", "right", "footnote")

    /**
     * One adapter serves all four fields, since each is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "center")

    override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("Footer").append(')') }

    override fun fromJson(reader: JsonReader): Footer {
        var center: String? = null
        var left: String? = null
        var right: String? = null
        var footnote: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A missing key and an explicit JSON null both leave the field null. A repeated
                // key keeps its last value.
                0 -> center = nullableStringAdapter.fromJson(reader)

                1 -> left = nullableStringAdapter.fromJson(reader)

                2 -> right = nullableStringAdapter.fromJson(reader)

                3 -> footnote = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The plain constructor suffices because every parameter is nullable and none has a
        // default.
        return Footer(
                center,
                left,
                right,
                footnote
        )
    }

    /**
     * Whether a null field is written as null or left out follows the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: Footer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("center")
        nullableStringAdapter.toJson(writer, value_.center)
        writer.name("left")
        nullableStringAdapter.toJson(writer, value_.left)
        writer.name("right")
        nullableStringAdapter.toJson(writer, value_.right)
        writer.name("footnote")
        nullableStringAdapter.toJson(writer, value_.footnote)
        writer.endObject()
    }
}
