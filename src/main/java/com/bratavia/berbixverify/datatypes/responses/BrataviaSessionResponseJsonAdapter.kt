/*
 * Converts BrataviaSessionResponse to and from a JSON object with token, directive, session_type,
 * id and v1_theme keys. Each field has its own nullable adapter, obtained from Moshi when the
 * adapter is built. fromJson dispatches on the index selectName gives, so the options order and
 * the when branches must agree. Nested DirectiveResponse, SessionType and V1Theme values are
 * decoded by whatever adapters the Moshi instance supplies for them.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class BrataviaSessionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BrataviaSessionResponse>() {
    /**
     * These are wire names, not Kotlin property names: session_type and v1_theme map to
     * sessionType and theme.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "directive", "session_type",
            "id", "v1_theme")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "token")

    private val nullableDirectiveResponseAdapter: JsonAdapter<DirectiveResponse?> =
            moshi.adapter(DirectiveResponse::class.java, emptySet(), "directive")

    private val nullableSessionTypeAdapter: JsonAdapter<SessionType?> =
            moshi.adapter(SessionType::class.java, emptySet(), "sessionType")

    /**
     * javaObjectType gives the boxed Long, so a JSON null id stays null instead of failing as a
     * primitive would.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "id")

    private val nullableV1ThemeAdapter: JsonAdapter<V1Theme?> =
            moshi.adapter(V1Theme::class.java, emptySet(), "theme")

    /**
     * The capacity is 21 + 21 ("BrataviaSessionResponse") + 1, giving 43.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("BrataviaSessionResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BrataviaSessionResponse {
        var token: String? = null
        var directive: DirectiveResponse? = null
        var sessionType: SessionType? = null
        var id: Long? = null
        var theme: V1Theme? = null
        // Every field starts as null, so a key absent from the object gives a null property rather
        // than an error.
        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options returns -1, and both its name and value are skipped. A repeated
            // key keeps the last value read.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> token = nullableStringAdapter.fromJson(reader)
                1 -> directive = nullableDirectiveResponseAdapter.fromJson(reader)
                2 -> sessionType = nullableSessionTypeAdapter.fromJson(reader)
                3 -> id = nullableLongAdapter.fromJson(reader)
                4 -> theme = nullableV1ThemeAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return BrataviaSessionResponse(
                token = token,
                directive = directive,
                sessionType = sessionType,
                id = id,
                theme = theme
                )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaSessionResponse?) {
        // Unlike fromJson, this method rejects null input. Wrapping the adapter with nullSafe()
        // lets it write a JSON null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are written in this order. Null values go through the nullable adapters,
        // so whether they appear in the output depends on the writer's null handling.
        writer.beginObject()
        writer.name("token")
        nullableStringAdapter.toJson(writer, value.token)
        writer.name("directive")
        nullableDirectiveResponseAdapter.toJson(writer, value.directive)
        writer.name("session_type")
        nullableSessionTypeAdapter.toJson(writer, value.sessionType)
        writer.name("id")
        nullableLongAdapter.toJson(writer, value.id)
        writer.name("v1_theme")
        nullableV1ThemeAdapter.toJson(writer, value.theme)
        writer.endObject()
    }
}
