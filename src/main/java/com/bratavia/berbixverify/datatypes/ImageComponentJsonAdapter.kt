/*
 * Maps ImageComponent to and from a JSON object keyed fallback, max_height and source. Both image
 * fields share one ImageSource adapter chosen by the BrataviaImageSource qualifier, while
 * max_height uses a nullable Int adapter; absent keys stay null and unknown keys are skipped.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaImageSource
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ImageComponentJsonAdapter(moshi: Moshi) : JsonAdapter<ImageComponent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fallback", "max_height",
            "source")

    /**
     * The qualifier sits on this field so that getFieldJsonQualifierAnnotations can read it back
     * by field name and ask Moshi for the ImageSource adapter registered under that qualifier.
     */
    @field:BrataviaImageSource
    private val nullableImageSourceAtBrataviaImageSourceAdapter: JsonAdapter<ImageSource?> = moshi.adapter(ImageSource::class.java, Types.getFieldJsonQualifierAnnotations(javaClass, "nullableImageSourceAtBrataviaImageSourceAdapter"),
            "fallback")

    /**
     * javaObjectType requests the boxed Integer type, so this adapter can return null for a JSON
     * null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "maxHeight")

    override fun toString(): String {
        // 36 is the exact length: 21 prefix characters, 14 for the class name and one for the
        // closing parenthesis.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("ImageComponent")
            append(')') }
    }

    override fun fromJson(reader: JsonReader): ImageComponent {
        reader.beginObject()
        var fallback: ImageSource? = null
        var maxHeight: Int? = null
        var source: ImageSource? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> fallback = nullableImageSourceAtBrataviaImageSourceAdapter.fromJson(reader)
                1 -> maxHeight = nullableIntAdapter.fromJson(reader)
                2 -> source = nullableImageSourceAtBrataviaImageSourceAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ImageComponent(
                fallback = fallback,
                maxHeight = maxHeight,
                source = source
        )    }

    override fun toJson(writer: JsonWriter, value: ImageComponent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is named even when its value is null; whether a null pair reaches the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("fallback")
        nullableImageSourceAtBrataviaImageSourceAdapter.toJson(writer, value.fallback)
        writer.name("max_height")
        nullableIntAdapter.toJson(writer, value.maxHeight)
        writer.name("source")
        nullableImageSourceAtBrataviaImageSourceAdapter.toJson(writer, value.source)
        writer.endObject()
    }
}
