/*
 * Shows a themed button with a label, an optional leading icon and a loading spinner, and puts it
 * into a loading state when clicked. bind sets text, icon, colors and a click listener from the
 * component. The private onClick clears the button, shows the spinner and runs the caller's
 * callback. When the callback returns false, onClick calls bind again with the same arguments to
 * restore the button, so bind is also the reset path. Returning true leaves the spinner showing.
 */
package app.form

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import app.verify.util.ThemeColors
import app.verify.util.IconUtils
import com.bratavia.berbixverify.datatypes.ButtonComponent
import com.bratavia.berbixverify.datatypes.ButtonStyle
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.R

internal class ButtonComponentView(context: Context) : FrameLayout(context) {
    val button: Button
    val loadingProgressBar: ProgressBar
    private fun onClick(buttonComponentView: ButtonComponentView, onClick: ((View) -> Boolean), buttonComponent:ButtonComponent, theme: V1Theme?, typeface: Typeface?, useAlternate: Boolean, view: View) {
        buttonComponentView.button.text = null
        buttonComponentView.button.setCompoundDrawables(null, null, null, null);
        // The button is pinned to its current drawn width and height so it keeps its size once its
        // text and icon are removed.
        buttonComponentView.button.layoutParams.width = buttonComponentView.button.width
        buttonComponentView.button.layoutParams.height = buttonComponentView.button.height
        buttonComponentView.loadingProgressBar.visibility = View.VISIBLE;
        // The callback runs inside the click listener with the spinner already visible. Its result
        // decides whether the loading state is undone here.
        val preventDefault = onClick(view)
        if(!preventDefault) {
            // Rebinding restores the label and icon and installs a fresh listener. The size pinned
            // above stays in the layout params.
            buttonComponentView.bind(buttonComponent, theme, typeface, useAlternate, onClick);
            buttonComponentView.loadingProgressBar.visibility = View.GONE;
        }
    }

    fun bind(buttonComponent: ButtonComponent, theme: V1Theme?, typeface: Typeface?, useAlternate: Boolean, onClick: ((View) -> Boolean)) {
        this.button.gravity = Gravity.CENTER
        this.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F)
        val padding = this.resources.getDimensionPixelSize(R.dimen.button_padding)
        this.button.setPadding(padding, padding, padding, padding)
        this.button.isAllCaps = false

        // One flag chooses both the alternate icon and the alternate label, so they always switch
        // together.
        val icon = if (useAlternate) buttonComponent.alternateIcon else buttonComponent.icon
        if (useAlternate) {
            this.button.text = buttonComponent.alternateLabel
        } else {
            this.button.text = buttonComponent.label
        }
        // The result may be null, which the ?. below allows. A null start drawable leaves the
        // button without an icon.
        val drawable = IconUtils.toVectorDrawable(this.resources, icon)

        val size = this.button.resources.getDimensionPixelSize(R.dimen.button_icon_size)
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first or the
        // icon would draw at zero size.
        drawable?.setBounds(0, 0, size, size);
        this.button.setCompoundDrawables(drawable, null, null, null);
        this.button.compoundDrawablePadding =
            this.resources.getDimensionPixelSize(R.dimen.button_icon_padding);

        // The listener captures this call's arguments, and onClick passes them back to bind for
        // the reset.
        this.button.setOnClickListener { v -> this.onClick(this, onClick, buttonComponent, theme, typeface,  useAlternate, v) };

        val buttonColorStateList: ColorStateList
        val backgroundColorStateList: ColorStateList

        when (buttonComponent.style) {
            ButtonStyle.PRIMARY -> {
                val contrastingColor = ThemeColors.contrastingTextColor(ThemeColors.primaryColor(theme, this.resources))
                buttonColorStateList = ColorStateList.valueOf(contrastingColor);
                backgroundColorStateList = ColorStateList.valueOf(ThemeColors.primaryColor(theme, this.resources))
                // indeterminateTintList needs API 21, so earlier versions keep the spinner's
                // default color. The spinner uses the same contrasting color as the text so that
                // it stays visible on the button fill.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    loadingProgressBar.indeterminateTintList = ColorStateList.valueOf(contrastingColor);
                }
            }
            ButtonStyle.SECONDARY -> {
                val contrastingColor = ThemeColors.contrastingTextColor(ThemeColors.secondaryColor(theme, this.resources))
                buttonColorStateList = ColorStateList.valueOf(contrastingColor)
                backgroundColorStateList = ColorStateList.valueOf(ThemeColors.secondaryColor(theme, this.resources))
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    loadingProgressBar.indeterminateTintList = ColorStateList.valueOf(contrastingColor);
                }
            }
            else -> {
                // Any style other than the two above gets exactly the PRIMARY colors.
                val contrastingColor = ThemeColors.contrastingTextColor(ThemeColors.primaryColor(theme, this.resources))
                buttonColorStateList = ColorStateList.valueOf(contrastingColor)
                backgroundColorStateList = ColorStateList.valueOf(ThemeColors.primaryColor(theme, this.resources))
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    loadingProgressBar.indeterminateTintList = ColorStateList.valueOf(contrastingColor);
                }
            }
        }
        this.button.typeface = typeface
        this.button.setTextColor(buttonColorStateList)
        // The icon shown is tinted only when it is present and its flag is explicitly false. A null
        // icon or a null flag leaves the icon's own colors.
        if(icon?.keepOriginalColor == false){
            TextViewCompat.setCompoundDrawableTintList(this.button, buttonColorStateList)
        }
        // The theme color is applied as a background tint, so the shape of the layout's background
        // drawable is kept.
        ViewCompat.setBackgroundTintList(this.button, backgroundColorStateList)
    }
    init {
        inflate(context, R.layout.button_component, this)
        this.button = findViewById(R.id.button)
        loadingProgressBar = findViewById(R.id.loading_progress_bar)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        layoutParams = params
    }
}
