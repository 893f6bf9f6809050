/*
 * Maps each session_type string in the JSON, such as shimmed-v0, to a constant through its @Json
 * name.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class SessionType {
  @Json(name = "shimmed-v0")
  SHIMMED_V0,
  @Json(name = "v0")
  V0,
  @Json(name = "unknown")
  UNKNOWN
}
