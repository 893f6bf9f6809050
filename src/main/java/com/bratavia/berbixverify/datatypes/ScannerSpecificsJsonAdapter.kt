/*
 * Maps ScannerSpecifics to a JSON object whose "aspect_ratio" key carries the ratio property
 * through a boxed Float adapter from Moshi. fromJson leaves the ratio null when the key is absent
 * or null and skips unknown keys, while toJson refuses a null object and writes the one key.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScannerSpecificsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScannerSpecifics>() {
  private val options: JsonReader.Options = JsonReader.Options.of("aspect_ratio")

  /**
   * javaObjectType asks Moshi for the boxed Float adapter, which accepts JSON null, rather than
   * the primitive float one.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter(Float::class.javaObjectType, emptySet(), "ratio")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ScannerSpecifics").append(')') }

  override fun fromJson(reader: JsonReader): ScannerSpecifics {
    reader.beginObject()
    var ratio: Float? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ratio = nullableFloatAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ScannerSpecifics(
        ratio = ratio
    )
  }

  override fun toJson(writer: JsonWriter, value: ScannerSpecifics?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("aspect_ratio")
    nullableFloatAdapter.toJson(writer, value.ratio)
    writer.endObject()
  }
}
