/*
 * Reads and writes ImageOverlay as a JSON object with a single "source" key, handing the value to
 * Moshi's nullable String adapter. Any other keys are skipped when reading.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("RedundantVisibilityModifier")
public class ImageOverlayJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageOverlay>() {
  private val options: JsonReader.Options = JsonReader.Options.of("source")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "source")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ImageOverlay").append(')') }

  @Suppress("DUPLICATE_LABEL_IN_WHEN")
  public override fun fromJson(reader: JsonReader): ImageOverlay? {
    // source stays null if the key is missing or holds JSON null, so even {} yields an
    // ImageOverlay with a null source.
    var source: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is "source", the only option, and any other key falls to -1.
        0 -> source = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ImageOverlay(
        source = source
    )
  }

  public override fun toJson(writer: JsonWriter, value: ImageOverlay?) {
    // A null value throws here; callers must wrap the adapter in nullSafe() to emit JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("source")
    nullableStringAdapter.toJson(writer, value.source)
    writer.endObject()
  }
}
