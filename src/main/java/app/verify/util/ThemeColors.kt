/*
 * Resolves the UI colors from an optional V1Theme, falling back to a default color resource. Link
 * and breadcrumb colors fall back to the resolved primary color, so they follow a theme primary
 * before the resource default. contrastingTextColor picks black or white text from a background's
 * luminance.
 */
package app.verify.util

import android.content.res.Resources
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import com.bratavia.berbixverify.datatypes.V1Theme
import session.http.DefaultColorIds

abstract class ThemeColors {
    companion object {
        fun primaryColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.primary
                ?: ResourcesCompat.getColor(resources, DefaultColorIds.primary, null)
        }

        fun secondaryColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.secondary
                ?: ResourcesCompat.getColor(resources, DefaultColorIds.secondary, null)
        }

        fun linkColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.link
                ?: primaryColor(theme, resources)
        }

        fun breadcrumbColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.breadcrumb
                ?: primaryColor(theme, resources)
        }

        /**
         * Returns white or black as a contrasting color to the
         * specified one based on the luminance.
         */
        fun contrastingTextColor(backgroundColor: Int): Int {
            // Luminance runs from 0 to 1; pure yellow is about 0.93 and gets black text, while
            // pure blue is about 0.07 and gets white.
            return if (ColorUtils.calculateLuminance(backgroundColor) > 0.5) {
                Color.BLACK
            } else {
                Color.WHITE
            }
        }
    }
}
