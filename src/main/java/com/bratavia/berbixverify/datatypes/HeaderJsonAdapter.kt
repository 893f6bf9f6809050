/*
 * Reads and writes a header as a JSON object with three optional slots, center, left and right,
 * each holding a HeaderContent handled by one shared nullable adapter from the Moshi instance.
 * Parsing fills local variables by key and builds the Header once the object ends, while writing
 * emits all three names in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class HeaderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Header>() {
  /**
   * The index of each name here is what selectName returns, so the branches in fromJson depend on
   * this order: 0 is center, 1 is left, 2 is right.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("center", "left", "right")

  private val nullableHeaderContentAdapter: JsonAdapter<HeaderContent?> =
      moshi.adapter(HeaderContent::class.java, emptySet(), "center")

  /**
   * 28 is the exact length of the text built here, GeneratedJsonAdapter(Header), counted as 21 + 6
   * + 1.
   */
  public override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Header").append(')')
  }

  public override fun fromJson(reader: JsonReader): Header {
    var center: HeaderContent? = null
    var left: HeaderContent? = null
    var right: HeaderContent? = null
    reader.beginObject()
    // A missing key leaves its slot null, and a repeated key keeps the last value read.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> center = nullableHeaderContentAdapter.fromJson(reader)
        1 -> left = nullableHeaderContentAdapter.fromJson(reader)
        2 -> right = nullableHeaderContentAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Header(
        center = center,
        left = left,
        right = right
    )
  }

  public override fun toJson(writer: JsonWriter, value: Header?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("center")
    nullableHeaderContentAdapter.toJson(writer, value.center)
    writer.name("left")
    nullableHeaderContentAdapter.toJson(writer, value.left)
    writer.name("right")
    nullableHeaderContentAdapter.toJson(writer, value.right)
    writer.endObject()
  }
}
