/*
 * Converts TextFieldComponent to and from JSON objects with the keys "name", "label",
 * "input_type", "placeholder" and "style". fromJson matches each key to an index, stores the
 * decoded value, and builds the component after the object closes. toJson always writes all five
 * keys, using null where a field is null, so its output reads back through fromJson into an equal
 * component.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TextFieldComponentJsonAdapter(moshi: Moshi) : JsonAdapter<TextFieldComponent>() {
  /**
   * Indexes 0 to 4 follow this order and must line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "label", "input_type",
      "placeholder", "style")
  /**
   * This single String adapter serves all four string fields; the "name" argument only labels it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")
  private val nullableTextFieldStyleAdapter: JsonAdapter<TextFieldStyle?> =
      moshi.adapter(TextFieldStyle::class.java, emptySet(), "style")

  override fun toString(): String = StringBuilder(40)
      .append("GeneratedJsonAdapter(").append("TextFieldComponent").append(')')
      .toString()

  override fun fromJson(reader: JsonReader): TextFieldComponent {
    reader.beginObject()
    var name: String? = null
    var label: String? = null
    var inputType: String? = null
    var placeholder: String? = null
    var style: TextFieldStyle? = null
    while (reader.hasNext()) {
      // An unknown key returns -1 and its name and value are both skipped; a missing key leaves
      // its field null.
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> label = nullableStringAdapter.fromJson(reader)
        2 -> inputType = nullableStringAdapter.fromJson(reader)
        3 -> placeholder = nullableStringAdapter.fromJson(reader)
        4 -> style = nullableTextFieldStyleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TextFieldComponent(name, label, inputType, placeholder, style)
  }

  override fun toJson(writer: JsonWriter, component: TextFieldComponent?) {
    // A null component is rejected; callers wrap the adapter in nullSafe() to write JSON null.
    if (component == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, component.name)
    writer.name("label")
    nullableStringAdapter.toJson(writer, component.label)
    // The snake_case key here matches the option used in fromJson and the @Json name on the
    // property.
    writer.name("input_type")
    nullableStringAdapter.toJson(writer, component.inputType)
    writer.name("placeholder")
    nullableStringAdapter.toJson(writer, component.placeholder)
    writer.name("style")
    nullableTextFieldStyleAdapter.toJson(writer, component.style)
    writer.endObject()
  }
}
