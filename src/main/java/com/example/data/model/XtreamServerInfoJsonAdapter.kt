/*
 * Converts XtreamServerInfo to and from JSON with Moshi. fromJson matches each key against a fixed
 * options table and reads every value through one shared nullable String adapter. It records which
 * keys appeared in a bitmask. When all keys are present, it calls the primary constructor.
 * Otherwise it calls a reflective defaults constructor, which is cached in constructorRef. toJson
 * writes the same seven keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XtreamServerInfoJsonAdapter(moshi: Moshi) : JsonAdapter<XtreamServerInfo>() {
  /**
   * The position of each name here is the index that selectName returns, from 0 for url to 6 for
   * time_now. The when branches in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "port", "https_port", "server_protocol", "rtmp_port", "timezone", "time_now")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

  /**
   * The constructor is looked up on first need. Volatile makes the cached value visible across
   * threads. Concurrent first calls may each look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<XtreamServerInfo>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("XtreamServerInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): XtreamServerInfo {
    var url: String? = null
    var port: String? = null
    var httpsPort: String? = null
    var serverProtocol: String? = null
    var rtmpPort: String? = null
    var timezone: String? = null
    var timeNow: String? = null
    // All bits start set. Each key that is read clears the bit at its index. Example: only url and
    // port present gives bits 0 and 1 cleared, so 0xFFFFFFFC.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          port = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          httpsPort = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          serverProtocol = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          rtmpPort = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          timezone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          timeNow = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value means the low seven bits are all cleared, so every key was present, even if its
    // value was null.
    if (mask0 == 0xffffff80.toInt()) {
      return XtreamServerInfo(
        url = url,
        port = port,
        httpsPort = httpsPort,
        serverProtocol = serverProtocol,
        rtmpPort = rtmpPort,
        timezone = timezone,
        timeNow = timeNow
      )
    } else {
      // The constructor takes seven Strings, an int mask and a marker. Set bits in the mask tell
      // Kotlin which parameters to replace with their defaults.
      val localConstructor: Constructor<XtreamServerInfo> = this.constructorRef ?:
          XtreamServerInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          url,
          port,
          httpsPort,
          serverProtocol,
          rtmpPort,
          timezone,
          timeNow,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: XtreamServerInfo?) {
    if (value == null) {
      // Null is rejected outright. A nullable value must be written through nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("port")
    nullableStringAdapter.toJson(writer, value.port)
    writer.name("https_port")
    nullableStringAdapter.toJson(writer, value.httpsPort)
    writer.name("server_protocol")
    nullableStringAdapter.toJson(writer, value.serverProtocol)
    writer.name("rtmp_port")
    nullableStringAdapter.toJson(writer, value.rtmpPort)
    writer.name("timezone")
    nullableStringAdapter.toJson(writer, value.timezone)
    writer.name("time_now")
    nullableStringAdapter.toJson(writer, value.timeNow)
    writer.endObject()
  }
}
