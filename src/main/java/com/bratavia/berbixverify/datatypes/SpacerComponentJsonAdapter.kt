/*
 * Converts SpacerComponent to and from a JSON object with optional "style" and "padding" keys,
 * handing each value to an adapter taken from the Moshi instance at construction. Reading fills
 * two locals and builds the component only once the object closes, so keys may come in any order
 * and a missing key stays null. Writing emits both keys every time.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SpacerComponentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SpacerComponent>() {
  /**
   * Index order here must match the branches in fromJson: 0 is style and 1 is padding.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("style", "padding")
  private val nullableSpacerStyleAdapter: JsonAdapter<SpacerStyle?> =
      moshi.adapter(SpacerStyle::class.java, emptySet(), "style")
  private val nullableComponentScreenPaddingAdapter: JsonAdapter<ComponentScreenPadding?> =
      moshi.adapter(ComponentScreenPadding::class.java, emptySet(), "padding")

  override fun toString(): String {
    return buildString(37) {
      append("GeneratedJsonAdapter(").append("SpacerComponent").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): SpacerComponent {
    var style: SpacerStyle? = null
    var padding: ComponentScreenPadding? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> style = this.nullableSpacerStyleAdapter.fromJson(reader)
        1 -> padding = this.nullableComponentScreenPaddingAdapter.fromJson(reader)
        -1 -> {
          // Unknown keys make selectName return -1, and both the name and its value are skipped so
          // that extra fields do not break parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SpacerComponent(
        style = style,
        padding = padding
    )
  }

  override fun toJson(writer: JsonWriter, `value`: SpacerComponent?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("style")
    this.nullableSpacerStyleAdapter.toJson(writer, `value`.style)
    writer.name("padding")
    this.nullableComponentScreenPaddingAdapter.toJson(writer, `value`.padding)
    writer.endObject()
  }
}
