/*
 * Converts Extractor to and from a JSON object with seven keys, delegating each field to a Moshi
 * adapter built once in the constructor. fromJson collects the fields into local nullable
 * variables while the keys arrive in any order, skips unknown keys, then builds the Extractor.
 * toJson writes all seven keys in declaration order. pixels is required: an explicit null and a
 * missing key fail with different errors, while every other field defaults to null.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ExtractorJsonAdapter(moshi: Moshi) : JsonAdapter<Extractor>() {

  private val options: JsonReader.Options = JsonReader.Options.of("format", "local", "name",
      "pixels", "source", "type", "transforms")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(
      String::class.java, emptySet(), "format")

  /**
   * javaObjectType asks for the boxed Boolean adapter, so a JSON null reads as null instead of
   * failing as it would for a primitive boolean.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean>(
      Boolean::class.javaObjectType, emptySet(), "local")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
      Long::class.java, emptySet(), "pixels")

  private val nullableExtractorTypeAdapter: JsonAdapter<ExtractorType?> = moshi.adapter<ExtractorType>(
      ExtractorType::class.java, emptySet(), "type")

  /**
   * Builds the List<String> type token so that Moshi picks its collection adapter with a String
   * element adapter.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "transforms")

  /**
   * Capacity 31 is the exact length of GeneratedJsonAdapter(Extractor): 21 + 9 + 1 characters.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("Extractor").append(')')
  }

  override fun fromJson(reader: JsonReader): Extractor {
    var format: String? = null
    var local: Boolean? = null
    var name: String? = null
    // Boxed Long so that, after the loop, null means the pixels key never appeared.
    var pixels: Long? = null
    var source: String? = null
    var type: ExtractorType? = null
    var transforms: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> format = nullableStringAdapter.fromJson(reader)
        1 -> local = nullableBooleanAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        // A present key holding JSON null fails here with unexpectedNull, since pixels cannot be
        // null.
        3 -> pixels = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pixels",
            "pixels", reader)
        4 -> source = nullableStringAdapter.fromJson(reader)
        5 -> type = nullableExtractorTypeAdapter.fromJson(reader)
        6 -> transforms = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Extractor(
        format = format,
        local = local,
        name = name,
        pixels = pixels ?: throw Util.missingProperty("pixels", "pixels", reader),
        source = source,
        type = type,
        transforms = transforms)
  }

  override fun toJson(writer: JsonWriter, value_: Extractor?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("format")
    nullableStringAdapter.toJson(writer, value_.format)
    writer.name("local")
    nullableBooleanAdapter.toJson(writer, value_.local)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("pixels")
    longAdapter.toJson(writer, value_.pixels)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("type")
    nullableExtractorTypeAdapter.toJson(writer, value_.type)
    writer.name("transforms")
    nullableListOfStringAdapter.toJson(writer, value_.transforms)
    writer.endObject()
  }
}
