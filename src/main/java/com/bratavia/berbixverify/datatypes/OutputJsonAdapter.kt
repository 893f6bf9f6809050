/*
 * Converts Output to and from a JSON object with a required "type" and an optional "name".
 * fromJson records which optional keys appeared in the bit mask mask0. It then calls the public
 * constructor when every optional key was present. Otherwise it calls the reflective constructor,
 * which takes the mask and fills in defaults. That constructor is looked up once and kept in
 * constructorRef for later calls.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OutputJsonAdapter(moshi: Moshi) : JsonAdapter<Output>() {
    @Volatile
    private var constructorRef: Constructor<Output>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("type", "name")
    private val outputTypeAdapter: JsonAdapter<OutputType> = moshi.adapter(OutputType::class.java, emptySet(), "type")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    override fun fromJson(reader: JsonReader): Output {
        reader.beginObject()
        // All bits start set, meaning every optional parameter still needs its default; only bit 1
        // (value 2) is used, for name.
        var mask0 = -1
        var type: OutputType? = null
        var name: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "type" throws here at once, while a missing "type" key
                // is caught later by missingProperty.
                0 -> type = outputTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 marks "name" as present, so its default is not applied.
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bit 1 cleared is -3, so this branch runs only when "name" appeared, even if its
        // value was null.
        if (mask0 == -3) {
            return Output(
                    type = type ?: throw Util.missingProperty("type", "type", reader),
                    name = name
            )
        }
        // "name" was absent: go through the synthetic constructor so the default value is used.
        val localConstructor: Constructor<Output> = this.constructorRef
                ?: Output::class.java.getDeclaredConstructor(OutputType::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The mask tells the constructor which parameters to default, and the trailing null fills
        // the marker parameter. For example, the input {"type":"image"} leaves mask0 at -1, so
        // name takes its default.
        return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                name,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: Output?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        outputTypeAdapter.toJson(writer, value.type)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Output)"
    }
}
