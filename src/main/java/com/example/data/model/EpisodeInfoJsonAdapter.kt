/*
 * Converts EpisodeInfo to and from a JSON object whose four keys each carry a nullable string.
 * fromJson records in a bitmask which keys it read, then builds the object either through the
 * plain constructor, when all four arrived, or through the Kotlin default-arguments constructor,
 * so that absent keys keep the class defaults. toJson always writes all four keys in a fixed
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EpisodeInfoJsonAdapter(moshi: Moshi) : JsonAdapter<EpisodeInfo>() {
  /**
   * The index of each name here is what selectName returns, so the when branches in fromJson
   * depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("duration", "plot",
      "releasedate", "movie_image")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "duration")

  @Volatile
  private var constructorRef: Constructor<EpisodeInfo>? = null

  /**
   * The capacity of 33 is the exact length of "GeneratedJsonAdapter(EpisodeInfo)".
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("EpisodeInfo").append(')')
  }

  public override fun fromJson(reader: JsonReader): EpisodeInfo {
    var duration: String? = null
    var plot: String? = null
    var releaseDate: String? = null
    var movieImage: String? = null
    // The mask starts with every bit set, and reading key i clears bit i even when the value is
    // JSON null. An explicit null therefore overrides a default, while a missing key keeps it.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          duration = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          plot = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          movieImage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reading all four keys clears bits 0 to 3, which leaves 0xfffffff0. If only plot arrived,
    // mask0 is 0xfffffffd, and the reflective path fills the other three from their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters minimally used call straight-line initializer
      return EpisodeInfo(
        duration = duration,
        plot = plot,
        releaseDate = releaseDate,
        movieImage = movieImage
      )
    }
    var localConstructor = constructorRef
    if (localConstructor == null) {
      // The constructor is found on first need and cached. Its signature is the four strings, then
      // the int mask, then the marker type.
      localConstructor = EpisodeInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    return localConstructor.newInstance(
          duration,
          plot,
          releaseDate,
          movieImage,
          mask0,
          null
        )
  }

  public override fun toJson(writer: JsonWriter, value_: EpisodeInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("duration")
    nullableStringAdapter.toJson(writer, value_.duration)
    writer.name("plot")
    nullableStringAdapter.toJson(writer, value_.plot)
    writer.name("releasedate")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("movie_image")
    nullableStringAdapter.toJson(writer, value_.movieImage)
    writer.endObject()
  }
}
