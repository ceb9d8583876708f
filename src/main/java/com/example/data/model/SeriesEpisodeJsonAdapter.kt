/*
 * Converts SeriesEpisode to and from a JSON object. fromJson requires id, episode_num and title,
 * and fails on a JSON null or a missing key for any of them. It treats container_extension and
 * info as optional and records in a bit mask which of those two appeared. That mask decides
 * between the primary constructor and a reflective defaults constructor that fills in the absent
 * ones. toJson writes all five keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeriesEpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<SeriesEpisode>() {
    /**
     * selectName returns indices 0 to 4, which correspond to these names in order and to the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "episode_num", "title",
            "container_extension", "info")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "episodeNum")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "containerExtension")

    private val nullableEpisodeInfoAdapter: JsonAdapter<EpisodeInfo?> =
        moshi.adapter(EpisodeInfo::class.java, emptySet(), "info")

    @Volatile
    private var constructorRef: Constructor<SeriesEpisode>? = null

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("SeriesEpisode").append(')') }

    override fun fromJson(reader: JsonReader): SeriesEpisode {
        var id: String? = null
        var episodeNum: Int? = null
        var title: String? = null
        var containerExtension: String? = null
        var info: EpisodeInfo? = null
        // Only bits 3 and 4 are used, matching the fourth and fifth constructor parameters, which
        // are the two with defaults. Required fields are tracked by null checks instead.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field fails at once with unexpectedNull. An absent
                // key is caught later by missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> episodeNum = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("episodeNum", "episode_num", reader)
                2 -> title = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> {
                    // An explicit JSON null still clears the bit, so the result holds null rather
                    // than "mp4". Only an absent key yields the "mp4" default.
                    containerExtension = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    info = nullableEpisodeInfoAdapter.fromJson(reader)
                    mask0 = mask0 and (16.inv())
                }
                -1 -> {
                    // Unrecognised keys are consumed and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe7 is -1 with bits 3 and 4 cleared, meaning both optional keys were present. For
        // example, with container_extension present and info missing, the mask is 0xfffffff7 and
        // the else branch runs.
        if (mask0 == 0xffffffe7.toInt()) {
            return SeriesEpisode(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                episodeNum = episodeNum ?: throw Util.missingProperty("episodeNum", "episode_num", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                containerExtension = containerExtension,
                info = info
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SeriesEpisode> =
                this.constructorRef ?: SeriesEpisode::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaPrimitiveType, String::class.java, String::class.java, EpisodeInfo::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
                        also { this.constructorRef = it }
            // Required values are checked before the call. The set bits of the mask make the
            // constructor use defaults for the matching parameters, and the trailing null fills
            // the marker parameter.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                episodeNum ?: throw Util.missingProperty("episodeNum", "episode_num", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                containerExtension,
                info,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SeriesEpisode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("episode_num")
        intAdapter.toJson(writer, value_.episodeNum)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("container_extension")
        nullableStringAdapter.toJson(writer, value_.containerExtension)
        writer.name("info")
        nullableEpisodeInfoAdapter.toJson(writer, value_.info)
        writer.endObject()
    }
}
