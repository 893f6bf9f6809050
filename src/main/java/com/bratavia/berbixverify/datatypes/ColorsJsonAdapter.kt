/*
 * Moshi adapter that converts Colors to and from a JSON object keyed primary, secondary,
 * breadcrumb and link. All four values go through one delegate Int adapter, which Moshi looks up
 * with the BrataviaColor qualifier taken from the field below, so that qualifier's adapter decides
 * how a color appears in JSON. fromJson accepts keys in any order and leaves missing ones null,
 * while toJson always writes all four keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("ClassName", "RedundantVisibilityModifier", "DEPRECATION", "unused")
public class ColorsJsonAdapter(moshi: Moshi) : JsonAdapter<Colors>() {
  /**
   * Indices 0 to 3 here select the branches in fromJson, so reordering these names requires
   * reordering those branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("primary", "secondary",
      "breadcrumb", "link")

  // Qualifier annotations are read back from this field by name
  @field:BrataviaColor
  private val nullableIntAtBrataviaColorAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, Types.getFieldJsonQualifierAnnotations(javaClass,
      "nullableIntAtBrataviaColorAdapter"), "primary")

  /**
   * 28 is the exact length of "GeneratedJsonAdapter(Colors)".
   */
  override fun toString(): String = buildString(28) {
    append("GeneratedJsonAdapter(").append("Colors").append(')')
  }

  override fun fromJson(reader: JsonReader): Colors? {
    reader.beginObject()
    var primary: Int? = null
    var secondary: Int? = null
    var breadcrumb: Int? = null
    var link: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Whatever the delegate returns, null included, is stored, and a repeated key overwrites
          // the earlier value.
          primary = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        }
        1 -> {
          secondary = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        }
        2 -> {
          breadcrumb = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        }
        3 -> {
          link = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value also passes over nested objects or arrays under
          // unknown keys.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Colors(
        primary = primary,
        secondary = secondary,
        breadcrumb = breadcrumb,
        link = link
    )
  }

  override fun toJson(writer: JsonWriter, value_: Colors?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("primary")
    // How a null field is written is left to the delegate adapter.
    nullableIntAtBrataviaColorAdapter.toJson(writer, value_.primary)
    writer.name("secondary")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value_.secondary)
    writer.name("breadcrumb")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value_.breadcrumb)
    writer.name("link")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value_.link)
    writer.endObject()
  }
}
