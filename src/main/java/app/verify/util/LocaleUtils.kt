package app.verify.util

import java.util.Locale

object LocaleUtils {
    /** The BCP 47 tag sent in Accept-Language, e.g. "en-US". */
    fun languageTag(locale: Locale): String = locale.toLanguageTag()
}
