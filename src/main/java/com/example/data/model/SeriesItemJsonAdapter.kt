/*
 * Converts SeriesItem to and from a JSON object, handing each property to a Moshi adapter for its
 * type that is looked up once at construction. Reading matches keys against a fixed options list,
 * fills one local per property and tracks in a bit mask which defaulted properties appeared. If
 * all of them appeared, the constructor is called directly; otherwise a Kotlin defaults
 * constructor is found once by reflection, cached, and passed the mask.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SeriesItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SeriesItem>() {
  /**
   * Each key's position here is the index selectName returns, the fromJson branch taken and the
   * mask bit cleared, so it must follow SeriesItem's parameter order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("num", "name", "series_id",
      "cover", "plot", "cast", "director", "genre", "releaseDate", "last_modified", "rating",
      "rating_5based", "backdrop_path", "youtube_trailer", "episode_run_time", "category_id")

  /**
   * The boxed Integer type lets a JSON null become a Kotlin null; the trailing name only labels
   * errors from the lookup.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "num")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "seriesId")

  /**
   * Shared by all eleven nullable String properties, not only cover.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cover")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "rating5Based")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "backdropPath")

  @Volatile
  private var constructorRef: Constructor<SeriesItem>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SeriesItem").append(')') }

  /**
   * Duplicate keys keep the last value, since each branch overwrites its local; unknown keys are
   * skipped.
   */
  public override fun fromJson(reader: JsonReader): SeriesItem {
    var num: Int? = null
    var name: String? = null
    var seriesId: Int? = null
    var cover: String? = null
    var plot: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    var lastModified: String? = null
    var rating: String? = null
    var rating5Based: Double? = null
    var backdropPath: List<String>? = null
    var youtubeTrailer: String? = null
    var episodeRunTime: String? = null
    var categoryId: String? = null
    // Bit i stands for parameter i; all bits start set, meaning not supplied, and reading a
    // defaulted key clears its bit even when the value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          num = nullableIntAdapter.fromJson(reader)
          // Clears bit 0 for num; bits 1 and 2 are never cleared because name and seriesId have no
          // defaults.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // A JSON null for a required property fails at once, naming both the Kotlin property and
        // the JSON key.
        1 -> name = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("name", "name", reader)
        2 -> seriesId = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("seriesId", "series_id", reader)
        3 -> {
          cover = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          plot = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          cast = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          director = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          genre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          lastModified = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          rating = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          rating5Based = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          backdropPath = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          youtubeTrailer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          episodeRunTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          categoryId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects or arrays included, keeping the
          // reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff0006 is the mask after all fourteen defaulted keys were read: bits 0 and 3 to 15 are
    // clear, while bits 1, 2 and 16 up are still set. An object missing only plot leaves bit 4
    // set, giving 0xffff0016, so the reflective branch runs.
    if (mask0 == 0xffff0006.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SeriesItem(
          num = num,
          name = name ?: throw Util.missingProperty("name", "name", reader),
          seriesId = seriesId ?: throw Util.missingProperty("seriesId", "series_id", reader),
          cover = cover,
          plot = plot,
          cast = cast,
          director = director,
          genre = genre,
          releaseDate = releaseDate,
          lastModified = lastModified,
          rating = rating,
          rating5Based = rating5Based,
          backdropPath = backdropPath,
          youtubeTrailer = youtubeTrailer,
          episodeRunTime = episodeRunTime,
          categoryId = categoryId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, passing the mask of unset parameters
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // The types must list SeriesItem's sixteen parameters in order, then the int mask and the
        // marker class, or getDeclaredConstructor throws NoSuchMethodException.
        localConstructor = SeriesItem::class.java.getDeclaredConstructor(Int::class.javaObjectType,
            String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Double::class.javaObjectType,
            List::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Required values are checked before the call, so a missing name or series_id throws
      // missingProperty; mask0 makes the constructor substitute defaults for unset parameters, and
      // the final null fills the marker slot.
      return localConstructor.newInstance(
          num,
          name ?: throw Util.missingProperty("name", "name", reader),
          seriesId ?: throw Util.missingProperty("seriesId", "series_id", reader),
          cover,
          plot,
          cast,
          director,
          genre,
          releaseDate,
          lastModified,
          rating,
          rating5Based,
          backdropPath,
          youtubeTrailer,
          episodeRunTime,
          categoryId,
          mask0,
          null
      )
    }
  }

  /**
   * Rejects a null SeriesItem but writes every property; null properties pass through the nullable
   * adapters, so whether their keys appear depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: SeriesItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("num")
    nullableIntAdapter.toJson(writer, value_.num)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("series_id")
    intAdapter.toJson(writer, value_.seriesId)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value_.cover)
    writer.name("plot")
    nullableStringAdapter.toJson(writer, value_.plot)
    writer.name("cast")
    nullableStringAdapter.toJson(writer, value_.cast)
    writer.name("director")
    nullableStringAdapter.toJson(writer, value_.director)
    writer.name("genre")
    nullableStringAdapter.toJson(writer, value_.genre)
    writer.name("releaseDate")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("last_modified")
    nullableStringAdapter.toJson(writer, value_.lastModified)
    writer.name("rating")
    nullableStringAdapter.toJson(writer, value_.rating)
    // rating_5based is written as a number, while rating above stays a string.
    writer.name("rating_5based")
    nullableDoubleAdapter.toJson(writer, value_.rating5Based)
    writer.name("backdrop_path")
    nullableListOfStringAdapter.toJson(writer, value_.backdropPath)
    writer.name("youtube_trailer")
    nullableStringAdapter.toJson(writer, value_.youtubeTrailer)
    writer.name("episode_run_time")
    nullableStringAdapter.toJson(writer, value_.episodeRunTime)
    writer.name("category_id")
    nullableStringAdapter.toJson(writer, value_.categoryId)
    writer.endObject()
  }
}
