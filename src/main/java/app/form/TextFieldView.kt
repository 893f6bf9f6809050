/*
 * A labelled input field bound to a TextFieldComponent, whose validity styling follows a check
 * supplied by the caller. For the "date" input type, typing is blocked and a tap opens a date
 * picker. The chosen day is kept in selectedDate and shown in the locale's short date format.
 * getTextFieldValue reports that day as yyyy-MM-dd. Data flows from picker to onDateSet to
 * setDateToEditText, and then to the text watcher, which re-runs the validity styling. bind must
 * come before getTextFieldValue or any styling, since both read the lateinit component.
 */
package app.form

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.verify.util.IconUtils

import com.bratavia.berbixverify.datatypes.Icon
import com.bratavia.berbixverify.datatypes.Output
import com.bratavia.berbixverify.datatypes.StringOutput
import com.bratavia.berbixverify.datatypes.TextFieldComponent
import com.bratavia.berbixverify.datatypes.TextFieldStyle
import com.bratavia.berbixverify.datatypes.V1Theme

import com.bratavia.berbixverify.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@SuppressLint("SimpleDateFormat")
class TextFieldView(context: Context) : ConstraintLayout(context) {
    private lateinit var component: TextFieldComponent
    private val textField: EditText
    private val label: TextView
    private val iconField: ImageView
    /**
     * Stays null until a date is parsed or the picker is opened, and while it is null
     * getTextFieldValue returns an empty string for date fields.
     */
    private var selectedDate: Calendar? = null
    /**
     * Assigned only when bind receives a StringOutput; any other output leaves the earlier value
     * in place.
     */
    var stringOutput: StringOutput? = null
    private val displayFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    /**
     * Used both to parse incoming dates and to format the value handed back, so values round-trip
     * in the same yyyy-MM-dd form.
     */
    private val isoDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")

    init {
        inflate(context, R.layout.text_field_view, this)
        setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.text_field_bottom_padding))
        textField = findViewById(R.id.text_field)
        label = findViewById(R.id.label)
        iconField = findViewById(R.id.icon_field)
    }

    /**
     * On a successful parse, updates selectedDate and shows the display form. If parsing throws,
     * the error is logged and the field and selectedDate stay unchanged. Unpadded month and day
     * numbers, such as those built by onDateSet, still parse under this pattern.
     */
    private fun setDateToEditText(date: String) {
        try {
            val dateValue: Date? = isoDateFormat.parse(date)
            if (dateValue != null) {
                if (selectedDate == null) {
                    selectedDate = Calendar.getInstance()
                    selectedDate?.timeInMillis = System.currentTimeMillis()
                }
                selectedDate?.time = dateValue
                textField.setText(Editable.Factory.getInstance().newEditable(displayFormat.format(dateValue)))
            }
        } catch (e: Exception) {
            Log.e("TextFieldView", "Unable to set date to edit text", e)
        }
    }

    private fun setupValidState(isValid: Boolean) {
        if (isValid) {
            textField.setBackgroundResource(R.drawable.text_field_background)
        } else {
            textField.setBackgroundResource(R.drawable.text_field_background_invalid)
        }
        // Date fields always show the calendar icon, black when valid and red when not. Other
        // fields show a red info icon only while invalid and hide it otherwise.
        if (component.inputType == "date") {
            iconField.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_calendar, null))
            if (isValid) {
                ImageViewCompat.setImageTintList(iconField, ColorStateList.valueOf(Color.BLACK))
            } else {
                ImageViewCompat.setImageTintList(iconField, ColorStateList.valueOf(Color.RED))
            }
        } else {
            if (isValid) {
                iconField.visibility = View.GONE
            } else {
                iconField.visibility = View.VISIBLE
                iconField.setImageDrawable(IconUtils.toVectorDrawable(resources, Icon.INFO))
                ImageViewCompat.setImageTintList(iconField, ColorStateList.valueOf(Color.RED))
            }
        }
    }

    private fun onDateFieldClicked(v: View) {
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance()
            selectedDate?.timeInMillis = System.currentTimeMillis()
        }

        // The picker opens at the stored date, or at today when nothing was chosen yet.
        val dateDialog = DatePickerDialog(
            context,
            { view, year, month, dayOfMonth -> onDateSet(view, year, month, dayOfMonth) },
            selectedDate!!.get(Calendar.YEAR),
            selectedDate!!.get(Calendar.MONTH),
            selectedDate!!.get(Calendar.DAY_OF_MONTH)
        )
        dateDialog.show()
    }

    private fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based, so month 0 becomes 1 here before parsing.
        val date = String.format("%s-%s-%s", year, month + 1, dayOfMonth)
        setDateToEditText(date)
    }

    fun getTextFieldValue(): String {
        // Date fields report the stored Calendar rather than the shown text, which is in the
        // locale's short format.
        if (component.inputType == "date") {
            if (selectedDate != null) {
                return isoDateFormat.format(selectedDate!!.time)
            }
            return ""
        }
        return textField.text.toString()
    }

    /**
     * Listeners go to the inner EditText. For date fields, bind sets the picker listener directly
     * on it, and a later call here replaces that listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        textField.setOnClickListener(l)
    }

    fun bind(component: TextFieldComponent, theme: V1Theme?, fontTypeface: Typeface?, output: Output?, validateOutputMethod: () -> Boolean) {
        this.component = component

        if (output is StringOutput) {
            stringOutput = output
        }

        label.text = component.label
        label.setTypeface(fontTypeface, Typeface.BOLD)

        textField.setTypeface(fontTypeface)

        // Dates are chosen from a picker dialog instead of being typed.
        if (component.inputType == "date") {
            // Not focusable in touch mode, so a tap fires the click listener instead of bringing
            // up the keyboard.
            textField.isFocusableInTouchMode = false
            textField.isLongClickable = false
            if (stringOutput?.initialValue != null) {
                setDateToEditText(stringOutput!!.initialValue!!)
            }
            textField.setOnClickListener { onDateFieldClicked(it) }
        } else {
            // An existing output value takes precedence over the component placeholder. Either one
            // is inserted as real text, so it is what getTextFieldValue returns until edited.
            var placeHolder = stringOutput?.initialValue
            if (placeHolder == null) {
                placeHolder = component.placeholder ?: ""
            }
            textField.setText(Editable.Factory.getInstance().newEditable(placeHolder))
        }

        // The HIGHLIGHT style forces the invalid look on first bind whatever the check says. From
        // then on the text watcher uses the check alone.
        setupValidState(validateOutputMethod() && component.style != TextFieldStyle.HIGHLIGHT)

        textField.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Also runs when setDateToEditText writes a picked date, so choosing a date
                // re-validates the field.
                setupValidState(validateOutputMethod())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing on before text changed
            }

            override fun afterTextChanged(s: Editable?) {
                // Do nothing after text changed
            }
        })
    }
}
