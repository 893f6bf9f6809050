/*
 * Converts DropdownItem to and from a JSON object with the keys label and value. Reading matches
 * each key against a prebuilt options table, skips unknown keys and leaves missing ones null.
 * Writing always emits both keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DropdownItemJsonAdapter(moshi: Moshi) : JsonAdapter<DropdownItem>() {

  private val options: JsonReader.Options = JsonReader.Options.of("label", "value")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(
      String::class.java, emptySet(), "label")

  /**
   * Capacity 34 is the exact length of GeneratedJsonAdapter(DropdownItem): 21 + 12 + 1 characters.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("DropdownItem").append(')')
  }

  override fun fromJson(reader: JsonReader): DropdownItem {
    var label: String? = null
    var value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options (0 for label, 1 for value), or -1 for a key
      // not listed, which is then dropped together with its value.
      when (reader.selectName(options)) {
        0 -> label = nullableStringAdapter.fromJson(reader)
        1 -> value = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DropdownItem(label, value)
  }

  override fun toJson(writer: JsonWriter, value_: DropdownItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
