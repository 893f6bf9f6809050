/*
 * Converts `Capture` objects to and from JSON with Moshi, mapping snake_case keys such as
 * `pick_file` onto `Capture` properties. The constructor gets one delegate adapter per property
 * type from the given `Moshi`. `fromJson` reads keys in any order into local variables and builds
 * `Capture` only after the object closes. `toJson` writes all eleven keys in a fixed order,
 * passing each value to its delegate.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CaptureJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Capture>() {
  /**
   * `selectName` returns a key's position in this list, or -1 if the key is not in it. The `when`
   * branches in `fromJson` rely on these positions: `name` is 0 and `timeout` is 10. Reordering or
   * inserting keys here without changing the branches would store values in the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "pick_file", "type",
      "instruction", "header", "extractors", "button", "camera", "window", "scanners", "timeout")

  /**
   * One adapter serves both `name` and `type`, since both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  // The qualifier annotations are read back from this field by name.
  @field:BrataviaAction
  private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> =
      moshi.adapter(Action::class.java, Types.getFieldJsonQualifierAnnotations(CaptureJsonAdapter::class.java,
      "nullableActionAtBrataviaActionAdapter"), "pickFile")

  private val nullableTextComponentAdapter: JsonAdapter<TextComponent?> =
      moshi.adapter(TextComponent::class.java, emptySet(), "instruction")

  private val nullableHeaderAdapter: JsonAdapter<Header?> = moshi.adapter(Header::class.java,
      emptySet(), "header")

  /**
   * The parameterized `List<Extractor>` type makes Moshi decode each element with the `Extractor`
   * adapter rather than as a generic map.
   */
  private val nullableListOfExtractorAdapter: JsonAdapter<List<Extractor>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Extractor::class.java),
      emptySet(), "extractors")

  private val nullableButtonComponentAdapter: JsonAdapter<ButtonComponent?> =
      moshi.adapter(ButtonComponent::class.java, emptySet(), "button")

  private val nullableCameraAdapter: JsonAdapter<Camera?> = moshi.adapter(Camera::class.java,
      emptySet(), "camera")

  private val nullableWindowAdapter: JsonAdapter<Window?> = moshi.adapter(Window::class.java,
      emptySet(), "window")

  private val nullableListOfScannerAdapter: JsonAdapter<List<Scanner>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Scanner::class.java),
      emptySet(), "scanners")

  /**
   * Capacity 29 is the exact length of the result: "GeneratedJsonAdapter(" (21) plus "Capture" (7)
   * plus ")" (1).
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Capture").append(')') }

  /**
   * Keys missing from the JSON leave their variable null. If a key appears twice, the later value
   * overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): Capture {
    var name: String? = null
    var pickFile: Action? = null
    var type: String? = null
    var instruction: TextComponent? = null
    var header: Header? = null
    var extractors: List<Extractor>? = null
    var button: ButtonComponent? = null
    var camera: Camera? = null
    var window: Window? = null
    var scanners: List<Scanner>? = null
    var timeout: Action? = null
    // Fails if the next token is not a JSON object.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> pickFile = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        2 -> type = nullableStringAdapter.fromJson(reader)
        3 -> instruction = nullableTextComponentAdapter.fromJson(reader)
        4 -> header = nullableHeaderAdapter.fromJson(reader)
        5 -> extractors = nullableListOfExtractorAdapter.fromJson(reader)
        6 -> button = nullableButtonComponentAdapter.fromJson(reader)
        7 -> camera = nullableCameraAdapter.fromJson(reader)
        8 -> window = nullableWindowAdapter.fromJson(reader)
        9 -> scanners = nullableListOfScannerAdapter.fromJson(reader)
        // timeout shares the BrataviaAction-qualified adapter with pick_file, so both keys decode
        // Action the same way.
        10 -> timeout = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name must be consumed before its value, so that the reader moves past the whole
          // unknown entry.
          reader.skipValue()
        }
      }
    }
    // The object is closed before `Capture` is built, so a malformed object throws before any
    // result is returned.
    reader.endObject()
    // Every property is passed by name and may be null, so `Capture` must accept null for each
    // one.
    return Capture(
        name = name,
        pickFile = pickFile,
        type = type,
        instruction = instruction,
        header = header,
        extractors = extractors,
        button = button,
        camera = camera,
        window = window,
        scanners = scanners,
        timeout = timeout
    )
  }

  /**
   * A null `capture` is rejected. Callers that need to write null must use the adapter's
   * `nullSafe()` wrapper.
   */
  override fun toJson(writer: JsonWriter, capture: Capture?) {
    if (capture == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the `options` list, though `fromJson` does not depend
    // on key order.
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, capture.name)
    writer.name("pick_file")
    nullableActionAtBrataviaActionAdapter.toJson(writer, capture.pickFile)
    writer.name("type")
    nullableStringAdapter.toJson(writer, capture.type)
    writer.name("instruction")
    nullableTextComponentAdapter.toJson(writer, capture.instruction)
    writer.name("header")
    nullableHeaderAdapter.toJson(writer, capture.header)
    writer.name("extractors")
    nullableListOfExtractorAdapter.toJson(writer, capture.extractors)
    writer.name("button")
    nullableButtonComponentAdapter.toJson(writer, capture.button)
    writer.name("camera")
    nullableCameraAdapter.toJson(writer, capture.camera)
    writer.name("window")
    nullableWindowAdapter.toJson(writer, capture.window)
    writer.name("scanners")
    nullableListOfScannerAdapter.toJson(writer, capture.scanners)
    writer.name("timeout")
    nullableActionAtBrataviaActionAdapter.toJson(writer, capture.timeout)
    writer.endObject()
  }
}
