/*
 * Converts Window to and from a JSON object with the keys overlays, ratio and style. Every field
 * is nullable, so fromJson starts each one at null and keeps null for a missing key or a JSON
 * null. It skips unknown keys and calls the constructor directly, with no mask or reflection.
 * toJson writes the three keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class WindowJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Window>() {

    private val options: JsonReader.Options = JsonReader.Options.of("overlays",
            "ratio", "style")

    /**
     * Asks Moshi for an adapter of the parameterized type List<Overlay>, so each element goes
     * through Moshi's adapter for Overlay.
     */
    private val nullableListOfOverlayAdapter: JsonAdapter<List<Overlay>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Overlay::class.java), emptySet(),
                    "overlays")

    /**
     * javaObjectType requests the boxed Float, whose adapter can carry null, rather than the
     * primitive float.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
            moshi.adapter(Float::class.javaObjectType, emptySet(), "ratio")

    /**
     * Moshi's adapter for the WindowStyle enum reads the lowercase names given in its Json
     * annotations.
     */
    private val nullableWindowStyleAdapter: JsonAdapter<WindowStyle?> =
            moshi.adapter(WindowStyle::class.java, emptySet(), "style")

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Window").append(')')
    }

    override fun fromJson(reader: JsonReader): Window {
        var overlays: List<Overlay>? = null
        var ratio: Float? = null
        var style: WindowStyle? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> overlays = nullableListOfOverlayAdapter.fromJson(reader)
                1 -> ratio = nullableFloatAdapter.fromJson(reader)
                2 -> style = nullableWindowStyleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Window(
                overlays,
                ratio,
                style
        )
    }

    /**
     * A null Window throws, while null fields inside a present Window are handed on to their
     * nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: Window?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("overlays")
        nullableListOfOverlayAdapter.toJson(writer, value_.overlays)

        writer.name("ratio")
        nullableFloatAdapter.toJson(writer, value_.ratio)

        writer.name("style")
        nullableWindowStyleAdapter.toJson(writer, value_.style)

        writer.endObject()
    }
}
