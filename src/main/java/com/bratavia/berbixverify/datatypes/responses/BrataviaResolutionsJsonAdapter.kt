/*
 * Reads and writes BrataviaResolutions as a JSON object with scaled, barcode and file keys.
 * fromJson walks the object once, matches each name against the options table and decodes each
 * value through one shared nullable Int adapter. toJson writes the three names in a fixed order.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrataviaResolutionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BrataviaResolutions>() {
    /**
     * The index order here is what selectName returns, so it must match the 0, 1 and 2 branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("scaled", "barcode", "file")

    /**
     * The boxed Int type lets a JSON null decode to null, and this one adapter serves all three
     * fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "scaled")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BrataviaResolutions").append(')')
    }

    override fun fromJson(reader: JsonReader): BrataviaResolutions {
        var scaled: Int? = null
        var barcode: Int? = null
        var file: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, a repeated key overwrites the earlier value, and a missing
            // key leaves its field null.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> scaled = nullableIntAdapter.fromJson(reader)
                1 -> barcode = nullableIntAdapter.fromJson(reader)
                2 -> file = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return BrataviaResolutions(
                scaled = scaled,
                barcode = barcode,
                file = file
                )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaResolutions?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("scaled")
        nullableIntAdapter.toJson(writer, value.scaled)
        writer.name("barcode")
        nullableIntAdapter.toJson(writer, value.barcode)
        writer.name("file")
        nullableIntAdapter.toJson(writer, value.file)
        writer.endObject()
    }
}
