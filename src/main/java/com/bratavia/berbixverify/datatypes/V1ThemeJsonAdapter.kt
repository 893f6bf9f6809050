/*
 * Reads and writes V1Theme as a JSON object with the keys name, fonts and colors, passing each
 * value to a child adapter taken from the Moshi instance. fromJson accepts the keys in any order
 * and skips unknown ones. It records in a bit mask whether fonts was read, and that mask decides
 * which constructor builds the result. The reflective constructor used when fonts is missing is
 * cached in constructorRef across calls, while toJson writes all three keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class V1ThemeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<V1Theme>() {

    /**
     * selectName returns the position of the key in this list (0 for name, 1 for fonts, 2 for
     * colors), or -1 for a key that is not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
            "fonts", "colors")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "name")

    private val fontsAdapter: JsonAdapter<Fonts> =
            moshi.adapter(Fonts::class.java, emptySet(), "fonts")

    private val nullableColorsAdapter: JsonAdapter<Colors?> =
            moshi.adapter(Colors::class.java, emptySet(), "colors")

    @Volatile
    private var constructorRef: Constructor<V1Theme>? = null

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("V1Theme").append(')')
    }

    override fun fromJson(reader: JsonReader): V1Theme {
        var name: String? = null
        var fonts: Fonts? = null
        var colors: Colors? = null
        // Every bit starts set. Bit 1 matches fonts, the second constructor parameter, and it is
        // cleared only once fonts has been read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> {
                    // A JSON null for fonts throws here, while a missing fonts key only leaves bit
                    // 1 set.
                    fonts = fontsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fonts",
                            "fonts", reader)
                    mask = mask and -3
                }
                2 -> colors = nullableColorsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: reading fonts gives -1 and -3 = -3, so the direct constructor runs with fonts
        // known to be non-null. If fonts was absent, the mask stays -1 and the branch below runs.
        if (mask == -3) {
            // All parameters with reflection default values are present.
            return V1Theme(
                    name,
                    fonts!!,
                    colors
            )
        } else {
            // Looks up the constructor that takes the extra Int mask and marker on first need and
            // stores it in the volatile field. It then passes the mask, so the still-set bit for
            // fonts makes V1Theme supply that value itself. The marker argument is passed as null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<V1Theme> = this.constructorRef ?:
            V1Theme::class.java.getDeclaredConstructor(String::class.java, Fonts::class.java,
                    Colors::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    name,
                    fonts,
                    colors,
                    mask,
                    null
            )
        }
    }

    /**
     * A null V1Theme throws instead of writing JSON null, so callers that need null must use the
     * nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: V1Theme?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("fonts")
        fontsAdapter.toJson(writer, value_.fonts)

        writer.name("colors")
        nullableColorsAdapter.toJson(writer, value_.colors)

        writer.endObject()
    }
}
