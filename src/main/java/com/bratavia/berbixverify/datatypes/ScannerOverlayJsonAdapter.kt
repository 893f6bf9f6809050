/*
 * Converts ScannerOverlay to and from a JSON object with a single known key, "dummy", whose string
 * value goes through a nullable String adapter taken from the supplied Moshi. Reading keeps the
 * last "dummy" value seen and skips all other keys, while writing emits that one key.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScannerOverlayJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScannerOverlay>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dummy")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "dummy")

  /**
   * The capacity of 36 is the exact output length: 21 characters of prefix, 14 of the type name
   * and one closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ScannerOverlay").append(')') }

  override fun fromJson(reader: JsonReader): ScannerOverlay {
    reader.beginObject()
    var dummy: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> dummy = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ScannerOverlay(
        dummy = dummy
    )
  }

  override fun toJson(writer: JsonWriter, value: ScannerOverlay?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dummy")
    nullableStringAdapter.toJson(writer, value.dummy)
    writer.endObject()
  }
}
