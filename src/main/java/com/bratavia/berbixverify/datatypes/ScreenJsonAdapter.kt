/*
 * Maps Screen to and from a JSON object with keys "name", "type", "components", "header", "footer"
 * and "padding", delegating each value to an adapter obtained once from the supplied Moshi.
 * fromJson collects values into locals while scanning keys in any order, then builds Screen after
 * endObject, and toJson writes all six keys in a fixed order. Only "components" is required.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ScreenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Screen>() {
  /**
   * selectName returns a key's position in this list, so the order here fixes the indices 0 to 5
   * used in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "components",
      "header", "footer", "padding")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * The parameterized type List<Component> makes Moshi supply a list adapter whose elements are
   * decoded by whatever adapter Moshi has for Component.
   */
  private val listOfComponentAdapter: JsonAdapter<List<Component>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Component::class.java), emptySet(),
          "components")

  private val nullableHeaderAdapter: JsonAdapter<Header?> =
      moshi.adapter(Header::class.java, emptySet(), "header")

  private val nullableFooterAdapter: JsonAdapter<Footer?> =
      moshi.adapter(Footer::class.java, emptySet(), "footer")

  private val nullableComponentScreenPaddingAdapter: JsonAdapter<ComponentScreenPadding?> =
      moshi.adapter(ComponentScreenPadding::class.java, emptySet(), "padding")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Screen").append(')') }

  override fun fromJson(reader: JsonReader): Screen {
    reader.beginObject()
    var name: String? = null
    var type: String? = null
    var components: List<Component>? = null
    var header: Header? = null
    var footer: Footer? = null
    var padding: ComponentScreenPadding? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> type = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for "components" fails at once with unexpectedNull, unlike the
        // other keys, which accept null.
        2 -> components = listOfComponentAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "components", "components", reader)

        3 -> header = nullableHeaderAdapter.fromJson(reader)
        4 -> footer = nullableFooterAdapter.fromJson(reader)
        5 -> padding = nullableComponentScreenPaddingAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Screen(
        name = name,
        type = type,
        components = components ?: throw Util.missingProperty("components", "components", reader),
        header = header,
        footer = footer,
        padding = padding
    )
  }

  override fun toJson(writer: JsonWriter, value: Screen?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("components")
    listOfComponentAdapter.toJson(writer, value.components)
    writer.name("header")
    nullableHeaderAdapter.toJson(writer, value.header)
    writer.name("footer")
    nullableFooterAdapter.toJson(writer, value.footer)
    writer.name("padding")
    nullableComponentScreenPaddingAdapter.toJson(writer, value.padding)
    writer.endObject()
  }
}
