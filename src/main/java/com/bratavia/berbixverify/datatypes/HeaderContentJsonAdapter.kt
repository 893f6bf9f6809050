/*
 * Converts HeaderContent to and from a JSON object with the keys badge, icon, text and logo. The
 * three string keys share one nullable String adapter, and the icon key uses an Icon adapter
 * obtained from Moshi. Reading fills the fields whose keys appear, leaves the rest null and skips
 * unknown keys. Writing emits all four names in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HeaderContentJsonAdapter(moshi: Moshi) : JsonAdapter<HeaderContent>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("badge", "icon", "text", "logo")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "badge")

    /**
     * Whatever adapter Moshi supplies for Icon handles parsing and writing the nested icon object.
     */
    private val nullableIconAdapter: JsonAdapter<Icon?> =
        moshi.adapter(Icon::class.java, emptySet(), "icon")

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("HeaderContent").append(')') }

    override fun fromJson(reader: JsonReader): HeaderContent {
        var badge: String? = null
        var icon: Icon? = null
        var text: String? = null
        var logo: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A missing key and an explicit JSON null both leave the field null. A repeated
                // key keeps its last value.
                0 -> badge = nullableStringAdapter.fromJson(reader)

                1 -> icon = nullableIconAdapter.fromJson(reader)

                2 -> text = nullableStringAdapter.fromJson(reader)

                3 -> logo = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Skipping the value keeps the reader aligned on the next name when the JSON
                    // carries keys this class does not model.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HeaderContent(
                badge,
                icon,
                text,
                logo
        )
    }

    /**
     * A null HeaderContent is rejected rather than written as JSON null; null fields are passed to
     * their adapters.
     */
    override fun toJson(writer: JsonWriter, value_: HeaderContent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("badge")
        nullableStringAdapter.toJson(writer, value_.badge)
        writer.name("icon")
        nullableIconAdapter.toJson(writer, value_.icon)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("logo")
        nullableStringAdapter.toJson(writer, value_.logo)
        writer.endObject()
    }
}
