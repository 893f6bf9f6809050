/*
 * Moshi adapter that reads and writes AlertComponent as a JSON object with components, style and
 * alignment keys. Each value goes to an adapter obtained from the Moshi instance at construction.
 * fromJson matches key names against a prebuilt Options table, keeps the last value for a repeated
 * key, and leaves missing keys null. toJson writes the three names in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AlertComponentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AlertComponent>() {
  /**
   * selectName returns a key's position in this list, so the order here must match the 0, 1 and 2
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("components", "style", "alignment")
  /**
   * A parameterized List<Component> type is passed so that Moshi supplies an adapter that also
   * handles the Component elements.
   */
  private val nullableListOfComponentAdapter: JsonAdapter<List<Component>?> =
    moshi.adapter<List<Component>>(Types.newParameterizedType(List::class.java,
      Component::class.java), emptySet(), "components")
  private val nullableAlertStyleAdapter: JsonAdapter<AlertStyle?> =
    moshi.adapter(AlertStyle::class.java, emptySet(), "style")
  private val nullableAlignmentAdapter: JsonAdapter<Alignment?> =
    moshi.adapter(Alignment::class.java, emptySet(), "alignment")

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("AlertComponent").append(')')
  }

  override fun fromJson(reader: JsonReader): AlertComponent {
    var components: List<Component>?=null
    var style: AlertStyle?=null
    var alignment: Alignment?=null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          components = nullableListOfComponentAdapter.fromJson(reader)
        }
        1 -> {
          style = nullableAlertStyleAdapter.fromJson(reader)
        }
        2 -> {
          alignment = nullableAlignmentAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No key is required, so the empty object {} yields an AlertComponent with all three fields
    // null.
    return AlertComponent(
      components = components,
      style = style,
      alignment = alignment
    )
  }

  override fun toJson(writer: JsonWriter, value_: AlertComponent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("components")
    nullableListOfComponentAdapter.toJson(writer, value_.components)
    writer.name("style")
    nullableAlertStyleAdapter.toJson(writer, value_.style)
    writer.name("alignment")
    nullableAlignmentAdapter.toJson(writer, value_.alignment)
    writer.endObject()
  }
}
