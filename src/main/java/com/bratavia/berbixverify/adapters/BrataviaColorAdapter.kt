package com.bratavia.berbixverify.adapters

import android.graphics.Color
import android.util.Log
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Class used when translating between Bratavia Hex color code, and Android Ints.
 */
class BrataviaColorAdapter {
  @BrataviaColor
  @FromJson
  fun fromJson(rgb: String): Int? {

    // Convert #xxx to #xxxxxx, which is what Color.parseColor wants
    return try {
      // Only a four-character code is expanded, by doubling each digit: "#1a3" becomes "#11aa33".
      // Every other length passes through unchanged.
      val newCode = if (rgb.length == 4) "#" +
        rgb[1] +
        rgb[1] +
        rgb[2] +
        rgb[2] +
        rgb[3] +
        rgb[3] else
        rgb
      Color.parseColor(newCode)
    } catch (exception: Exception) {
      //Happens if the color is not a correct RGB hex
      Log.e("BrataviaColorAdapter", "Invalid Color Returned", exception)
      // A bad color becomes null, so one invalid field does not fail the whole parse.
      null
    }
  }

  @ToJson
  fun toJson(@BrataviaColor color: Int?): String? {
    // Pads to at least six lowercase hex digits; a value with alpha bits set prints all eight. A
    // null color stays null.
    return color?.let { String.format("#%06x", it) }
  }
}
