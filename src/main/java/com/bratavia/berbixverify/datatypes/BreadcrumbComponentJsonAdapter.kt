/*
 * Reads and writes a BreadcrumbComponent as a JSON object whose only known key, "items", holds a
 * list of BreadcrumbItems. The list adapter is fetched from Moshi once at construction and reused
 * for both reading and writing.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BreadcrumbComponentJsonAdapter(moshi: Moshi) : JsonAdapter<BreadcrumbComponent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items")
  private val listOfBreadcrumbItemsAdapter: JsonAdapter<List<BreadcrumbItems>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BreadcrumbItems::class.java),
      emptySet(), "items")

  override fun toString(): String = "GeneratedJsonAdapter(BreadcrumbComponent)"

  override fun fromJson(reader: JsonReader): BreadcrumbComponent = reader.run {
    beginObject()

    var _items: List<BreadcrumbItems>? = null
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          // A JSON null for items throws at once instead of leaving the list unset, and a repeated
          // "items" key overwrites the list read earlier.
          _items = listOfBreadcrumbItemsAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("items", "items", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // If the object had no "items" key, _items is still null and this throws, so a returned
    // component always carries a non-null list.
    BreadcrumbComponent(
        items = _items ?: throw Util.missingProperty("items", "items", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BreadcrumbComponent?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("items")
      listOfBreadcrumbItemsAdapter.toJson(writer, value_.items)
      endObject()
    }
  }
}
