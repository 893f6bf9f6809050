package com.bratavia.berbixverify.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import dates.DateFormats
import java.util.Date

/**
 * Class used when translating between Bratavia Timestamp ID, and Java Time Objects.
 * Dates starting with the year 0001 are treated as no registered date.
 */
class BrataviaDateAdapter {
  @BrataviaDate
  @FromJson
  fun fromJson(dateString: String): Date? {
    // A timestamp starting with year 0001 marks an unset date and maps to null without being
    // parsed.
    return if(dateString.startsWith("0001")) {
      null
    } else {
      DateFormats.dateFormat().parse(dateString)
    }
  }

  @ToJson
  fun toJson(@BrataviaDate date: Date?): String? {
    // Writes the DateFormats format that fromJson reads.
    return date?.let { DateFormats.dateFormat().format(it) }
  }
}
