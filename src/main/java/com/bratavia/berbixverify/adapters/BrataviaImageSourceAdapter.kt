/*
 * Converts between an image source string and an ImageSource: fromJson splits the string on
 * colons, and toJson returns ImageSource.toString.
 */
package com.bratavia.berbixverify.adapters

import com.bratavia.berbixverify.datatypes.ImageSource
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Class used when translating between Bratavia image source JSON String, and ImageSource
 */
class BrataviaImageSourceAdapter {

  @BrataviaImageSource
  @FromJson
  fun fromJson(sourceString: String?): ImageSource? {
    // A null input becomes an empty list and so returns null. For "a:b:c", only the first two
    // parts are used.
    val splitSource = sourceString?.split(":") ?: listOf()
    return if(splitSource.size > 1)
      ImageSource(
        splitSource[0],
        splitSource[1]
      )
    else
      null
  }

  @ToJson
  fun toJson(@BrataviaImageSource source: ImageSource?): String? {
    return source?.toString()
  }
}
