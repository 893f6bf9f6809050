/*
 * Converts Fonts to and from a JSON object with the keys "primary" and "title". Reading tracks
 * which keys appeared in a bit mask. When both appear, it calls the ordinary constructor.
 * Otherwise it calls, through reflection, the Kotlin constructor that fills missing arguments with
 * their defaults. Writing always emits both keys.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FontsJsonAdapter(moshi: Moshi) : JsonAdapter<Fonts>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("primary", "title")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "primary")

    @Volatile
    private var constructorRef: Constructor<Fonts>? = null

    override fun toString(): String = buildString(27) {
            append("GeneratedJsonAdapter(").append("Fonts").append(')') }

    override fun fromJson(reader: JsonReader): Fonts {
        var primary: String? = null
        var title: String? = null
        // A cleared bit marks a field that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Indexes follow the order given to options, and -1 marks a name not in that list,
            // whose value is skipped.
            when (reader.selectName(options)) {
                0 -> {
                    primary = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("primary", "primary", reader)
                    // A repeated key overwrites the earlier value. An explicit JSON null throws
                    // instead of falling back to the default.
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    title = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and 2.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, so both keys were read and neither value is null. If
        // only "primary" was present, mask0 is -2. Bit 1 is still set, so the code below gives
        // title its default, "Literata".
        if (mask0 == -4) {
            return Fonts(
                    primary!!,
                    title!!
            )
        }
        // Missing fields take their defaults through the synthetic default-arguments constructor
        val localConstructor: Constructor<Fonts> = this.constructorRef
                ?: Fonts::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
        // Set bits in mask0 mark the parameters that take their defaults; the trailing null fills
        // the marker parameter that this constructor signature requires.
        return localConstructor.newInstance(
                primary,
                title,
                mask0,
                null
        )
    }

    /**
     * A null Fonts is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: Fonts?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("primary")
        stringAdapter.toJson(
                writer,
                value_.primary
        )
        writer.name("title")
        stringAdapter.toJson(
                writer,
                value_.title
        )
        writer.endObject()
    }
}
