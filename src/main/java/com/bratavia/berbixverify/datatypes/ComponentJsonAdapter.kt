/*
 * Moshi adapter that reads and writes Component as a JSON object with a single required key, type,
 * converted by the adapter Moshi supplies for BrataviaComponentType. fromJson skips unknown keys
 * and throws a Moshi data exception when type is null or absent. Its result is always a plain
 * Component, never a subclass.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName", "RedundantVisibilityModifier", "DEPRECATION", "unused")
public class ComponentJsonAdapter(moshi: Moshi) : JsonAdapter<Component>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val brataviaComponentTypeAdapter: JsonAdapter<BrataviaComponentType> =
      moshi.adapter<BrataviaComponentType>(BrataviaComponentType::class.java, emptySet(), "type")

  /**
   * 31 is the exact length of "GeneratedJsonAdapter(Component)".
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("Component").append(')')
  }

  override fun fromJson(reader: JsonReader): Component? {
    reader.beginObject()
    var type: BrataviaComponentType? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = brataviaComponentTypeAdapter.fromJson(reader)
          // A type key that is present but null fails here; an absent key is caught only after the
          // loop, at construction.
          if (type == null) throw Util.unexpectedNull("type", "type", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Component(
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Component?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    brataviaComponentTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
