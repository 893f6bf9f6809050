/*
 * Reads and writes a DirectiveResponse as a JSON object with the keys directive, id and parent_id.
 * fromJson fills three locals from the keys it recognizes and skips any other key. A missing key
 * stays null, so an empty object gives a response with all three fields null. toJson passes all
 * three fields to their adapters in that same order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DirectiveResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DirectiveResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("directive", "id", "parent_id")

    private val directiveAdapter: JsonAdapter<Directive?> =
        moshi.adapter<Directive?>(Directive::class.java, emptySet(), "directive")

    /**
     * The boxed Long type makes Moshi return an adapter that accepts null, so a JSON null yields a
     * null id; the same instance serves both id and parent_id.
     */
    private val longAdapter: JsonAdapter<Long?> =
        moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "id")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DirectiveResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): DirectiveResponse {
        var directive: Directive? = null
        var id: Long? = null
        var parentId: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow the order in options: 0 is directive, 1 is id and 2 is parent_id.
            when (reader.selectName(options)) {
                0 -> directive = directiveAdapter.fromJson(reader)
                1 -> id = longAdapter.fromJson(reader)
                2 -> parentId = longAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DirectiveResponse(
            directive = directive,
            id = id,
            parentId = parentId
        )
    }

    override fun toJson(writer: JsonWriter, value: DirectiveResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("directive")
        directiveAdapter.toJson(writer, value.directive)
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("parent_id")
        longAdapter.toJson(writer, value.parentId)
        writer.endObject()
    }
}
