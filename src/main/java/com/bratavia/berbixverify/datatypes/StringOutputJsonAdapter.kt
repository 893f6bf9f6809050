/*
 * Reads and writes StringOutput as JSON under "name", "initial_value" and "constraints", with a
 * single String adapter serving both string fields. fromJson uses a bitmask to track whether
 * "name" was present, since it is the only parameter with a default. If it was present, the
 * primary constructor is called. If it was absent, the defaults-aware constructor is called
 * reflectively and kept in constructorRef for later calls.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util

class StringOutputJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StringOutput>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "initial_value", "constraints")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")
  private val nullableListOfOutputConstraintAdapter: JsonAdapter<List<OutputConstraint>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OutputConstraint::class.java), emptySet(),
      "constraints")
  /**
   * Volatile makes the cached constructor visible across threads. A race on first use only repeats
   * the lookup and stores the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<StringOutput>? = null

  override fun toString(): String {
    return buildString(34) {
      append("GeneratedJsonAdapter(").append("StringOutput").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): StringOutput {
    var name: String? = null
    var initialValue: String? = null
    var constraints: List<OutputConstraint>? = null
    // Starts as -1 with every bit set, and reading "name" clears bit 0. So {"name":null} yields
    // 0xfffffffe and builds directly, while an object without "name" keeps -1.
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
      return StringOutput(
          name = name,
          initialValue = initialValue,
          constraints = constraints
      )
    }
    val localConstructor: Constructor<StringOutput> = this.constructorRef ?:
        StringOutput::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Bit 0 still being set tells this constructor to apply name's default of null. The final null
    // argument fills the marker slot.
    return localConstructor.newInstance(
        name,
        initialValue,
        constraints,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, `value`: StringOutput?) {
    // Throws instead of writing a JSON null, so callers with nullable values must wrap the adapter
    // in nullSafe().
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
