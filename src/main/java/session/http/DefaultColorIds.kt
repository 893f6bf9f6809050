package session.http

import com.bratavia.berbixverify.R

/** Colour resources used when the theme gives none. */
object DefaultColorIds {
    val primary: Int = R.color.bratavia_default_primary
    val secondary: Int = R.color.bratavia_default_secondary
}
