/*
 * Converts RowComponent to and from a JSON object with the keys "components" and "style". The
 * children are decoded by whatever list adapter the given Moshi supplies for `Component`. The
 * style is decoded by a nullable String adapter. `components` is required, while `style` may be
 * absent or null. Unknown keys are skipped.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RowComponentJsonAdapter(moshi: Moshi) : JsonAdapter<RowComponent>() {

  private val options: JsonReader.Options = JsonReader.Options.of("components", "style")

  /**
   * Moshi builds this adapter for `List<Component>` from the supplied instance. How each child is
   * decoded therefore depends on that instance's configuration for `Component`.
   */
  private val listOfComponentAdapter: JsonAdapter<List<Component>> =
          moshi.adapter(Types.newParameterizedType(List::class.java, Component::class.java),
          emptySet(), "components")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
          emptySet(), "style")

  override fun fromJson(reader: JsonReader): RowComponent {
    var components: List<Component>? = null
    var style: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails at once. For example, `{"components":null}` throws here, while
        // `{"components":[]}` gives an empty row.
        0 -> components = listOfComponentAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("components", "components", reader)
        1 -> style = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key fails only after the whole object has been read. For example, `{"style":"x"}`
    // throws missingProperty here.
    return RowComponent(
            components ?: throw Util.missingProperty("components", "components", reader),
            style)
  }

  override fun toJson(writer: JsonWriter, rowComponent: RowComponent?) {
    // The adapter does not accept null. Wrap it with `nullSafe()` to allow null rows.
    if (rowComponent == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("components")
    listOfComponentAdapter.toJson(writer, rowComponent.components)
    writer.name("style")
    nullableStringAdapter.toJson(writer, rowComponent.style)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(RowComponent)"
  }
}
