/*
 * Reads and writes CategoryItem JSON with Moshi. fromJson walks the object keys and matches each
 * one by index against options. It hands values to a string adapter or a nullable Int adapter and
 * records in a bit mask which defaulted parameters were seen. When parent_id appeared, it calls
 * the plain constructor directly. Otherwise it looks up the defaults-aware constructor by
 * reflection once and caches it in a volatile field. toJson writes all three keys in a fixed
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CategoryItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CategoryItem>() {
    /**
     * Key order here sets the indices selectName returns: 0 is category_id, 1 is category_name and
     * 2 is parent_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("category_id",
        "category_name", "parent_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "categoryId")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "parentId")

    /**
     * Volatile so that a constructor looked up on one thread is visible to other threads. A race
     * only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CategoryItem>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("CategoryItem").append(')')
    }

    override fun fromJson(reader: JsonReader): CategoryItem {
        var categoryId: String? = null
        var categoryName: String? = null
        var parentId: Int? = null
        // A set bit i means parameter i still needs its default. The mask starts as all ones.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // category_id
                    categoryId = stringAdapter.fromJson(reader)
                    if (categoryId == null) {
                        throw Util.unexpectedNull("categoryId", "category_id", reader)
                    }
                }
                1 -> {
                    // category_name
                    categoryName = stringAdapter.fromJson(reader)
                    if (categoryName == null) {
                        throw Util.unexpectedNull("categoryName", "category_name", reader)
                    }
                }
                2 -> {
                    // parent_id
                    parentId = nullableIntAdapter.fromJson(reader)
                    // Clears bit 2 (parent_id), so -1 becomes 0xFFFFFFFB. This happens even when
                    // the JSON value was null.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when parent_id was read, so every argument is known and the plain constructor
        // can be used.
        return if (mask0 == 0xFFFFFFFB.toInt()) {
            @Suppress("UNCHECKED_CAST")
            CategoryItem(
                categoryId = categoryId ?: throw Util.missingProperty("categoryId", "category_id",
                    reader),
                categoryName = categoryName ?: throw Util.missingProperty("categoryName",
                    "category_name", reader),
                parentId = parentId
            )
        } else {
            // The extra Int receives the mask and the trailing null fills the marker parameter.
            // With bit 2 still set, parentId takes its default of 0.
            val localConstructor: Constructor<CategoryItem> = this.constructorRef ?:
                CategoryItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                categoryId ?: throw Util.missingProperty("categoryId", "category_id", reader),
                categoryName ?: throw Util.missingProperty("categoryName", "category_name", reader),
                parentId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CategoryItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category_id")
        stringAdapter.toJson(writer, value_.categoryId)
        writer.name("category_name")
        stringAdapter.toJson(writer, value_.categoryName)
        writer.name("parent_id")
        nullableIntAdapter.toJson(writer, value_.parentId)
        writer.endObject()
    }
}
