/*
 * Converts VodStreamItem objects to and from JSON with Moshi. fromJson matches each name against
 * the options table, reads its value through one of five typed adapters, and records in a bit mask
 * which defaulted parameters appeared. Depending on that mask, it calls the primary constructor
 * directly or a defaults constructor found by reflection and cached for later calls. toJson writes
 * the same twelve names in table order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VodStreamItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VodStreamItem>() {
  /**
   * selectName returns a name's position in this table, and cases 0 to 11 in fromJson assume this
   * order, so reordering or inserting names shifts every branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("num", "name", "stream_type",
      "stream_id", "stream_icon", "rating", "rating_5based", "added", "category_id",
      "container_extension", "custom_sid", "direct_source")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "num")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "streamType")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "streamId")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "rating5Based")

  @Volatile
  private var constructorRef: Constructor<VodStreamItem>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("VodStreamItem").append(')') }

  override fun fromJson(reader: JsonReader): VodStreamItem = try {
    var num: Int? = null
    var name: String? = null
    var streamType: String? = null
    var streamId: Int? = null
    var streamIcon: String? = null
    var rating: String? = null
    var rating5Based: Double? = null
    var added: String? = null
    var categoryId: String? = null
    var containerExtension: String? = null
    var customSid: String? = null
    var directSource: String? = null
    // Each bit cleared marks a defaulted parameter that was present in the JSON.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Index -1 is a name not in options; skipping both the name and its value ignores extra
      // fields.
      when (reader.selectName(options)) {
        0 -> {
          num = nullableIntAdapter.fromJson(reader)
          // Bits follow parameter positions: num is bit 0 (value 1), stream_type is bit 2 (4), and
          // so on up to direct_source at bit 11 (2048); name and stream_id, at positions 1 and 3,
          // get no bit.
          mask = mask and (1.inv())
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          // A JSON null for a required property fails here and reports the reader's path.
          if (name == null) throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          streamType = nullableStringAdapter.fromJson(reader)
          mask = mask and (4.inv())
        }
        3 -> {
          streamId = intAdapter.fromJson(reader)
          if (streamId == null) throw Util.unexpectedNull("streamId", "stream_id", reader)
        }
        4 -> {
          streamIcon = nullableStringAdapter.fromJson(reader)
          mask = mask and (16.inv())
        }
        5 -> {
          rating = nullableStringAdapter.fromJson(reader)
          mask = mask and (32.inv())
        }
        6 -> {
          rating5Based = nullableDoubleAdapter.fromJson(reader)
          mask = mask and (64.inv())
        }
        7 -> {
          added = nullableStringAdapter.fromJson(reader)
          mask = mask and (128.inv())
        }
        8 -> {
          categoryId = nullableStringAdapter.fromJson(reader)
          mask = mask and (256.inv())
        }
        9 -> {
          containerExtension = nullableStringAdapter.fromJson(reader)
          mask = mask and (512.inv())
        }
        10 -> {
          customSid = nullableStringAdapter.fromJson(reader)
          mask = mask and (1024.inv())
        }
        11 -> {
          directSource = nullableStringAdapter.fromJson(reader)
          mask = mask and (2048.inv())
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4086 is -1 with all ten default bits cleared (1+4+16+...+2048 = 4085), so it matches only
    // when every defaulted field was present and no reflection is needed.
    if (mask == -4086) {
      // Required names that never appeared leave their variables null after the loop.
      if (name == null) throw Util.missingProperty("name", "name", reader)
      if (streamId == null) throw Util.missingProperty("streamId", "stream_id", reader)
      VodStreamItem(num, name, streamType, streamId, streamIcon, rating, rating5Based, added, categoryId, containerExtension, customSid, directSource)
    } else {
      // Example: JSON with only name and stream_id leaves mask at -1, so the defaults constructor
      // applies the declared defaults to all ten optional parameters.
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // The types mirror the primary constructor plus the int mask and marker of the Kotlin
        // defaults constructor; any mismatch makes the lookup throw NoSuchMethodException.
        localConstructor =
            VodStreamItem::class.java.getDeclaredConstructor(Integer::class.javaObjectType,
            String::class.java, String::class.java, Integer::class.javaPrimitiveType,
            String::class.java, String::class.java, java.lang.Double::class.javaObjectType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, Integer::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      if (name == null) throw Util.missingProperty("name", "name", reader)
      if (streamId == null) throw Util.missingProperty("streamId", "stream_id", reader)
      // A field sent as an explicit JSON null has its bit cleared, so null is passed instead of
      // the default; the trailing null fills the marker slot.
      localConstructor.newInstance(num, name, streamType, streamId, streamIcon, rating, rating5Based, added, categoryId, containerExtension, customSid, directSource, mask, null)
    }
  } catch (undeclared: Throwable) {
    throw undeclared
  }

  override fun toJson(writer: JsonWriter, value_: VodStreamItem?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    // Every name is written even when its value is null; whether those null entries appear depends
    // on the writer's serializeNulls setting.
    writer.name("num")
    nullableIntAdapter.toJson(writer, value_.num)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("stream_type")
    nullableStringAdapter.toJson(writer, value_.streamType)
    writer.name("stream_id")
    intAdapter.toJson(writer, value_.streamId)
    writer.name("stream_icon")
    nullableStringAdapter.toJson(writer, value_.streamIcon)
    writer.name("rating")
    nullableStringAdapter.toJson(writer, value_.rating)
    writer.name("rating_5based")
    nullableDoubleAdapter.toJson(writer, value_.rating5Based)
    writer.name("added")
    nullableStringAdapter.toJson(writer, value_.added)
    writer.name("category_id")
    nullableStringAdapter.toJson(writer, value_.categoryId)
    writer.name("container_extension")
    nullableStringAdapter.toJson(writer, value_.containerExtension)
    writer.name("custom_sid")
    nullableStringAdapter.toJson(writer, value_.customSid)
    writer.name("direct_source")
    nullableStringAdapter.toJson(writer, value_.directSource)
    writer.endObject()
  }
}
