/*
 * Converts BreadcrumbItems to and from a JSON object with the keys counter, label and state, all
 * optional. fromJson fills one local per known key and builds the object after endObject, while
 * toJson writes all three names in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BreadcrumbItemsJsonAdapter(moshi: Moshi) : JsonAdapter<BreadcrumbItems>() {
  private val options: JsonReader.Options = JsonReader.Options.of("counter", "label", "state")
  /**
   * The same nullable String adapter serves both counter and label; the last argument is the
   * property name Moshi uses when it reports errors.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "counter")
  private val nullableBreadcrumbStateAdapter: JsonAdapter<BreadcrumbState?> =
      moshi.adapter<BreadcrumbState?>(BreadcrumbState::class.java, emptySet(), "state")

  override fun toString(): String = "GeneratedJsonAdapter(BreadcrumbItems)"

  override fun fromJson(reader: JsonReader): BreadcrumbItems = reader.run {
    beginObject()

    var _counter: String? = null
    var _label: String? = null
    var _state: BreadcrumbState? = null
    // A missing key leaves its local null, a JSON null sets it to null, and a repeated key keeps
    // the last value, so absent fields never make parsing fail.
    while (hasNext()) {
      when (selectName(options)) {
        0 -> _counter = nullableStringAdapter.fromJson(reader)
        1 -> _label = nullableStringAdapter.fromJson(reader)
        2 -> _state = nullableBreadcrumbStateAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    BreadcrumbItems(
        counter = _counter,
        label = _label,
        state = _state
    )
  }

  override fun toJson(writer: JsonWriter, value_: BreadcrumbItems?): Unit {
    // Only a top-level null is rejected here; null fields inside the object are passed on to the
    // nested adapters.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("counter")
      nullableStringAdapter.toJson(writer, value_.counter)
      name("label")
      nullableStringAdapter.toJson(writer, value_.label)
      name("state")
      nullableBreadcrumbStateAdapter.toJson(writer, value_.state)
      endObject()
    }
  }
}
