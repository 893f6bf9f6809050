/*
 * Renders one step of a breadcrumb trail: a round counter badge with a label beside it, styled by
 * the step's state. The constructor inflates the layout and looks up the three child views, which
 * bind then fills in. bind picks one of three styles by state, builds a fresh oval
 * GradientDrawable of the breadcrumb size as the counter's background, and takes its colors from
 * ThemeColors and the neutral color resource.
 */
package app.form

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.verify.util.ThemeColors
import com.bratavia.berbixverify.datatypes.BreadcrumbItems
import com.bratavia.berbixverify.datatypes.BreadcrumbState
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.R

internal class BreadcrumbItemView(context: Context) : ConstraintLayout(context) {
    private var icon: ImageView
    private var counter: TextView
    private var label: TextView

    init {
        inflate(context, R.layout.breadcrumb_item, this)
        counter = findViewById(R.id.counter)
        icon = findViewById(R.id.icon)
        label = findViewById(R.id.label)
    }

    /**
     * Text and a bold typeface are set first, and the state branches below only change colors, the
     * icon and the badge. A null typeface with BOLD still gives a bold style of the default
     * family.
     */
    fun bind(breadcrumbItem: BreadcrumbItems, theme: V1Theme?, typeface: Typeface?) {
        label.text = breadcrumbItem.label
        counter.text = breadcrumbItem.counter
        label.setTypeface(typeface, Typeface.BOLD);
        counter.setTypeface(typeface, Typeface.BOLD);
        val size = resources.getDimensionPixelSize(R.dimen.breadcrumb_size)
        when (breadcrumbItem.state) {
            BreadcrumbState.ACTIVE -> {
                val contrastingColor = ThemeColors.contrastingTextColor(resources.getColor(R.color.neutral))
                counter.setTextColor(contrastingColor)
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.OVAL
                drawable.setSize(size, size)
                drawable.setColor(resources.getColor(R.color.neutral))
                // The active badge has a neutral fill and a thick ring in the breadcrumb color.
                // The ring width of 8 is in raw pixels, not scaled by density.
                val breadcrumbColor = ThemeColors.breadcrumbColor(theme, resources);
                drawable.setStroke(8, breadcrumbColor)
                // The label takes the breadcrumb color only when ThemeColors.contrastingTextColor
                // answers white for that color, and black otherwise.
                label.setTextColor(
                    ColorStateList.valueOf(
                        if (Color.WHITE == ThemeColors.contrastingTextColor(
                                breadcrumbColor
                            )
                        ) breadcrumbColor else Color.BLACK
                    )
                )
                counter.background = drawable
            }
            BreadcrumbState.DONE -> {
                val contrastingColor = ThemeColors.contrastingTextColor(
                    ThemeColors.breadcrumbColor(theme, resources)
                )
                // A finished step shows the icon instead of its number. The icon is tinted with
                // the contrasting color of the breadcrumb fill, and the counter text is cleared
                // below.
                icon.visibility = View.VISIBLE
                // imageTintList exists from API 21, so on older versions the icon keeps its own
                // colors.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    icon.imageTintList = ColorStateList.valueOf(contrastingColor)
                }
                counter.text = ""
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.OVAL;
                drawable.setSize(size, size)
                drawable.setColor(ThemeColors.breadcrumbColor(theme, resources))
                // The finished badge is filled with the breadcrumb color and gets a thin black
                // ring rather than a colored one.
                drawable.setStroke(4, Color.BLACK)
                label.setTextColor(ColorStateList.valueOf(Color.BLACK))
                counter.background = drawable
            }
            // INACTVE, and also a missing or other state
            else -> {
                val contrastingColor = ThemeColors.contrastingTextColor(resources.getColor(R.color.neutral))
                counter.setTextColor(contrastingColor)
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.OVAL
                drawable.setSize(size, size)
                drawable.setColor(resources.getColor(R.color.neutral))
                // Inactive and other states share the active badge's neutral fill and contrasting
                // counter text, but with a thin black ring and a black label.
                drawable.setStroke(4, Color.BLACK)
                label.setTextColor(ColorStateList.valueOf(Color.BLACK))
                counter.background = drawable
            }
        }
    }
}
