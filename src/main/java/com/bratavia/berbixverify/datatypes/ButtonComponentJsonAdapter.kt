/*
 * Maps ButtonComponent to and from a JSON object that uses snake_case keys for the alternate
 * fields. Four nested adapters are resolved once at construction: an Icon and a String adapter
 * shared by the main and alternate properties, a qualified Action adapter for both targets, and a
 * ButtonStyle adapter. fromJson collects values by key index and then constructs the component,
 * while toJson writes all seven names in the same order as the options list.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ButtonComponentJsonAdapter(moshi: Moshi) : JsonAdapter<ButtonComponent>() {
  /**
   * Each key's position fixes its branch in fromJson; for example, "target" is 5. Adding or
   * reordering a key means shifting those branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("alternate_icon",
      "alternate_label", "alternate_target", "icon", "label", "target", "style")
  private val nullableIconAdapter: JsonAdapter<Icon?> = moshi.adapter<Icon?>(Icon::class.java,
      emptySet(), "alternateIcon")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "alternateLabel")
  @field:BrataviaAction
  private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> =
      moshi.adapter<Action?>(Action::class.java, Types.getFieldJsonQualifierAnnotations(
      ButtonComponentJsonAdapter::class.java, "nullableActionAtBrataviaActionAdapter"),
      "alternateTarget")
  private val nullableButtonStyleAdapter: JsonAdapter<ButtonStyle?> =
      moshi.adapter<ButtonStyle?>(ButtonStyle::class.java, emptySet(), "style")

  override fun toString(): String = "GeneratedJsonAdapter(ButtonComponent)"

  override fun fromJson(reader: JsonReader): ButtonComponent = reader.run {
    beginObject()

    var _alternateIcon: Icon? = null
    var _alternateLabel: String? = null
    var _alternateTarget: Action? = null
    var _icon: Icon? = null
    var _label: String? = null
    var _target: Action? = null
    var _style: ButtonStyle? = null
    // Every property is nullable, so absent keys, JSON nulls and unknown keys all still yield a
    // ButtonComponent; a repeated key keeps its last value.
    while (hasNext()) {
      when (selectName(options)) {
        0 -> _alternateIcon = nullableIconAdapter.fromJson(reader)
        1 -> _alternateLabel = nullableStringAdapter.fromJson(reader)
        2 -> _alternateTarget = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        3 -> _icon = nullableIconAdapter.fromJson(reader)
        4 -> _label = nullableStringAdapter.fromJson(reader)
        5 -> _target = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        6 -> _style = nullableButtonStyleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    ButtonComponent(
        alternateIcon = _alternateIcon,
        alternateLabel = _alternateLabel,
        alternateTarget = _alternateTarget,
        icon = _icon,
        label = _label,
        target = _target,
        style = _style
    )
  }

  override fun toJson(writer: JsonWriter, value_: ButtonComponent?): Unit {
    // Only a top-level null throws; null fields inside the object are passed to the nested
    // adapters.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("alternate_icon")
      nullableIconAdapter.toJson(writer, value_.alternateIcon)
      name("alternate_label")
      nullableStringAdapter.toJson(writer, value_.alternateLabel)
      name("alternate_target")
      nullableActionAtBrataviaActionAdapter.toJson(writer, value_.alternateTarget)
      name("icon")
      nullableIconAdapter.toJson(writer, value_.icon)
      name("label")
      nullableStringAdapter.toJson(writer, value_.label)
      name("target")
      nullableActionAtBrataviaActionAdapter.toJson(writer, value_.target)
      name("style")
      nullableButtonStyleAdapter.toJson(writer, value_.style)
      endObject()
    }
  }
}
