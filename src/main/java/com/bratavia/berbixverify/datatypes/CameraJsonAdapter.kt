/*
 * Reads and writes Camera as a JSON object with the keys direction and video_configuration,
 * handing each value to an adapter from the given Moshi. A bitmask tracks which defaulted
 * constructor arguments were absent. Camera is then built either directly or through its
 * reflective default-argument constructor.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CameraJsonAdapter(moshi: Moshi) : JsonAdapter<Camera>() {
  private val options: JsonReader.Options = JsonReader.Options.of("direction", "video_configuration")

  private val nullableCameraDirectionAdapter: JsonAdapter<CameraDirection?> =
      moshi.adapter(CameraDirection::class.java, emptySet(), "direction")

  private val videoConfigurationAdapter: JsonAdapter<VideoConfiguration> =
      moshi.adapter(VideoConfiguration::class.java, emptySet(), "videoConfiguration")

  /**
   * The constructor is looked up once by reflection and cached here; volatile makes a stored
   * constructor visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<Camera>? = null

  /**
   * The capacity 28 is the length of the fixed text built below.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Camera").append(')')
  }

  override fun fromJson(reader: JsonReader): Camera {
    var direction: CameraDirection? = null
    var videoConfiguration: VideoConfiguration? = null
    // All bits set means every parameter starts as missing. Bit 1 stands for videoConfiguration,
    // the one parameter with a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> direction = nullableCameraDirectionAdapter.fromJson(reader)
        1 -> {
          videoConfiguration = videoConfigurationAdapter.fromJson(reader)
          if (videoConfiguration == null) {
            throw Util.unexpectedNull("videoConfiguration", "video_configuration", reader)
          }
          // clear bit 1: video_configuration was given, no default needed
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // When only bit 1 is cleared, video_configuration was present and the primary constructor is
    // enough. For example, {"direction":"user"} leaves mask0 at -1 and takes the other branch.
    if (mask0 == 0xfffffffd.toInt()) {
      return Camera(
          direction = direction,
          videoConfiguration = videoConfiguration as VideoConfiguration
       )
    } else {
      // The extra int and marker parameters receive mask0 and null. A set bit 1 then makes Camera
      // fill videoConfiguration with its default.
      val localConstructor = constructorRef ?:
          Camera::class.java.getDeclaredConstructor(CameraDirection::class.java,
          VideoConfiguration::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
      return localConstructor.newInstance(
          direction,
          videoConfiguration,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Camera?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("direction")
    nullableCameraDirectionAdapter.toJson(writer, value_.direction)
    writer.name("video_configuration")
    videoConfigurationAdapter.toJson(writer, value_.videoConfiguration)
    writer.endObject()
  }
}
