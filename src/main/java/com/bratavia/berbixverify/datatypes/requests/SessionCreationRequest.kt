/*
 * Asks for a session using a client token, with mode "android" and direct true unless given.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SessionCreationRequest(
    @Json(name = "client_token")
    val clientToken: String?,
    val mode: String = "android",
    val direct: Boolean = true
)
