/*
 * Converts an IconButtonComponent to and from a JSON object with the keys name, value, icon, label
 * and target. The three string keys share one nullable String adapter, icon goes through the Icon
 * enum adapter, and target goes through an Action adapter looked up with the @BrataviaAction
 * qualifier. fromJson collects values by key, skips unknown keys and builds the component at the
 * end, and toJson writes every key in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class IconButtonComponentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IconButtonComponent>() {
  /**
   * The position in this list is the number selectName returns and the when in fromJson switches
   * on, so reordering requires changing both together.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("name", "value", "icon", "label", "target")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableIconAdapter: JsonAdapter<Icon?> =
      moshi.adapter(Icon::class.java, emptySet(), "icon")

  @field:BrataviaAction
  private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> =
      moshi.adapter(Action::class.java,
      Types.getFieldJsonQualifierAnnotations(javaClass, "nullableActionAtBrataviaActionAdapter"),
      "target")

  /**
   * 41 is the length of GeneratedJsonAdapter(IconButtonComponent), counted as 21 + 19 + 1.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("IconButtonComponent").append(')')
  }

  public override fun fromJson(reader: JsonReader): IconButtonComponent {
    var name: String? = null
    var value: String? = null
    var icon: Icon? = null
    var label: String? = null
    var target: Action? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> value = nullableStringAdapter.fromJson(reader)
        2 -> icon = nullableIconAdapter.fromJson(reader)
        3 -> label = nullableStringAdapter.fromJson(reader)
        4 -> target = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IconButtonComponent(
        name = name,
        value = value,
        icon = icon,
        label = label,
        target = target
    )
  }

  public override fun toJson(writer: JsonWriter, value: IconButtonComponent?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value.value)
    writer.name("icon")
    nullableIconAdapter.toJson(writer, value.icon)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value.label)
    writer.name("target")
    nullableActionAtBrataviaActionAdapter.toJson(writer, value.target)
    writer.endObject()
  }
}
