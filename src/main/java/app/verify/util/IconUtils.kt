/*
 * Builds a VectorDrawableCompat from an icon's drawable resource; it returns null when the icon or
 * its drawable is missing, and logs an error only when an icon is present without a drawable.
 */
package app.verify.util

import android.content.res.Resources
import android.util.Log
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bratavia.berbixverify.datatypes.Icon

abstract class IconUtils {
    companion object {
        fun toVectorDrawable(resources: Resources, icon: Icon?): VectorDrawableCompat? {
            return if (icon?.drawable != null) {
                VectorDrawableCompat.create(resources, icon.drawable, null)
            } else {
                if (icon != null) {
                    Log.e("IconUtil", "UNKNOWN DRAWABLE ${icon}")
                }
                null
            }
        }
    }
}
