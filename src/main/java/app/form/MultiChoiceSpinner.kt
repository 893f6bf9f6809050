/*
 * A spinner that opens a checkbox dialog over a list of strings instead of its own dropdown, and
 * shows the chosen entries as one summary line. setItems must run before the spinner is tapped,
 * since the dialog and the summary read items and callback with !!. Each checkbox toggle updates
 * selected through onClick. Closing the dialog by OK or by cancelling goes through onCancel, which
 * rebuilds the summary and hands selected to the callback.
 */
package app.form

import android.content.Context
import android.content.DialogInterface
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

class MultiChoiceSpinner(context: Context, mode: Int) : AppCompatSpinner(context, mode),
    DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {
    private var items: List<String>? = null
    private var adapter: ArrayAdapter<String?>? = null
    private var emptyText: String? = null
    /**
     * Keeps the order in which boxes were checked, so with items A, B, C, checking C and then A
     * gives the summary "C, A".
     */
    var selected: MutableSet<Int> = LinkedHashSet()
    private var callback: ((Set<Int>) -> Unit)? = null

    /**
     * Has the signature of DialogInterface.OnClickListener, so it can be passed as a method
     * reference for the OK button.
     */
    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    fun setItems(items: List<String>, emptyText: String?, callback: (Set<Int>) -> Unit) {
        this.items = items
        this.emptyText = emptyText
        this.callback = callback
        // Starts a fresh selection, so indices from an earlier list are not looked up in the new
        // one by onCancel.
        selected = LinkedHashSet()
        // The adapter holds a single entry, the empty text, so that is what the spinner shows
        // before any choice.
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, arrayOf(emptyText))
        setAdapter(adapter)
    }

    // Shows the chosen items joined by commas, or the empty text when nothing is chosen.
    override fun onCancel(dialog: DialogInterface) {
        val builder = StringBuffer()
        for (i in selected) {
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            builder.append(items!![i])
        }
        var selectedItems: String? = builder.toString()
        if (builder.isEmpty()) {
            selectedItems = emptyText
        }
        setAdapter(ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, arrayOf(selectedItems)))
        // The callback gets the live selected set, not a copy, so later toggles also change what
        // the caller holds.
        callback!!(selected)
    }

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        if (isChecked) {
            selected.add(which)
        } else {
            selected.remove(which)
        }
    }

    override fun performClick(): Boolean {
        val builder = AlertDialog.Builder(context)
        // Builds the checked states from selected, so reopening the dialog shows the earlier
        // choices still ticked.
        builder.setMultiChoiceItems(items!!.toTypedArray<CharSequence>(),
            items?.indices?.map { i -> selected.contains(i) }?.toBooleanArray(), this)
        // The button cancels the dialog, which reports the selection through onCancel.
        builder.setPositiveButton(android.R.string.ok, ::cancelDialog).setOnCancelListener(this)
        builder.show()
        // Returns true without calling super, so the spinner's own dropdown never opens.
        return true
    }
}
