/*
 * Converts LiveStreamItem to and from a JSON object with eleven keys. fromJson reads the keys in
 * any order and skips unknown ones. It tracks the optional keys it has seen in a bitmask, and it
 * requires name and stream_id, failing on a null value or a missing key for either. When every
 * optional key arrived it calls the plain constructor; otherwise it uses the Kotlin
 * default-arguments constructor, found by reflection once and cached, so that absent keys take the
 * class defaults. toJson writes every key in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LiveStreamItemJsonAdapter(moshi: Moshi) : JsonAdapter<LiveStreamItem>() {
  /**
   * The when branches in fromJson match on positions in this list, so index 3 must stay stream_id
   * and index 9 must stay tv_archive.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("num", "name", "stream_type",
      "stream_id", "stream_icon", "epg_channel_id", "added", "category_id", "custom_sid",
      "tv_archive", "direct_source")

  /**
   * num and tvArchive share this adapter, and the eight optional strings share
   * nullableStringAdapter. The non-null adapters serve only the required name and streamId.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "num")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "streamType")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "streamId")

  @Volatile
  private var constructorRef: Constructor<LiveStreamItem>? = null

  /**
   * The capacity of 36 is the exact length of "GeneratedJsonAdapter(LiveStreamItem)".
   */
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("LiveStreamItem").append(')')
  }

  public override fun fromJson(reader: JsonReader): LiveStreamItem {
    var num: Int? = null
    var name: String? = null
    var streamType: String? = null
    var streamId: Int? = null
    var streamIcon: String? = null
    var epgChannelId: String? = null
    var added: String? = null
    var categoryId: String? = null
    var customSid: String? = null
    var tvArchive: Int? = null
    var directSource: String? = null
    // Each optional key clears its own bit when read, where bit i is option index i. Bits 1 and 3
    // are never cleared, because name and streamId have no default to fall back on.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          num = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          // A JSON null for a required key fails at once with unexpectedNull. An absent key is
          // caught after the loop with missingProperty.
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        2 -> {
          streamType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          streamId = intAdapter.fromJson(reader)
          if (streamId == null) {
            throw Util.unexpectedNull("streamId", "stream_id", reader)
          }
        }
        4 -> {
          streamIcon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          epgChannelId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          added = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          categoryId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          customSid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          tvArchive = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          directSource = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading all nine optional keys clears bits 0, 2 and 4 to 10, which leaves 0xfffff80a, since
    // bits 1 and 3 and all bits above 10 stay set.
    if (mask0 == 0xfffff80a.toInt()) {
      // All parameters minimally used call straight-line initializer
      if (name == null) {
        throw Util.missingProperty("name", "name", reader)
      }
      if (streamId == null) {
        throw Util.missingProperty("streamId", "stream_id", reader)
      }
      return LiveStreamItem(
        num = num,
        name = name,
        streamType = streamType,
        streamId = streamId,
        streamIcon = streamIcon,
        epgChannelId = epgChannelId,
        added = added,
        categoryId = categoryId,
        customSid = customSid,
        tvArchive = tvArchive,
        directSource = directSource
      )
    }
    var localConstructor = constructorRef
    if (localConstructor == null) {
      // streamId is the primitive int in this signature, while num and tvArchive are boxed. The
      // int mask and the marker type follow the eleven fields.
      localConstructor = LiveStreamItem::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    // The required checks repeat here because this path is reached whenever any optional key was
    // absent.
    return if (name == null) {
      throw Util.missingProperty("name", "name", reader)
    } else if (streamId == null) {
      throw Util.missingProperty("streamId", "stream_id", reader)
    } else {
        // For JSON lacking stream_type and tv_archive, bits 2 and 9 stay set, so this call yields
        // streamType "live" and tvArchive 0.
        localConstructor.newInstance(
          num,
          name,
          streamType,
          streamId as Int,
          streamIcon,
          epgChannelId,
          added,
          categoryId,
          customSid,
          tvArchive,
          directSource,
          mask0,
          null
        )
    }
  }

  /**
   * Null fields are passed to the adapters as well, so whether they appear in the output depends
   * on the writer.
   */
  public override fun toJson(writer: JsonWriter, value_: LiveStreamItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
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
    writer.name("epg_channel_id")
    nullableStringAdapter.toJson(writer, value_.epgChannelId)
    writer.name("added")
    nullableStringAdapter.toJson(writer, value_.added)
    writer.name("category_id")
    nullableStringAdapter.toJson(writer, value_.categoryId)
    writer.name("custom_sid")
    nullableStringAdapter.toJson(writer, value_.customSid)
    writer.name("tv_archive")
    nullableIntAdapter.toJson(writer, value_.tvArchive)
    writer.name("direct_source")
    nullableStringAdapter.toJson(writer, value_.directSource)
    writer.endObject()
  }
}
