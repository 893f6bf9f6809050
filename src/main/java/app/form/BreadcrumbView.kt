/*
 * Lays out a row of breadcrumb steps, one BreadcrumbItemView per item, and keeps the separator
 * images in their own container apart from the items. The constructor inflates the layout, finds
 * the two containers and sets this view's layout params. bind then appends items in order and uses
 * the first flag so that a separator goes before every item except the very first one this view
 * shows.
 */
package app.form

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import com.bratavia.berbixverify.datatypes.BreadcrumbComponent
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.R

internal class BreadcrumbView(context: Context) : FrameLayout(context) {
    private var itemContainer: LinearLayoutCompat?
    private var separatorContainer: LinearLayoutCompat?
    var first = false

    private fun addSeparator() {
        val view = ImageView(context)
        val size = resources.getDimensionPixelSize(R.dimen.breadcrumb_size)
        val margin = resources.getDimensionPixelSize(R.dimen.breadcrumb_item_margin)
        val separatorMargin = resources.getDimensionPixelSize(R.dimen.breadcrumb_separator_margin)
        // The width spans one badge plus its margin, minus a separator margin on each side. For
        // example, size 24, margin 16 and separator margin 4 give 24 + 16 − 8 = 32 px. With half
        // the badge size as padding on each side (12 px each), 8 px are left for the image.
        val params = LinearLayout.LayoutParams(size + margin - 2 * separatorMargin, ViewGroup.LayoutParams.WRAP_CONTENT)
        val paddingTB = 0
        val paddingLR = size / 2
        view.layoutParams = params
        view.setPadding(paddingLR, paddingTB, paddingLR, paddingTB)
        view.minimumHeight = resources.getDimensionPixelSize(R.dimen.breadcrumb_size)
        view.setImageDrawable(
            ResourcesCompat.getDrawable(
                this.resources,
                R.drawable.breadcrumb_separator,
                null
            )
        )
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // If the container was not found in the layout, the ?. call skips adding without any
        // error, and the same holds for items below.
        separatorContainer?.addView(view)
    }

    fun bind(component: BreadcrumbComponent, theme: V1Theme?, typeface: Typeface?){
        for (breadcrumbItem in component.items) {
            if (!first) {
              addSeparator()
            }
            val breadcrumbView = BreadcrumbItemView(context)
            breadcrumbView.bind(breadcrumbItem, theme, typeface)
            itemContainer?.addView(breadcrumbView)
            first = false
        }
    }

    init {
        inflate(context, R.layout.breadcrumb, this)
        itemContainer = findViewById(R.id.item_container)
        separatorContainer = findViewById(R.id.separator_container)
        // Weight and gravity take effect only when the parent is a LinearLayout. The width fills
        // the parent.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER_HORIZONTAL
        params.weight = 1.0f
        layoutParams = params
        first = true
    }
}
