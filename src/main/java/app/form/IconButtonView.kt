/*
 * Shows a themed icon button with a text label under it and a spinner that replaces the icon while
 * a click is handled. bind loads the icon, colors the background and the icon per pressed state
 * from the theme, and sets the label and the click listener. The private onClick swaps the icon
 * for the spinner, runs the caller's callback, and swaps back only when that returns false.
 * Nothing is rebound after a click, so the colors set by bind stay in place.
 */
package app.form

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import app.verify.util.ThemeColors
import app.verify.util.IconUtils
import com.bratavia.berbixverify.datatypes.IconButtonComponent
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.R

internal class IconButtonView(context: Context) : LinearLayoutCompat(context) {
    val iconButtonIcon: AppCompatImageButton
    val iconButtonText: TextView
    val iconButtonLoadingProgressBar: ProgressBar

    private fun onClick(iconButtonView: IconButtonView, onClick: ((View) -> Boolean), view: View) {
        iconButtonView.iconButtonLoadingProgressBar.visibility = View.VISIBLE;
        iconButtonView.iconButtonIcon.visibility = View.GONE;
        // If the callback returns true, the spinner stays showing and the icon stays hidden until
        // something else resets them.
        val preventDefault = onClick(view)
        if(!preventDefault) {
            iconButtonView.iconButtonLoadingProgressBar.visibility = View.GONE;
            iconButtonView.iconButtonIcon.visibility = View.VISIBLE;
        }
    }

    fun bind(iconButtonComponent: IconButtonComponent, theme: V1Theme?, typeface: Typeface?, onClick: ((View) -> Boolean)) {
        this.iconButtonIcon.scaleType = ImageView.ScaleType.FIT_CENTER;
        this.iconButtonIcon.setImageDrawable(IconUtils.toVectorDrawable(iconButtonIcon.resources, iconButtonComponent.icon));

        // The order matters because a ColorStateList uses the first spec the view's state matches.
        // A pressed button therefore gets the primary color and an enabled, unpressed one the
        // secondary color, and each list below follows this pairing.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )
        ViewCompat.setBackgroundTintList(iconButtonIcon, ColorStateList(states, intArrayOf(
            ThemeColors.primaryColor(theme, resources),
            ThemeColors.secondaryColor(theme, resources)
        )));
        val background = iconButtonIcon.background
        if (background is GradientDrawable) {
            background.setStroke(resources.getDimensionPixelSize(R.dimen.icon_button_stroke_width), resources.getColor(
                R.color.stroke
            ))
            // GradientDrawable.setColor(ColorStateList) exists from API 21. The tint list set
            // above would recolor the whole background, stroke included, so here only the fill
            // gets the state colors. Before API 21 the tint stays.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Unset the tint on the background and color the background drawable directly.
                ViewCompat.setBackgroundTintList(iconButtonIcon, null);
                background.setColor(ColorStateList(states, intArrayOf(
                    ThemeColors.primaryColor(theme, resources),
                    ThemeColors.secondaryColor(theme, resources)
                )));
            }
        }
        // The icon color contrasts with the background of the same state: against primary when
        // pressed, otherwise against secondary. A null icon or a null flag leaves the icon
        // untinted.
        if(iconButtonComponent.icon?.keepOriginalColor == false){
            ImageViewCompat.setImageTintList(iconButtonIcon, ColorStateList(states, intArrayOf(
                ThemeColors.contrastingTextColor(ThemeColors.primaryColor(theme, resources)),
                ThemeColors.contrastingTextColor(ThemeColors.secondaryColor(theme, resources))
            )));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The spinner, which is shown in place of the icon, is colored primary.
            iconButtonLoadingProgressBar.indeterminateTintList = ColorStateList.valueOf(ThemeColors.primaryColor(theme, resources));
        }

        this.iconButtonText.text = iconButtonComponent.label
        this.iconButtonText.typeface = typeface

        // Only the icon reacts to clicks; the label and the surrounding layout do not.
        iconButtonIcon.setOnClickListener { v -> this.onClick(this, onClick, v) }
    }
    init {
        inflate(context, R.layout.icon_button, this)
        iconButtonIcon = findViewById(R.id.icon_button_icon)
        this.iconButtonText = findViewById(R.id.icon_button_text)
        this.iconButtonLoadingProgressBar = findViewById(R.id.loading_progress_bar)

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        // The view stacks its children vertically and centers them, while the params center the
        // view itself within a LinearLayout parent.
        gravity = Gravity.CENTER
        orientation = VERTICAL
        layoutParams = params
    }
}
