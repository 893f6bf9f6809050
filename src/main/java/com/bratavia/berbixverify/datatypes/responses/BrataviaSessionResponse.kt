package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data model for the JSON session response.
 */
@JsonClass(generateAdapter = true)
internal data class BrataviaSessionResponse(
        val token: String?,
        val directive: DirectiveResponse?,
        @Json(name = "session_type")
        val sessionType: SessionType?,
        val id: Long?,
        @Json(name = "v1_theme")
        val theme: V1Theme?
)
