/*
 * Converts an IconComponent to and from a JSON object with the keys icon, size and color, using
 * one adapter per field from the Moshi instance. fromJson leaves any absent key null, keeps the
 * last value of a repeated key and skips unknown keys, and toJson writes all three names in order
 * and passes nulls on to each adapter.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class IconComponentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IconComponent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("icon", "size", "color")

  private val nullableIconAdapter: JsonAdapter<Icon?> =
      moshi.adapter(Icon::class.java, emptySet(), "icon")

  private val nullableIconSizeAdapter: JsonAdapter<IconSize?> =
      moshi.adapter(IconSize::class.java, emptySet(), "size")

  @field:BrataviaColor
  private val nullableIntAtBrataviaColorAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType,
      Types.getFieldJsonQualifierAnnotations(javaClass, "nullableIntAtBrataviaColorAdapter"), "color")

  /**
   * 35 is the length of GeneratedJsonAdapter(IconComponent), counted as 21 + 13 + 1.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("IconComponent").append(')')
  }

  public override fun fromJson(reader: JsonReader): IconComponent {
    var icon: Icon? = null
    var size: IconSize? = null
    var color: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> icon = nullableIconAdapter.fromJson(reader)
        1 -> size = nullableIconSizeAdapter.fromJson(reader)
        2 -> color = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IconComponent(
        icon = icon,
        size = size,
        color = color
    )
  }

  public override fun toJson(writer: JsonWriter, value: IconComponent?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icon")
    nullableIconAdapter.toJson(writer, value.icon)
    writer.name("size")
    nullableIconSizeAdapter.toJson(writer, value.size)
    writer.name("color")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value.color)
    writer.endObject()
  }
}
