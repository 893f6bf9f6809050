/*
 * Reads and writes OptionalAlertcomponent as a JSON object with the keys "components", "style" and
 * "alignment". Each value goes to an adapter obtained from the Moshi instance passed in. fromJson
 * walks the object key by key, matches names against the options table and leaves any field that
 * never appears as null. toJson emits all three keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OptionalAlertcomponentJsonAdapter(moshi: Moshi) : JsonAdapter<OptionalAlertcomponent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("components", "style", "alignment")
    private val nullableListOfComponentAdapter: JsonAdapter<List<Component>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Component::class.java), emptySet(), "components")
    private val nullableAlertStyleAdapter: JsonAdapter<AlertStyle?> = moshi.adapter(AlertStyle::class.java, emptySet(), "style")
    private val nullableAlignmentAdapter: JsonAdapter<Alignment?> = moshi.adapter(Alignment::class.java, emptySet(), "alignment")

    override fun fromJson(reader: JsonReader): OptionalAlertcomponent {
        reader.beginObject()
        var components: List<Component>? = null
        var style: AlertStyle? = null
        var alignment: Alignment? = null
        while (reader.hasNext()) {
            // selectName returns the key's index in options (0 for "components", 1 for "style", 2
            // for "alignment"), or -1 for any other key. The name and value of an unmatched key
            // are skipped, so unknown fields are ignored. A key seen twice keeps its last value.
            when (reader.selectName(options)) {
                0 -> components = nullableListOfComponentAdapter.fromJson(reader)
                1 -> style = nullableAlertStyleAdapter.fromJson(reader)
                2 -> alignment = nullableAlignmentAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OptionalAlertcomponent(
                components = components,
                style = style,
                alignment = alignment
        )
    }

    override fun toJson(writer: JsonWriter, value: OptionalAlertcomponent?) {
        // Only a non-null object can be written; the message points callers that need JSON null to
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("components")
        // Each key is written even when its value is null, and the null is handed to that field's
        // adapter.
        nullableListOfComponentAdapter.toJson(writer, value.components)
        writer.name("style")
        nullableAlertStyleAdapter.toJson(writer, value.style)
        writer.name("alignment")
        nullableAlignmentAdapter.toJson(writer, value.alignment)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OptionalAlertcomponent)"
    }
}
