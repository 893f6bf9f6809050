/*
 * Converts VideoConfiguration to and from a JSON object with the keys width, height and
 * frame_rate, using one shared Int adapter for all three. fromJson records each key it reads by
 * clearing that field's bit in a mask. When all three are read, it calls the plain constructor.
 * Otherwise it calls a cached reflective constructor that takes the mask, so the class defaults
 * fill in the rest. toJson always writes all three keys.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoConfigurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoConfiguration>() {

    private val options: JsonReader.Options = JsonReader.Options.of("width", "height",
            "frame_rate")

    /**
     * This non-null Int adapter serves all three fields, so a JSON null for any of them throws
     * instead of falling back to a default.
     */
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "width")

    @Volatile
    private var constructorRef: Constructor<VideoConfiguration>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("VideoConfiguration").append(')')
    }

    override fun fromJson(reader: JsonReader): VideoConfiguration {
        // Unread fields keep 0 here. On the mask path the constructor uses its default wherever
        // the bit is still set, so this 0 never reaches the object.
        var width: Int? = 0
        var height: Int? = 0
        var frameRate: Int? = 0
        // Bits 0, 1 and 2 track width, height and frameRate in parameter order. The masks -2, -3
        // and -5 each clear exactly one of these bits.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                            "width", reader)
                    mask = mask and -2
                }
                1 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                            "height", reader)
                    mask = mask and -3
                }
                2 -> {
                    frameRate = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frameRate",
                            "frame_rate", reader)
                    mask = mask and -5
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all three keys gives -1 and -2 and -3 and -5 = -8, which leaves only the upper
        // bits set.
        if (mask == -8) {
            // All parameters with reflection default values are present.
            return VideoConfiguration(
                    width!!,
                    height!!,
                    frameRate!!
            )
        } else {
            // Example: JSON containing only width 1280 leaves the mask at -2. Bits 1 and 2 stay
            // set, so the result is 1280 by 1080 at 30. The constructor is looked up once and kept
            // in the volatile field.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VideoConfiguration> = this.constructorRef ?:
            VideoConfiguration::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
                    Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            return localConstructor.newInstance(
                    width,
                    height,
                    frameRate,
                    mask,
                    null
            )
        }
    }

    /**
     * A null value throws here, and the nullSafe wrapper is the way to write JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: VideoConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value_.width)

        writer.name("height")
        intAdapter.toJson(writer, value_.height)

        writer.name("frame_rate")
        intAdapter.toJson(writer, value_.frameRate)

        writer.endObject()
    }
}
