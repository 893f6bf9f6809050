/*
 * Converts TextComponent to and from JSON objects with the keys "style", "text" and "alignment",
 * handing each value to a nullable adapter that is fetched from the Moshi instance once at
 * construction. fromJson reads the object in one pass, matching names against prebuilt options,
 * and builds the component at the end. toJson writes all three keys every time, with JSON null for
 * null fields.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TextComponentJsonAdapter(moshi: Moshi) : JsonAdapter<TextComponent>() {
  /**
   * The option indexes 0, 1 and 2 follow this order and must match the branches of the when in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("style", "text", "alignment")
  private val nullableTextStyleAdapter: JsonAdapter<TextStyle?> =
      moshi.adapter(TextStyle::class.java, emptySet(), "style")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "text")
  private val nullableAlignmentAdapter: JsonAdapter<Alignment?> =
      moshi.adapter(Alignment::class.java, emptySet(), "alignment")

  /**
   * The builder capacity is only an initial size hint; the result is
   * "GeneratedJsonAdapter(TextComponent)".
   */
  override fun toString(): String = StringBuilder(35)
      .append("GeneratedJsonAdapter(").append("TextComponent").append(')')
      .toString()

  override fun fromJson(reader: JsonReader): TextComponent {
    reader.beginObject()
    var style: TextStyle? = null
    var text: String? = null
    var alignment: Alignment? = null
    while (reader.hasNext()) {
      // selectName returns the index of a matched key or -1; a key absent from the object leaves
      // its field null, and a key repeated in the object keeps its last value.
      when (reader.selectName(options)) {
        0 -> style = nullableTextStyleAdapter.fromJson(reader)
        1 -> text = nullableStringAdapter.fromJson(reader)
        2 -> alignment = nullableAlignmentAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TextComponent(style, text, alignment)
  }

  override fun toJson(writer: JsonWriter, component: TextComponent?) {
    // A null component is rejected rather than written as JSON null; nullSafe() is the path for
    // nullable values.
    if (component == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("style")
    nullableTextStyleAdapter.toJson(writer, component.style)
    writer.name("text")
    nullableStringAdapter.toJson(writer, component.text)
    writer.name("alignment")
    nullableAlignmentAdapter.toJson(writer, component.alignment)
    writer.endObject()
  }
}
