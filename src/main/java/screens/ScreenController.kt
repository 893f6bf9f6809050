/*
 * Turns a directive's screen into Android views and sends what the user enters on with the
 * screen's actions. onScreen stores the screen, the captured photos and the response, and render
 * rebuilds the whole view tree from them. Each component passes through a type dispatch to a
 * builder. Input builders register a reader under their output name, and the three input maps are
 * cleared on every render, so only the screen on display counts. Buttons, icon buttons and
 * markdown links end in perform or performLink, which read every reader through collect. A submit
 * is first checked against the outputs' constraints by the companion's check.
 */
package screens

import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.widget.CompoundButtonCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import app.form.BreadcrumbView
import app.form.ButtonComponentView
import app.form.IconButtonView
import app.form.MultiChoiceSpinner
import app.form.TextFieldView
import app.verify.util.IconUtils
import app.verify.util.MarkdownUtils
import app.verify.util.ThemeColors
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.adapters.BrataviaActionAdapter
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.AlertComponent
import com.bratavia.berbixverify.datatypes.AlertStyle
import com.bratavia.berbixverify.datatypes.Alignment
import com.bratavia.berbixverify.datatypes.BreadcrumbComponent
import com.bratavia.berbixverify.datatypes.ButtonComponent
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.Component
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.DropdownComponent
import com.bratavia.berbixverify.datatypes.Icon
import com.bratavia.berbixverify.datatypes.IconButtonComponent
import com.bratavia.berbixverify.datatypes.IconComponent
import com.bratavia.berbixverify.datatypes.IconSize
import com.bratavia.berbixverify.datatypes.ImageComponent
import com.bratavia.berbixverify.datatypes.ImageSource
import com.bratavia.berbixverify.datatypes.OptionalAlertcomponent
import com.bratavia.berbixverify.datatypes.Output
import com.bratavia.berbixverify.datatypes.OutputConstraint
import com.bratavia.berbixverify.datatypes.RadioButtonComponent
import com.bratavia.berbixverify.datatypes.RowComponent
import com.bratavia.berbixverify.datatypes.Screen
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.datatypes.SpacerComponent
import com.bratavia.berbixverify.datatypes.SpacerStyle
import com.bratavia.berbixverify.datatypes.StringArrayOutput
import com.bratavia.berbixverify.datatypes.StringOutput
import com.bratavia.berbixverify.datatypes.TextComponent
import com.bratavia.berbixverify.datatypes.TextFieldComponent
import com.bratavia.berbixverify.datatypes.TextStyle
import verify.ActionHandler
import verify.V1Manager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Puts a directive's screen on the display: every component rendered in a scrolling column, the
 * values the user enters collected under their outputs' names and handed on with the actions the
 * screen performs.
 */
