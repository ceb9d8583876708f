/*
 * Converts RemoteConfig to and from a JSON object with three optional string keys. fromJson
 * records in a bit mask which keys appeared. It then calls either the primary constructor or a
 * defaults constructor found by reflection, so absent keys keep the class's own default values.
 * toJson writes all three keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfig>() {
    /**
     * selectName returns an index into this list, so the order here must match the when branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("announcement_text", "match_schedule_image_url",
            "telegram_link")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "announcementText")

    /**
     * Cached on the first decode that has a missing key, so later decodes skip the reflective
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteConfig>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("RemoteConfig").append(')') }

    override fun fromJson(reader: JsonReader): RemoteConfig {
        var announcementText: String? = null
        var matchScheduleImageUrl: String? = null
        var telegramLink: String? = null
        // All bits start set. Reading key i clears bit i even when its value is JSON null, so a
        // bit that is still set means that key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    announcementText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    matchScheduleImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    telegramLink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with the low three bits cleared. If only announcement_text arrives, the
        // mask is 0xfffffffe and the else branch runs.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RemoteConfig(
                announcementText,
                matchScheduleImageUrl,
                telegramLink
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RemoteConfig> =
                this.constructorRef ?: RemoteConfig::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).
                        also { this.constructorRef = it }
            // The set bits of the mask tell this constructor which parameters take their defaults.
            // The trailing null only fills the marker parameter that selects this signature.
            return localConstructor.newInstance(
                announcementText,
                matchScheduleImageUrl,
                telegramLink,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RemoteConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("announcement_text")
        nullableStringAdapter.toJson(writer, value_.announcementText)
        writer.name("match_schedule_image_url")
        nullableStringAdapter.toJson(writer, value_.matchScheduleImageUrl)
        writer.name("telegram_link")
        nullableStringAdapter.toJson(writer, value_.telegramLink)
        writer.endObject()
    }
}
