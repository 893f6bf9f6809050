/*
 * Holds Android dimension resource ids, which a caller turns into pixels with
 * Resources.getDimensionPixelSize.
 */
package resources

import com.bratavia.berbixverify.R

/** The dimension resource of each IconSize. */
object IconSizes {
    val extraSmall: Int = R.dimen.icon_size_extra_small
    val small: Int = R.dimen.icon_size_small
    val medium: Int = R.dimen.icon_size_medium
    val large: Int = R.dimen.icon_size_large
    val ridiculouslyLarge: Int = R.dimen.icon_size_ridiculously_large
}