class ScreenController(
    private val activity: BrataviaActivity,
    private val actionHandler: ActionHandler,
    private val v1Manager: V1Manager
) {
    /**
     * These hold the last onScreen arguments so onResume can rebuild the same screen; photos also
     * choose image sources and alternate button targets.
     */
    private var screen: Screen? = null
    private var photos: CapturedPhotos? = null
    private var response: DirectiveResponse? = null

    /** The current screen's inputs: output name to the value it holds now. */
    private val values = LinkedHashMap<String, () -> Any?>()
    /**
     * Text fields kept by output name so that a failed submit can make them show their own invalid
     * state.
     */
    private val textFields = LinkedHashMap<String, TextFieldView>()
    /**
     * Radio buttons by output name; each list holds every button sharing that name, wherever it
     * stands on the screen.
     */
    private val radioGroups = LinkedHashMap<String, MutableList<AppCompatRadioButton>>()

    /**
     * All three values are replaced, nulls included; a null screen makes render return early, so
     * nothing new is shown.
     */
    fun onScreen(screen: Screen?, photos: CapturedPhotos?, response: DirectiveResponse?) {
        this.screen = screen
        this.photos = photos
        this.response = response
        render()
    }

    /** Shows the current screen again, e.g. after the camera or the gallery came back empty. */
    fun onResume() {
        render()
    }

    private fun render() {
        // Without a screen there is nothing to draw and the input maps are left as they were.
        val screen = screen ?: return
        // With a screen on display, Back leaves the flow instead of replaying this screen.
        v1Manager.pendingAction = null
        // The readers still point at the previous screen's views; without clearing, collect would
        // send stale values and radio groups would keep old buttons.
        values.clear()
        textFields.clear()
        radioGroups.clear()
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        // With no padding given, 16dp is used; on a density-2 display that is 32 px on every side.
        val padding = dp(screen.padding?.dpValue ?: 16f)
        column.setPadding(padding, padding, padding, padding)
        // Components whose builder returns null, such as unknown types or an image with neither a
        // photo nor an icon fallback, take no space.
        screen.components.forEach { component -> render(component)?.let { column.addView(it) } }
        val scroll = ScrollView(activity)
        scroll.addView(column, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A new fragment wraps the freshly built scroll view on every render.
        activity.showFragment(ScreenFragment(scroll), ScreenFragment.TAG)
    }

    /**
     * Nested rows and alerts also come through here, so an unknown component type is dropped at
     * any depth.
     */
    private fun render(component: Component): View? = when (component) {
        is TextComponent -> text(component)
        is IconComponent -> icon(component)
        is ImageComponent -> image(component)
        is RowComponent -> row(component)
        is SpacerComponent -> spacer(component)
        is AlertComponent -> alert(component.components, component.style, component.alignment)
        is OptionalAlertcomponent -> optionalAlert(component)
        is BreadcrumbComponent -> BreadcrumbView(activity).apply { bind(component, theme, bodyTypeface) }
        is ButtonComponent -> button(component)
        is IconButtonComponent -> iconButton(component)
        is TextFieldComponent -> textField(component)
        is RadioButtonComponent -> radioButton(component)
        is DropdownComponent -> dropdown(component)
        else -> null
    }

    /**
     * These getters read the manager on each call, so a changed theme or typeface shows on the
     * next render.
     */
    private val theme get() = v1Manager.theme
    private val bodyTypeface: Typeface? get() = v1Manager.bodyTypeface
    private val titleTypeface: Typeface? get() = v1Manager.titleTypeface
    /**
     * This is empty without a response or directive; check then finds no output and accepts any
     * value.
     */
    private val outputs: List<Output> get() = response?.directive?.outputs ?: emptyList()

    private fun text(component: TextComponent): View {
        val view = TextView(activity)
        val raw = component.text ?: ""
        // If linkifying yields null, the raw text is shown without links.
        view.text = MarkdownUtils.linkifyMarkdown(raw, ::performLink) ?: raw
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setLinkTextColor(ThemeColors.linkColor(theme, activity.resources))
        view.setTextColor(Color.BLACK)
        view.gravity = gravityOf(component.alignment)
        // Unknown or null styles fall back to 16sp body text at normal weight; TITLE alone uses
        // the title typeface.
        val (size, typeface, weight) = when (component.style) {
            TextStyle.TITLE -> Triple(24f, titleTypeface, Typeface.BOLD)
            TextStyle.BOLD -> Triple(16f, bodyTypeface, Typeface.BOLD)
            TextStyle.SUBTLE -> Triple(14f, bodyTypeface, Typeface.NORMAL)
            TextStyle.MINIMAL -> Triple(12f, bodyTypeface, Typeface.NORMAL)
            else -> Triple(16f, bodyTypeface, Typeface.NORMAL)
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        view.setTypeface(typeface, weight)
        // This runs after the black text colour is set, so subtle, minimal and contrast styles
        // override it.
        when (component.style) {
            TextStyle.SUBTLE, TextStyle.MINIMAL -> view.setTextColor(Color.DKGRAY)
            TextStyle.CONTRAST -> {
                // Contrast text sits on the theme's primary colour, with a text colour chosen
                // against that background.
                val primary = ThemeColors.primaryColor(theme, activity.resources)
                view.setBackgroundColor(primary)
                view.setTextColor(ThemeColors.contrastingTextColor(primary))
                view.setPadding(dp(8f), dp(8f), dp(8f), dp(8f))
            }
            else -> {}
        }
        view.layoutParams = matchWidth(dp(4f))
        return view
    }

    /** A markdown link's target is an action string, performed like a header link. */
    private fun performLink(actionString: String): Boolean {
        // The link's action string is parsed and dispatched with the screen's values as they stand
        // now; no submit check is run.
        actionHandler.dispatch(BrataviaActionAdapter().fromJson(actionString), true, collect())
        // The link is reported handled whatever the dispatch does.
        return true
    }

    private fun icon(component: IconComponent): View {
        val view = ImageView(activity)
        view.setImageDrawable(IconUtils.toVectorDrawable(activity.resources, component.icon))
        component.color?.let { ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(it)) }
        // Without a size, MEDIUM is used; its dimension resource is converted to pixels for this
        // display.
        val size = activity.resources.getDimensionPixelSize((component.size ?: IconSize.MEDIUM).iconsize)
        view.layoutParams = LinearLayout.LayoutParams(size, size).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setMargins(0, dp(4f), 0, dp(4f))
        }
        return view
    }

    private fun image(component: ImageComponent): View? {
        val view = ImageView(activity)
        view.adjustViewBounds = true
        component.maxHeight?.let { view.maxHeight = dp(it.toFloat()) }
        // A captured photo is matched by its file name against the source's name; the first match
        // wins.
        val photo = photos?.photoList?.firstOrNull { it.photoFileName == component.source?.name }
        if (photo != null) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
            // empty.
            view.setImageBitmap(BitmapFactory.decodeByteArray(photo.photoByteArray, 0, photo.photoByteArray.size))
        } else {
            // With no matching photo and no icon fallback, the image is left off the screen.
            val fallback = iconOf(component.fallback) ?: return null
            view.setImageDrawable(IconUtils.toVectorDrawable(activity.resources, fallback))
            val size = activity.resources.getDimensionPixelSize(R.dimen.icon_size_medium)
            view.layoutParams = LinearLayout.LayoutParams(size, size).apply { gravity = Gravity.CENTER_HORIZONTAL }
            return view
        }
        view.layoutParams = matchWidth(dp(4f))
        return view
    }

    /** An "icon:name" source is one of the bundled icons. */
    private fun iconOf(source: ImageSource?): Icon? =
        if (source?.type == "icon") Icon.values().firstOrNull { it.name.equals(source.name, true) } else null

    private fun row(component: RowComponent): View {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        component.components.forEach { child ->
            render(child)?.let {
                // A zero width with weight 1 gives each child an equal share; three children each
                // get a third of the row.
                row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        row.layoutParams = matchWidth(dp(4f))
        return row
    }

    private fun spacer(component: SpacerComponent): View {
        val view = View(activity)
        val height = dp(component.padding?.dpValue ?: 16f)
        if (component.style == SpacerStyle.PLAIN) {
            // A plain spacer shows a divider line in the middle of its space.
            view.setBackgroundColor(Color.LTGRAY)
            // With no padding, height is 16dp, so the margins are 8dp each side around a 1dp line,
            // centred in about 17dp.
            view.layoutParams = matchWidth(height / 2).apply { this.height = dp(1f) }
        } else {
            // Any other style is blank space of the full height, with no line.
            view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
        return view
    }

    private fun alert(components: List<Component>?, style: AlertStyle?, alignment: Alignment?): LinearLayout {
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = gravityOf(alignment)
        // Unknown or null styles get the neutral grey.
        box.setBackgroundColor(
            when (style) {
                AlertStyle.SUCCESS -> Color.rgb(0xDF, 0xF5, 0xE1)
                AlertStyle.DANGER -> Color.rgb(0xFD, 0xE0, 0xE0)
                else -> Color.rgb(0xEE, 0xEE, 0xEE)
            }
        )
        box.setPadding(dp(12f), dp(12f), dp(12f), dp(12f))
        // Children use the same dispatch, so alerts can hold inputs, rows or further alerts.
        components?.forEach { child -> render(child)?.let { box.addView(it) } }
        box.layoutParams = matchWidth(dp(8f))
        return box
    }

    /** An alert the user may close. */
    private fun optionalAlert(component: OptionalAlertcomponent): View {
        val box = alert(component.components, component.style, component.alignment)
        val close = TextView(activity)
        close.text = "\u2715"
        close.gravity = Gravity.END
        close.setTextColor(Color.DKGRAY)
        // Closing only hides the box; inputs inside it stay registered and are still collected and
        // checked.
        close.setOnClickListener { box.visibility = View.GONE }
        // Index 0 puts the close mark above the alert's own content.
        box.addView(close, 0, matchWidth(0))
        return box
    }

    private fun button(component: ButtonComponent): View {
        val view = ButtonComponentView(activity)
        // After a capture on this screen, the button offers its alternate (e.g. "Retake").
        val useAlternate = component.alternateTarget != null && photos?.photoList?.isNotEmpty() == true
        val target = if (useAlternate) component.alternateTarget else component.target
        view.bind(component, theme, titleTypeface, useAlternate) { perform(target) }
        view.layoutParams = matchWidth(dp(8f))
        return view
    }

    private fun iconButton(component: IconButtonComponent): View {
        val view = IconButtonView(activity)
        view.bind(component, theme, bodyTypeface) {
            // A named icon button adds name to value, or to an empty string when value is null.
            // Since the extra map is put after collect, it overrides an input of the same name.
            perform(component.target, component.name?.let { name -> mapOf(name to (component.value ?: "")) } ?: emptyMap())
        }
        return view
    }

    private fun textField(component: TextFieldComponent): View {
        val view = TextFieldView(activity)
        val name = component.name
        val output = outputs.firstOrNull { it.name == name }
        // The field validates with the same check used on submit; with no matching output it
        // accepts anything.
        view.bind(component, theme, bodyTypeface, output) { check(output, view.getTextFieldValue()) }
        if (name != null) {
            // An unnamed field is shown but adds nothing to collect or to the submit check.
            values[name] = { view.getTextFieldValue() }
            textFields[name] = view
        }
        view.layoutParams = matchWidth(dp(4f))
        return view
    }

    private fun radioButton(component: RadioButtonComponent): View {
        val view = AppCompatRadioButton(activity)
        view.text = component.label
        view.typeface = bodyTypeface
        CompoundButtonCompat.setButtonTintList(view, ColorStateList.valueOf(ThemeColors.primaryColor(theme, activity.resources)))
        // A button without a name is shown but joins no group and gives no value.
        val name = component.name ?: return view
        val group = radioGroups.getOrPut(name) { mutableListOf() }
        group.add(view)
        // The tag carries the value that the group's reader returns for the checked button.
        view.tag = component.value
        // Buttons of one name form a group wherever they stand on the screen.
        view.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) group.filter { it !== button }.forEach { it.isChecked = false }
        }
        // Every button of a group stores the same reader over the shared list; it gives the first
        // checked button's value, or null when none is checked.
        values[name] = { group.firstOrNull { it.isChecked }?.tag as String? }
        return view
    }

    private fun dropdown(component: DropdownComponent): View {
        val box = LinearLayout(activity)
        box.orientation = LinearLayout.VERTICAL
        component.label?.let { label ->
            box.addView(TextView(activity).apply {
                text = label
                setTypeface(bodyTypeface, Typeface.BOLD)
                setTextColor(Color.BLACK)
            })
        }
        // An item's label falls back to its value, then to an empty string.
        val labels = component.items.map { it.label ?: it.value ?: "" }
        val name = component.name
        if (component.multi) {
            val spinner = MultiChoiceSpinner(activity, Spinner.MODE_DIALOG)
            // Selection changes are not watched; the chosen indices are read only when values are
            // collected.
            spinner.setItems(labels, component.label) { }
            box.addView(spinner)
            // Sorting keeps values in item order whatever order they were picked in; items without
            // a value are dropped. No selection gives an empty list, which is collected but counts
            // as empty for NOT_EMPTY.
            if (name != null) values[name] = { spinner.selected.sorted().mapNotNull { component.items[it].value } }
        } else {
            val spinner = AppCompatSpinner(activity)
            spinner.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, labels)
            box.addView(spinner)
            // getOrNull turns an invalid position, such as with no items, into null instead of
            // throwing, so the output is left out.
            if (name != null) values[name] = { component.items.getOrNull(spinner.selectedItemPosition)?.value }
        }
        box.layoutParams = matchWidth(dp(4f))
        return box
    }

    /** The screen's values, under their outputs' names; inputs left unset are left out. */
    private fun collect(): MutableMap<String, Any> {
        val params = LinkedHashMap<String, Any>()
        // A reader returning null adds no key, so NOT_EMPTY later sees the value as missing.
        values.forEach { (name, value) -> value()?.let { params[name] = it } }
        return params
    }

    /**
     * Performs [target] with the screen's values. A submit first checks them against their outputs'
     * constraints: when one fails nothing is sent, the fields show it and the directive's message
     * is shown. True while the action goes on (the button keeps its spinner).
     */
    private fun perform(target: Action?, extra: Map<String, Any> = emptyMap()): Boolean {
        val params = collect()
        // Extras go in after the collected values, so on a shared key the extra wins.
        params.putAll(extra)
        if (target?.actionType == ActionType.SUBMIT) {
            // Only names with a registered reader are checked. An overriding extra is what gets
            // checked, since the value comes from params.
            val failing = values.keys.filter { name -> !check(outputs.firstOrNull { it.name == name }, params[name]) }
            if (failing.isNotEmpty()) {
                failing.forEach { name ->
                    // Setting the same text runs the field's own validation, which shows it invalid.
                    textFields[name]?.findViewById<EditText>(R.id.text_field)?.let { it.text = it.text }
                }
                // The directive's own message is preferred; the generic error string is used when
                // it is absent.
                val message = response?.directive?.messages?.constraintsNotMet
                    ?: activity.getString(R.string.bratavia_generic_error)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                // Nothing is dispatched, and false tells the button the action did not go on.
                return false
            }
        }
        // Capture and file picking navigate with this screen as the way back, or none if the
        // screen is unnamed. Every other target, null included, goes to dispatch.
        if (target?.actionType == ActionType.CAPTURE || target?.actionType == ActionType.PICK_FILE) {
            // Back from the camera comes back to this screen.
            actionHandler.onNavigate(target, screen?.name?.let { ScreenAction(it) }, true, params)
        } else {
            actionHandler.dispatch(target, true, params)
        }
        return true
    }

    private fun gravityOf(alignment: Alignment?): Int = when (alignment) {
        // LEFT, null and any other alignment start-align.
        Alignment.CENTER -> Gravity.CENTER_HORIZONTAL
        Alignment.RIGHT -> Gravity.END
        else -> Gravity.START
    }

    /**
     * Full width and wrapped height, with equal top and bottom margins and no side margins.
     */
    private fun matchWidth(verticalMargin: Int) =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, verticalMargin, 0, verticalMargin)
        }

    /**
     * toInt truncates: 4dp at density 1.5 is 6 px, but at density 2.625 it is 10.5, which gives
     * 10.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.resources.displayMetrics).toInt()

    companion object {
        /** Whether [value] meets every constraint of [output]; an output without any accepts all. */
        fun check(output: Output?, value: Any?): Boolean {
            // Only string and string-array outputs carry constraints; a missing output, another
            // type or null constraints accept any value.
            val constraints = when (output) {
                is StringOutput -> output.constraints
                is StringArrayOutput -> output.constraints
                else -> null
            } ?: return true
            // text is null for non-strings, so a non-empty list fails every date constraint.
            val text = value as? String
            // Null, blank strings and empty lists count as empty; any other type counts as filled.
            val empty = when (value) {
                null -> true
                is String -> value.isBlank()
                is List<*> -> value.isEmpty()
                else -> false
            }
            // An empty constraint list passes, and an unknown constraint never fails.
            return constraints.all { constraint ->
                when (constraint) {
                    OutputConstraint.NOT_EMPTY -> !empty
                    // Date constraints judge a date that is given; NOT_EMPTY decides whether one must be.
                    OutputConstraint.FORMATTED_DATE -> empty || parseDate(text) != null
                    // "1850-03-01" parses, but its year falls outside 1900 to 2100 and fails;
                    // "2024-02-30" fails parsing since leniency is off.
                    OutputConstraint.SANE_DATE -> empty || parseDate(text)?.let { yearOf(it) in 1900..2100 } == true
                    // The date is compared with the current moment; today's date parses to
                    // midnight, so it normally passes.
                    OutputConstraint.PAST_DATE -> empty || parseDate(text)?.before(Date()) == true
                    else -> true
                }
            }
        }

        // The default locale and time zone are used. parse(String) may stop before the end, so
        // "2024-05-01abc" is accepted while "2024-13-01" is rejected.
        private fun parseDate(text: String?): Date? = try {
            text?.let { SimpleDateFormat("yyyy-MM-dd").apply { isLenient = false }.parse(it) }
        } catch (e: java.text.ParseException) {
            null
        }

        // The year is read in the default time zone, the same zone the date was parsed in.
        private fun yearOf(date: Date): Int = Calendar.getInstance().apply { time = date }.get(Calendar.YEAR)
    }
}

/** Holds a rendered screen in the activity's fragment container. */
class ScreenFragment(private val content: View? = null) : Fragment() {
    /**
     * A recreated view may find the content still attached to its old parent; detaching it first
     * avoids the "child already has a parent" failure on re-adding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (content?.parent as? ViewGroup)?.removeView(content)
        // A fragment built without content shows an empty view instead.
        return content ?: View(inflater.context)
    }

    companion object {
        /**
         * The tag the controller passes with every screen fragment it shows.
         */
        const val TAG = "ScreenFragment"
    }
}
