/*
 * Converts ImageOutput objects to and from JSON objects with snake_case keys, handing each value
 * to a Moshi adapter for String, Boolean or List<OutputConstraint>. fromJson accepts keys in any
 * order and skips unknown ones. It uses a bit mask to track whether "name" was read: if it was,
 * fromJson calls the plain constructor; if not, it calls the constructor that takes a mask so that
 * ImageOutput can supply its default for name. That constructor is looked up by reflection once
 * and then kept in a field. toJson emits the five properties in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("RedundantVisibilityModifier")
public class ImageOutputJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageOutput>() {
  /**
   * Option indexes must match the when branches in fromJson ("name" is 0 through "constraints" is
   * 4), so reordering these strings sends values into the wrong variables.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "include_extra",
      "include_exif", "include_capture_method", "constraints")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * This one adapter serves all three include flags.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "includeExtra")

  private val nullableListOfOutputConstraintAdapter: JsonAdapter<List<OutputConstraint>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OutputConstraint::class.java),
      emptySet(), "constraints")

  @Volatile
  private var constructorRef: Constructor<ImageOutput>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ImageOutput").append(')') }

  @Suppress("DUPLICATE_LABEL_IN_WHEN")
  public override fun fromJson(reader: JsonReader): ImageOutput? {
    var name: String? = null
    var includeExtra: Boolean? = null
    var includeExif: Boolean? = null
    var includeCaptureMethod: Boolean? = null
    var constraints: List<OutputConstraint>? = null

    // All bits start set; clearing bit 0 records that "name" was read, so after reading it mask0
    // is 0xFFFFFFFE, which is -2.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        // Only name clears a mask bit, and the flags and constraints stay null when their keys are
        // absent.
        1 -> includeExtra = nullableBooleanAdapter.fromJson(reader)
        2 -> includeExif = nullableBooleanAdapter.fromJson(reader)
        3 -> includeCaptureMethod = nullableBooleanAdapter.fromJson(reader)
        4 -> constraints = nullableListOfOutputConstraintAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals -2 only when name appeared, and then every read value goes straight to the
    // plain constructor.
    return if (mask0 == 0xfffffffe.toInt()) {
      ImageOutput(
          name = name,
          includeExtra = includeExtra,
          includeExif = includeExif,
          includeCaptureMethod = includeCaptureMethod,
          constraints = constraints
      )
    } else {
      // Otherwise bit 0 is still set, and the mask-and-marker constructor lets ImageOutput fill in
      // its default for name.
      val localConstructor: Constructor<ImageOutput> = this.constructorRef ?:
          ImageOutput::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          name,
          includeExtra,
          includeExif,
          includeCaptureMethod,
          constraints,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: ImageOutput?) {
    // A null value throws here; callers must wrap the adapter in nullSafe() to write JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("include_extra")
    nullableBooleanAdapter.toJson(writer, value.includeExtra)
    writer.name("include_exif")
    nullableBooleanAdapter.toJson(writer, value.includeExif)
    writer.name("include_capture_method")
    nullableBooleanAdapter.toJson(writer, value.includeCaptureMethod)
    writer.name("constraints")
    nullableListOfOutputConstraintAdapter.toJson(writer, value.constraints)
    writer.endObject()
  }
}
