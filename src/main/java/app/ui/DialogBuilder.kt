/*
 * The setters only store fields. Nothing takes effect until show(), which builds a new AlertDialog
 * from the current values and keeps it so dismiss() can close it. Every button reports through
 * report(), which calls both listener methods. Both methods default to empty, so a listener
 * overrides only the one it needs.
 */
package app.ui

import android.app.Activity
import android.text.InputType
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.telvilor.SitemanTicketSystem.R

/**
 * Note dialog: a title and one text field. The listener gets the pressed button ("positive" for
 * save, "negative" for cancel) and the current text; "Löschen" reports "positive" with an empty
 * text, which clears the note. The caller closes the dialog.
 */
class DialogBuilder(private val activity: Activity) {
    private var title: String? = null
    private var text: String = ""
    private var hint: String? = null
    private var multiLine = false
    private var readOnly = false
    private var cancelable = false
    private var showNegative = true
    private var showNeutral = false
    private var showDelete = false
    private var hideCheck = false
    private var showEmptyNote = false
    private var listener: DialogListener? = null
    /**
     * Set by show() and cleared by dismiss().
     */
    private var dialog: AlertDialog? = null

    interface DialogListener {
        fun onDialogResult(button: String, text: String) {}
        fun onResult(button: String, text: String) {}
    }

    fun setTitle(value: String?) { title = value }
    /**
     * Null becomes empty text, so the blank check in show() always has a string to test.
     */
    fun setText(value: String?) { text = value ?: "" }
    fun setHint(value: String?) { hint = value }
    fun setMultiLine(value: Boolean) { multiLine = value }
    fun setMultiline(value: Boolean) { multiLine = value }
    fun setReadOnly(value: Boolean) { readOnly = value }
    fun setEditable(value: Boolean) { readOnly = !value }
    fun setCancelable(value: Boolean) { cancelable = value }
    fun setShowCancel(value: Boolean) { showNegative = value }
    fun setShowNegativeButton(value: Boolean) { showNegative = value }
    fun setShowNeutral(value: Boolean) { showNeutral = value }
    fun setShowDelete(value: Boolean) { showDelete = value }
    fun setHideCheck(value: Boolean) { hideCheck = value }
    fun setShowEmptyNote(value: Boolean) { showEmptyNote = value }
    fun setListener(value: DialogListener?) { listener = value }
    fun setOnDialogListener(value: DialogListener?) { listener = value }

    /**
     * Both callbacks receive every result.
     */
    private fun report(button: String, value: String) {
        listener?.onDialogResult(button, value)
        listener?.onResult(button, value)
    }

    fun show() {
        // A finishing activity shows nothing, and the previous dialog reference is kept.
        if (activity.isFinishing) return
        val input = AppCompatEditText(activity)
        input.setText(text)
        input.hint = hint
        input.inputType = if (multiLine) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                          else InputType.TYPE_CLASS_TEXT
        // A single line keeps Enter from growing the field when multiline is off.
        if (!multiLine) input.maxLines = 1
        // A disabled field still shows its text but cannot be edited.
        input.isEnabled = !readOnly
        // A read-only note that is empty is only shown when asked for; then the hint is displayed.
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setCancelable(cancelable)
        // The field is left out only for a read-only, blank note without showEmptyNote. For
        // example, readOnly with text "" gives a dialog with only its title and buttons.
        if (!readOnly || showEmptyNote || text.isNotBlank()) builder.setView(input)
        // This and the OK button below exclude each other. Editable without hideCheck gets
        // Speichern, read-only with hideCheck gets OK, and read-only without hideCheck gets no
        // positive button.
        if (!readOnly && !hideCheck) {
            builder.setPositiveButton(R.string.helpers_speichern) { _, _ -> report("positive", input.text?.toString() ?: "") }
        }
        if (showNegative) {
            builder.setNegativeButton(R.string.helpers_abbrechen) { _, _ -> report("negative", input.text?.toString() ?: "") }
        }
        // Both flags must be set for the Löschen button to appear.
        if (showNeutral && showDelete) {
            builder.setNeutralButton(R.string.helpers_loeschen) { _, _ -> report("positive", "") }
        }
        if (readOnly && hideCheck) {
            // OK reports "neutral", so callers can tell a viewed note from a saved one.
            builder.setPositiveButton(R.string.helpers_ok) { _, _ -> report("neutral", input.text?.toString() ?: "") }
        }
        dialog = builder.show()
    }

    /**
     * Does nothing when no dialog is showing, and clears the reference either way.
     */
    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
