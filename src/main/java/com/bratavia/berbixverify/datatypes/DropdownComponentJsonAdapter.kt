/*
 * Turns a JSON object into a DropdownComponent and back. While reading, mask0 tracks whether the
 * one defaulted parameter was present: it starts with every bit set, and reading multi clears bit
 * 2. If multi arrived, the public constructor is called directly. Otherwise the component is built
 * through Kotlin's defaults constructor, which is found by reflection once and cached; that
 * constructor sees the set bit and applies multi's default. items is required on both paths.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DropdownComponentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DropdownComponent>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "items", "multi", "label")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "name")

    private val listOfDropdownItemAdapter: JsonAdapter<List<DropdownItem>> =
        moshi.adapter<List<DropdownItem>>(Types.newParameterizedType(List::class.java,
            DropdownItem::class.java), emptySet(), "items")

    /**
     * Uses the primitive boolean type, so a JSON null for multi is rejected rather than read as
     * null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "multi")

    /**
     * Filled on first need; threads racing here may each look up the constructor and store it,
     * which only repeats the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DropdownComponent>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DropdownComponent").append(')')
    }

    override fun fromJson(reader: JsonReader): DropdownComponent {
        var mask0 = -1
        var name: String? = null
        var items: List<DropdownItem>? = null
        // Starts as false, but when multi is absent the defaults constructor still substitutes the
        // declared default because bit 2 of mask0 stays set.
        var multi: Boolean? = false
        var label: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                1 -> {
                    items = listOfDropdownItemAdapter.fromJson(reader)
                    // An explicit JSON null for items fails here, while a missing items key fails
                    // later through missingProperty.
                    if (items == null) {
                        throw Util.unexpectedNull("items", "items", reader)
                    }
                }
                2 -> {
                    multi = booleanAdapter.fromJson(reader)
                    if (multi == null) {
                        throw Util.unexpectedNull("multi", "multi", reader)
                    }
                    // 0xfffffffb has every bit set except the one with value 4, which stands for
                    // multi, the third constructor parameter.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    label = stringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"items": []} leaves mask0 at -1, so this test fails and the reflective path
        // runs with multi taking its default.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults are set
            return DropdownComponent(
                    name = name,
                    items = items ?: throw Util.missingProperty("items", "items", reader),
                    multi = multi!!,
                    label = label
                        )
        }
        // Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<DropdownComponent> =
            this.constructorRef ?:
                DropdownComponent::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, Boolean::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            name,
            items ?: throw Util.missingProperty("items", "items", reader),
            multi,
            label,
            mask0,
            /* DefaultConstructorMarker */ null)
    }

    override fun toJson(writer: JsonWriter, value: DropdownComponent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("items")
        listOfDropdownItemAdapter.toJson(writer, value.items)
        writer.name("multi")
        booleanAdapter.toJson(writer, value.multi)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.endObject()
    }
}
