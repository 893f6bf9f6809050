/*
 * Reads and writes StringArrayOutput as JSON with the keys "name", "initial_value" and
 * "constraints", and one String adapter serves both string fields. fromJson records in a bitmask
 * whether "name" appeared, since only that parameter has a default. If it appeared, the primary
 * constructor is called directly. If not, the defaults-aware constructor is called through
 * reflection and cached in constructorRef.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class StringArrayOutputJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StringArrayOutput>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "initial_value", "constraints")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")
  private val nullableListOfOutputConstraintAdapter: JsonAdapter<List<OutputConstraint>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OutputConstraint::class.java), emptySet(),
      "constraints")
  /**
   * Volatile so that a constructor cached by one thread is seen by the others. Concurrent first
   * calls may each look it up and store an equivalent value.
   */
  @Volatile
  private var constructorRef: Constructor<StringArrayOutput>? = null

  override fun toString(): String {
    return buildString(39) {
      append("GeneratedJsonAdapter(").append("StringArrayOutput").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): StringArrayOutput {
    var name: String? = null
    var initialValue: String? = null
    var constraints: List<OutputConstraint>? = null
    // All bits start set, and clearing bit 0 records that "name" was read. For example,
    // {"name":"x"} leaves 0xfffffffe and takes the direct path, while {} keeps -1.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          name = this.nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> initialValue = this.nullableStringAdapter.fromJson(reader)
        2 -> constraints = this.nullableListOfOutputConstraintAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      return StringArrayOutput(
          name = name,
          initialValue = initialValue,
          constraints = constraints
      )
    }
    val localConstructor: Constructor<StringArrayOutput> = this.constructorRef ?:
        StringArrayOutput::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // While bit 0 is still set, the mask makes the constructor use name's default of null. The
    // trailing null fills the marker parameter.
    return localConstructor.newInstance(
        name,
        initialValue,
        constraints,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, `value`: StringArrayOutput?) {
    // Nullable values have to go through nullSafe(), because this method rejects null.
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    this.nullableStringAdapter.toJson(writer, `value`.name)
    writer.name("initial_value")
    this.nullableStringAdapter.toJson(writer, `value`.initialValue)
    writer.name("constraints")
    this.nullableListOfOutputConstraintAdapter.toJson(writer, `value`.constraints)
    writer.endObject()
  }
}
