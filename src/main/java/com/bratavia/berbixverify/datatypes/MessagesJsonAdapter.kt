/*
 * Converts Messages to and from a JSON object with Moshi's streaming reader and writer, using the
 * same key names as the @Json annotations. fromJson walks the object once and matches each key by
 * its index in options. It reads every value through one shared String adapter and builds the data
 * class at the end. toJson writes the keys in a fixed order through that same adapter. options,
 * the when branches in fromJson and the write sequence in toJson must stay in step: each lists the
 * same nineteen keys.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessagesJsonAdapter(moshi: Moshi) : JsonAdapter<Messages>() {

    /**
     * A name's index here is the branch number in fromJson: 0 is no_camera_permissions_android and
     * 18 is turn_more. Inserting a key in the middle shifts every later index, so each when branch
     * after it must move too.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "no_camera_permissions_android",
            "constraints_not_met",
            "too_far",
            "focus",
            "move_card",
            "just_a_moment",
            "loading",
            "file_processing_fail",
            "clearer_photo",
            "dont_tilt",
            "dont_turn",
            "move_closer",
            "multiple_faces",
            "no_face",
            "out_of_circle",
            "switch_direction",
            "take_photo",
            "turn_less",
            "turn_more"
        )

    /**
     * One adapter serves all nineteen properties because they share the type String?. The empty
     * set means no qualifier annotations. The name passed is only the first property's.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "noCameraPermissions")

    /**
     * The capacity 30 fits the result exactly: "GeneratedJsonAdapter(" is 21 characters,
     * "Messages" is 8, and ")" is 1.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Messages").append(')')
    }

    /**
     * Every local starts as null, so a key missing from the input leaves that property null. If a
     * key appears twice, the later value overwrites the earlier one. The order of keys in the
     * input does not matter.
     */
    override fun fromJson(reader: JsonReader): Messages {
        var noCameraPermissions: String? = null
        var constraintsNotMet: String? = null
        var tooFar: String? = null
        var focus: String? = null
        var moveCard: String? = null
        var justAMoment: String? = null
        var loading: String? = null
        var fileProcessingFail: String? = null
        var clearerPhoto: String? = null
        var dontTilt: String? = null
        var dontTurn: String? = null
        var moveCloser: String? = null
        var multipleFaces: String? = null
        var noFace: String? = null
        var outOfCircle: String? = null
        var switchDirection: String? = null
        var takePhoto: String? = null
        var turnLess: String? = null
        var turnMore: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 without consuming the name. For
            // example, {"focus":"x","extra":1} yields 3, then -1.
            when (reader.selectName(options)) {
                0 -> {
                    noCameraPermissions = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    constraintsNotMet = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    tooFar = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    focus = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    moveCard = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    justAMoment = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    loading = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    fileProcessingFail = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    clearerPhoto = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    dontTilt = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    dontTurn = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    moveCloser = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    multipleFaces = nullableStringAdapter.fromJson(reader)
                }
                13 -> {
                    noFace = nullableStringAdapter.fromJson(reader)
                }
                14 -> {
                    outOfCircle = nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    switchDirection = nullableStringAdapter.fromJson(reader)
                }
                16 -> {
                    takePhoto = nullableStringAdapter.fromJson(reader)
                }
                17 -> {
                    turnLess = nullableStringAdapter.fromJson(reader)
                }
                18 -> {
                    turnMore = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the entire value, including any nested object or array,
                    // so unknown keys of any shape are tolerated.
                    reader.skipValue()
                }
            }
        }
        // The loop stops once hasNext is false, which leaves the reader at the closing brace that
        // endObject consumes.
        reader.endObject()
        return Messages(
            noCameraPermissions = noCameraPermissions,
            constraintsNotMet = constraintsNotMet,
            tooFar = tooFar,
            focus = focus,
            moveCard = moveCard,
            justAMoment = justAMoment,
            loading = loading,
            fileProcessingFail = fileProcessingFail,
            clearerPhoto = clearerPhoto,
            dontTilt = dontTilt,
            dontTurn = dontTurn,
            moveCloser = moveCloser,
            multipleFaces = multipleFaces,
            noFace = noFace,
            outOfCircle = outOfCircle,
            switchDirection = switchDirection,
            takePhoto = takePhoto,
            turnLess = turnLess,
            turnMore = turnMore
        )
    }

    /**
     * Only non-null values are accepted, and null is rejected before anything is written.
     */
    override fun toJson(writer: JsonWriter, value: Messages?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in data-class order, whatever order they had when read. Whether a null
        // property appears as a JSON null or is dropped along with its name depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("no_camera_permissions_android")
        nullableStringAdapter.toJson(writer, value.noCameraPermissions)
        writer.name("constraints_not_met")
        nullableStringAdapter.toJson(writer, value.constraintsNotMet)
        writer.name("too_far")
        nullableStringAdapter.toJson(writer, value.tooFar)
        writer.name("focus")
        nullableStringAdapter.toJson(writer, value.focus)
        writer.name("move_card")
        nullableStringAdapter.toJson(writer, value.moveCard)
        writer.name("just_a_moment")
        nullableStringAdapter.toJson(writer, value.justAMoment)
        writer.name("loading")
        nullableStringAdapter.toJson(writer, value.loading)
        writer.name("file_processing_fail")
        nullableStringAdapter.toJson(writer, value.fileProcessingFail)
        writer.name("clearer_photo")
        nullableStringAdapter.toJson(writer, value.clearerPhoto)
        writer.name("dont_tilt")
        nullableStringAdapter.toJson(writer, value.dontTilt)
        writer.name("dont_turn")
        nullableStringAdapter.toJson(writer, value.dontTurn)
        writer.name("move_closer")
        nullableStringAdapter.toJson(writer, value.moveCloser)
        writer.name("multiple_faces")
        nullableStringAdapter.toJson(writer, value.multipleFaces)
        writer.name("no_face")
        nullableStringAdapter.toJson(writer, value.noFace)
        writer.name("out_of_circle")
        nullableStringAdapter.toJson(writer, value.outOfCircle)
        writer.name("switch_direction")
        nullableStringAdapter.toJson(writer, value.switchDirection)
        writer.name("take_photo")
        nullableStringAdapter.toJson(writer, value.takePhoto)
        writer.name("turn_less")
        nullableStringAdapter.toJson(writer, value.turnLess)
        writer.name("turn_more")
        nullableStringAdapter.toJson(writer, value.turnMore)
        writer.endObject()
    }
}
