/*
 * Converts FaceOverlay to and from a JSON object whose only recognized key is direction,
 * delegating the value to Moshi's adapter for OverlayFaceDirection. Unknown keys are skipped and a
 * missing direction stays null. Writing always emits the key.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FaceOverlayJsonAdapter(moshi: Moshi) : JsonAdapter<FaceOverlay>() {

  private val options: JsonReader.Options = JsonReader.Options.of("direction")

  private val nullableOverlayFaceDirectionAdapter:
      JsonAdapter<OverlayFaceDirection?> = moshi.adapter<OverlayFaceDirection>(
      OverlayFaceDirection::class.java, emptySet(), "direction")

  /**
   * Capacity 33 is the exact length of GeneratedJsonAdapter(FaceOverlay): 21 + 11 + 1 characters.
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("FaceOverlay").append(')')
  }

  override fun fromJson(reader: JsonReader): FaceOverlay {
    var direction: OverlayFaceDirection? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> direction = nullableOverlayFaceDirectionAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FaceOverlay(direction)
  }

  override fun toJson(writer: JsonWriter, value_: FaceOverlay?) {
    // A null FaceOverlay throws rather than being written as JSON null, and wrapping the adapter
    // with nullSafe() is the way to allow nulls.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("direction")
    nullableOverlayFaceDirectionAdapter.toJson(writer, value_.direction)
    writer.endObject()
  }
}
