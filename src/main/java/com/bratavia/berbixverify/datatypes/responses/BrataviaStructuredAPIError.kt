/*
 * An API error as a BrataviaAPIError, with a required int code and optional readable and error
 * strings.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class BrataviaStructuredAPIError(
        val code: Int,
        val readable: String?,
        val error: String?
) : BrataviaAPIError()
