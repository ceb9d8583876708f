/*
 * Converts XtreamAuthResponse to and from JSON with Moshi, handing each of its two sections to the
 * adapter Moshi supplies for that type. fromJson records in a bit mask which sections appeared,
 * then builds the object directly or through a cached defaults constructor; toJson writes both
 * names.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XtreamAuthResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtreamAuthResponse>() {
  /**
   * Index 0 is user_info and index 1 is server_info, matching the cases in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_info", "server_info")

  private val nullableXtreamUserInfoAdapter: JsonAdapter<XtreamUserInfo?> =
      moshi.adapter(XtreamUserInfo::class.java, emptySet(), "userInfo")

  private val nullableXtreamServerInfoAdapter: JsonAdapter<XtreamServerInfo?> =
      moshi.adapter(XtreamServerInfo::class.java, emptySet(), "serverInfo")

  @Volatile
  private var constructorRef: Constructor<XtreamAuthResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("XtreamAuthResponse").append(')') }

  override fun fromJson(reader: JsonReader): XtreamAuthResponse = try {
    var userInfo: XtreamUserInfo? = null
    var serverInfo: XtreamServerInfo? = null
    // Each bit cleared marks a defaulted parameter that was present in the JSON.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          userInfo = nullableXtreamUserInfoAdapter.fromJson(reader)
          // user_info clears bit 0 (value 1) and server_info clears bit 1 (value 2).
          mask = mask and (1.inv())
        }
        1 -> {
          serverInfo = nullableXtreamServerInfoAdapter.fromJson(reader)
          mask = mask and (2.inv())
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 is -1 with both bits cleared, reached only when both sections were present; a response
    // with just user_info gives mask -3 and takes the reflective path, so serverInfo gets its
    // declared default.
    if (mask == -4) {
      XtreamAuthResponse(userInfo, serverInfo)
    } else {
      var localConstructor = constructorRef
      if (localConstructor == null) {
        localConstructor =
            XtreamAuthResponse::class.java.getDeclaredConstructor(XtreamUserInfo::class.java,
            XtreamServerInfo::class.java, Integer::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // The mask tells the constructor which of the two parameters to replace with defaults; the
      // final null fills the marker slot.
      localConstructor.newInstance(userInfo, serverInfo, mask, null)
    }
  } catch (undeclared: Throwable) {
    throw undeclared
  }

  override fun toJson(writer: JsonWriter, value_: XtreamAuthResponse?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("user_info")
    nullableXtreamUserInfoAdapter.toJson(writer, value_.userInfo)
    writer.name("server_info")
    nullableXtreamServerInfoAdapter.toJson(writer, value_.serverInfo)
    writer.endObject()
  }
}
