/*
 * Converts SessionCreationRequest to and from JSON keyed client_token, mode and direct. fromJson
 * records in a bit mask which of the defaulted fields, mode and direct, were present. When both
 * were present it calls the plain constructor; otherwise it calls the Kotlin default-argument
 * constructor through reflection with that mask, so the data class defaults fill in what is
 * missing. toJson always writes all three keys.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SessionCreationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SessionCreationRequest>() {
    @Volatile
    private var constructorRef: Constructor<SessionCreationRequest>? = null
    private val options: JsonReader.Options = JsonReader.Options.of("client_token", "mode", "direct")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "clientToken")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "mode")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "direct")

    override fun toString(): String {
        return "GeneratedJsonAdapter(SessionCreationRequest)"
    }

    override fun fromJson(reader: JsonReader): SessionCreationRequest {
        // This false is only a placeholder; when direct is absent its bit stays set and the
        // constructor default true is used instead.
        var direct: Boolean = false
        reader.beginObject()
        // Bits cleared in mask0 mark parameters read from JSON; the others take their default values.
        var mask0 = -1
        var clientToken: String? = null
        var mode: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> clientToken = nullableStringAdapter.fromJson(reader)
                1 -> {
                    mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode", reader)
                    // Bit value 2 is mode's position in the mask; clearing it means mode came from
                    // JSON.
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    direct = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("direct", "direct", reader)
                    // Bit value 4 is direct's position; clearing it means direct came from JSON.
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 2 and 4 cleared is -7, so both defaulted fields were read and mode cannot
        // be null here.
        if (mask0 == -7) {
            return SessionCreationRequest(clientToken = clientToken, mode = mode as String, direct = direct)
        }
        // This signature is the default-argument constructor: the three fields, an int mask and
        // the marker type.
        val localConstructor: Constructor<SessionCreationRequest> = this.constructorRef
                ?: SessionCreationRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Each set bit makes the constructor use that parameter's default; for example
        // {"mode":"x"} gives mask -3, so direct becomes true, and {} gives -1, so mode becomes
        // "android" and direct true.
        return localConstructor.newInstance(clientToken, mode, direct, mask0, null)
    }

    /**
     * A null request is rejected; nullSafe wrapping is needed to write null.
     */
    override fun toJson(writer: JsonWriter, request: SessionCreationRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client_token")
        nullableStringAdapter.toJson(writer, request.clientToken)
        writer.name("mode")
        stringAdapter.toJson(writer, request.mode)
        writer.name("direct")
        booleanAdapter.toJson(writer, request.direct)
        writer.endObject()
    }
}
