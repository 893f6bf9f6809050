/*
 * Converts IconOverlay to and from a JSON object whose only recognized key is "icon", and passes
 * the icon value itself to whatever Icon adapter the supplied Moshi instance provides.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IconOverlayJsonAdapter(moshi: Moshi) : JsonAdapter<IconOverlay>() {
    private val options: JsonReader.Options = JsonReader.Options.of("icon")

    private val nullableIconAdapter: JsonAdapter<Icon?> =
            moshi.adapter(Icon::class.java, emptySet(), "icon")

    override fun toString(): String {
        // A capacity of 33 matches the final text exactly: 21 characters of prefix, 11 of class
        // name and one closing parenthesis.
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("IconOverlay")
            append(')') }
    }

    override fun fromJson(reader: JsonReader): IconOverlay {
        reader.beginObject()
        var icon: Icon? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key; a missing
            // "icon" key leaves icon null rather than failing.
            when (reader.selectName(options)) {
                0 -> icon = nullableIconAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return IconOverlay(
                icon = icon
        )
    }

    override fun toJson(writer: JsonWriter, value: IconOverlay?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("icon")
        nullableIconAdapter.toJson(writer, value.icon)
        writer.endObject()
    }
}
