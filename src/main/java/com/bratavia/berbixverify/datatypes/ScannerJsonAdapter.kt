/*
 * Converts Scanner to and from a JSON object for Moshi. The constructor fetches one delegate
 * adapter per value type from the given Moshi instance and reuses each across the properties that
 * share that type. fromJson matches keys against a fixed options table and collects values into
 * nullable locals, then builds the Scanner and fills in defaults for absent keys. toJson writes
 * all twelve keys in constructor order through the same delegates.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

/**
 * Moshi adapter for converting between JSON and Scanner.
 */
class ScannerJsonAdapter(moshi: Moshi) : JsonAdapter<Scanner>() {
  /**
   * Each key's position in this list is the index that selectName returns and that the when
   * branches in fromJson match, so reordering it would route values into the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("delay", "detect", "reset", "frequency", "hide_button", "max_attempts", "messages", "name", "scan_mode", "specifics", "timeout", "type")

  /**
   * One adapter serves delay, frequency and timeout.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "delay")

  @field:BrataviaAction
  private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java, Types.getFieldJsonQualifierAnnotations(javaClass, "nullableActionAtBrataviaActionAdapter"), "detect")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hideButton")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "maxAttempts")

  private val nullableMessagesAdapter: JsonAdapter<Messages?> = moshi.adapter(Messages::class.java, emptySet(), "messages")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableScanModeAdapter: JsonAdapter<ScanMode?> = moshi.adapter(ScanMode::class.java, emptySet(), "scanMode")

  private val nullableScannerSpecificsAdapter: JsonAdapter<ScannerSpecifics?> = moshi.adapter(ScannerSpecifics::class.java, emptySet(), "specifics")

  private val nullableScanTypeAdapter: JsonAdapter<ScanType?> = moshi.adapter(ScanType::class.java, emptySet(), "type")

  /**
   * The capacity 29 matches the result exactly: 21 characters for "GeneratedJsonAdapter(", 7 for
   * "Scanner" and 1 for ")".
   */
  override fun toString(): String = StringBuilder(29)
      .append("GeneratedJsonAdapter(").append("Scanner").append(')')
      .toString()

  override fun fromJson(reader: JsonReader): Scanner {
    // Every local starts as null so that a missing key can be told apart after the loop, including
    // the two non-null properties.
    var delay: Long? = null
    var detect: Action? = null
    var reset: Action? = null
    var frequency: Long? = null
    var hideButton: Boolean? = null
    var maxAttempts: Int? = null
    var messages: Messages? = null
    var name: String? = null
    var scanMode: ScanMode? = null
    var specifics: ScannerSpecifics? = null
    var timeout: Long? = null
    var type: ScanType? = null

    reader.beginObject()
    // If a key appears more than once, each assignment overwrites the earlier one, so the last
    // value wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> delay = nullableLongAdapter.fromJson(reader)
        1 -> detect = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        2 -> reset = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        3 -> frequency = nullableLongAdapter.fromJson(reader)
        // An explicit JSON null for hide_button or max_attempts is an error reported with both the
        // property name and the JSON name, whereas a missing key falls back to a default below.
        4 -> hideButton = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hideButton",
            "hide_button", reader)
        5 -> maxAttempts = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxAttempts",
            "max_attempts", reader)
        6 -> messages = nullableMessagesAdapter.fromJson(reader)
        7 -> name = nullableStringAdapter.fromJson(reader)
        8 -> scanMode = nullableScanModeAdapter.fromJson(reader)
        9 -> specifics = nullableScannerSpecificsAdapter.fromJson(reader)
        10 -> timeout = nullableLongAdapter.fromJson(reader)
        11 -> type = nullableScanTypeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace; the reader must be positioned at the end of the object here.
    reader.endObject()
    // For example, {"name":"x"} yields name "x", hideButton false and maxAttempts 1, with every
    // other property null.
    return Scanner(
        delay = delay,
        detect = detect,
        reset = reset,
        frequency = frequency,
        hideButton = hideButton ?: false,
        maxAttempts = maxAttempts ?: 1,
        messages = messages,
        name = name,
        scanMode = scanMode,
        specifics = specifics,
        timeout = timeout,
        type = type
    )
  }

  /**
   * A null Scanner is refused, and callers that need one must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Scanner?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties are passed to their delegates like any other value, so the object is built
    // with the same key order every time.
    writer.beginObject()
    writer.name("delay")
    nullableLongAdapter.toJson(writer, value_.delay)
    writer.name("detect")
    nullableActionAtBrataviaActionAdapter.toJson(writer, value_.detect)
    writer.name("reset")
    nullableActionAtBrataviaActionAdapter.toJson(writer, value_.reset)
    writer.name("frequency")
    nullableLongAdapter.toJson(writer, value_.frequency)
    writer.name("hide_button")
    booleanAdapter.toJson(writer, value_.hideButton)
    writer.name("max_attempts")
    intAdapter.toJson(writer, value_.maxAttempts)
    writer.name("messages")
    nullableMessagesAdapter.toJson(writer, value_.messages)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("scan_mode")
    nullableScanModeAdapter.toJson(writer, value_.scanMode)
    writer.name("specifics")
    nullableScannerSpecificsAdapter.toJson(writer, value_.specifics)
    writer.name("timeout")
    nullableLongAdapter.toJson(writer, value_.timeout)
    writer.name("type")
    nullableScanTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
