/*
 * Converts RadioButtonComponent to and from a JSON object with the keys name, style, value and
 * label. Reading matches each key by its position in `options` and decodes it with one shared
 * nullable String adapter. Keys that are absent leave the field null, and keys it does not know
 * are skipped. Writing always emits all four keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RadioButtonComponentJsonAdapter(moshi: Moshi) : JsonAdapter<RadioButtonComponent>() {

  /**
   * The position of each key here is the index that `selectName` returns, and the `when` branches
   * in fromJson depend on it. For example, "value" gives 2.
   */
  private val options: JsonReader.Options =
          JsonReader.Options.of("name", "style", "value", "label")

  /**
   * One nullable adapter serves all four fields because each is a `String?`. A JSON null therefore
   * becomes a Kotlin null and does not throw.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
          emptySet(), "name")

  override fun fromJson(reader: JsonReader): RadioButtonComponent {
    var name: String? = null
    var style: String? = null
    var value: String? = null
    var label: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value replaces the earlier one. For example, two "label"
      // entries keep the second.
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> style = nullableStringAdapter.fromJson(reader)
        2 -> value = nullableStringAdapter.fromJson(reader)
        3 -> label = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RadioButtonComponent(name, style, value, label)
  }

  override fun toJson(writer: JsonWriter, radioButtonComponent: RadioButtonComponent?) {
    // The adapter is not null-safe by itself. Callers that may pass null must wrap it with
    // `nullSafe()`.
    if (radioButtonComponent == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, radioButtonComponent.name)
    writer.name("style")
    nullableStringAdapter.toJson(writer, radioButtonComponent.style)
    writer.name("value")
    nullableStringAdapter.toJson(writer, radioButtonComponent.value)
    writer.name("label")
    nullableStringAdapter.toJson(writer, radioButtonComponent.label)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(RadioButtonComponent)"
  }
}
