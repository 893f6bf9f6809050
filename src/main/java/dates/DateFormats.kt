package dates

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateFormats {
    /**
     * The API's timestamps, e.g. "2024-05-01T10:30:00Z", read as UTC; anything after the seconds is
     * ignored. A new instance each call, since SimpleDateFormat is not thread-safe.
     */
    fun dateFormat(): DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
}
