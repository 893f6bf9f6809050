/*
 * Converts a Directive to and from a JSON object with the keys action, captures, messages, outputs
 * and screens. Each key is handled by a child adapter that is looked up from the Moshi instance
 * once, when this adapter is built. Reading walks the object's keys, sends each known key through
 * its child adapter and skips the rest, then builds a Directive in which any absent key stays
 * null. Writing passes all five fields to their adapters in a fixed order. The action adapter is
 * requested with the @BrataviaAction qualifier read off its own field, so Moshi supplies the
 * Action adapter registered under that qualifier.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DirectiveJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Directive>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the 0 to 4
     * branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("action", "captures", "messages", "outputs", "screens")

    // Looked up by name below to read its @BrataviaAction qualifier
    @field:BrataviaAction
    private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> =
        moshi.adapter<Action?>(Action::class.java,
            Types.getFieldJsonQualifierAnnotations(DirectiveJsonAdapter::class.java,
                "nullableActionAtBrataviaActionAdapter"), "action")

    private val captureListAdapter: JsonAdapter<List<Capture>> =
        moshi.adapter<List<Capture>>(Types.newParameterizedType(List::class.java, Capture::class.java),
            emptySet(), "captures")

    private val messagesAdapter: JsonAdapter<Messages?> =
        moshi.adapter<Messages?>(Messages::class.java, emptySet(), "messages")

    private val outputListAdapter: JsonAdapter<List<Output>> =
        moshi.adapter<List<Output>>(Types.newParameterizedType(List::class.java, Output::class.java),
            emptySet(), "outputs")

    private val screenListAdapter: JsonAdapter<List<Screen>> =
        moshi.adapter<List<Screen>>(Types.newParameterizedType(List::class.java, Screen::class.java),
            emptySet(), "screens")

    /**
     * 31 is the exact length of "GeneratedJsonAdapter(Directive)": 21 + 9 + 1.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Directive").append(')')
    }

    override fun fromJson(reader: JsonReader): Directive {
        var action: Action? = null
        var captures: List<Capture>? = null
        var messages: Messages? = null
        var outputs: List<Output>? = null
        var screens: List<Screen>? = null
         // Input that is not a JSON object fails here; if a key appears twice, the later value
         // overwrites the earlier one.
         reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> action = nullableActionAtBrataviaActionAdapter.fromJson(reader)
                1 -> captures = captureListAdapter.fromJson(reader)
                2 -> messages = messagesAdapter.fromJson(reader)
                3 -> outputs = outputListAdapter.fromJson(reader)
                4 -> screens = screenListAdapter.fromJson(reader)
                 -1 -> {
                     // Unknown name, skip it.
                     reader.skipName()
                     reader.skipValue()
                 }
             }
         }
         reader.endObject()
         return Directive(
             action = action,
             captures = captures,
             messages = messages,
             outputs = outputs,
             screens = screens
         )
     }

    override fun toJson(writer: JsonWriter, value: Directive?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        nullableActionAtBrataviaActionAdapter.toJson(writer, value.action)
        writer.name("captures")
        captureListAdapter.toJson(writer, value.captures)
        writer.name("messages")
        messagesAdapter.toJson(writer, value.messages)
        writer.name("outputs")
        outputListAdapter.toJson(writer, value.outputs)
        writer.name("screens")
        screenListAdapter.toJson(writer, value.screens)
        writer.endObject()
    }
}
