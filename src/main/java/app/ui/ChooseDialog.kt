/*
 * Builds and shows a custom two-button choice dialog from values that are set before the call.
 * show() reads the title, message, button labels, icon and cancelable flag at that moment,
 * inflates the layout and reports button taps to a ChooseListener as "positive" or "negative". The
 * created AlertDialog is kept, so dismiss() can close it later, and any dismissal is passed on to
 * a DismissListener. Setters must run before show(); later changes do not reach a dialog that is
 * already showing.
 */
package app.ui

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class ChooseDialog() {
    /**
     * Only the secondary constructor sets this; an instance made with the no-arg constructor keeps
     * it null, so show() returns at once.
     */
    private var activity: Activity? = null
    /**
     * Each show() replaces this reference, so dismiss() only reaches the most recently created
     * dialog.
     */
    private var dialog: AlertDialog? = null

    private var title: String? = null
    private var message: String? = null

    /**
     * A value of 0 means no resource icon; a non-zero value wins over icon in show().
     */
    @DrawableRes private var iconRes: Int = 0
    /**
     * Used only when iconRes is 0; show() draws a copy made from its constant state, never this
     * instance.
     */
    private var icon: Drawable? = null

    private var positiveText: String? = null
    private var negativeText: String? = null

    /**
     * Passed to the builder; when true, back press or a tap outside closes the dialog and still
     * fires the dismiss listener.
     */
    private var cancelable: Boolean = true

    private var listener: ChooseListener? = null
    private var dismissListener: DismissListener? = null

    companion object

    interface ChooseListener {
        fun onChoose(p0: String)
    }

    interface DismissListener {
        fun onDismissed()
    }

    // region Lifecycle

    constructor(activity: Activity) : this() {
        this.activity = activity
    }

    // endregion

    // region Click Handlers

    private fun onPositiveClick(v: View) {
        listener?.onChoose("positive")
    }

    private fun onNegativeClick(v: View) {
        listener?.onChoose("negative")
    }

    /**
     * Runs for every way the dialog closes, whether through dismiss() or a cancel.
     */
    private fun onDialogDismissed(dialog: DialogInterface) {
        dismissListener?.onDismissed()
    }

    // endregion

    // region Getter/Setter

    fun getTitle(): String? = title
    fun setTitle(value: String?) { title = value }

    fun getMessage(): String? = message
    fun setMessage(value: String?) { message = value }

    fun getIconRes(): Int = iconRes
    fun setIconRes(value: Int) { iconRes = value }

    fun getPositiveText(): String? = positiveText
    fun setPositiveText(value: String?) { positiveText = value }

    fun getNegativeText(): String? = negativeText
    fun setNegativeText(value: String?) { negativeText = value }

    fun setListener(callback: ChooseListener?) { listener = callback }

    fun isCancelable(): Boolean = cancelable
    fun setCancelable(value: Boolean) { cancelable = value }

    // endregion

    // region Operations

    fun dismiss() {
        dialog?.dismiss()
    }

    fun show() {
        val act = activity ?: return
        // Skips showing on an activity that is finishing or destroyed, where adding a dialog
        // window would fail.
        if (act.isFinishing || act.isDestroyed) return

        val inflater = LayoutInflater.from(act)
        // The content view is passed only so layout params resolve; attachToRoot is false, so the
        // view is handed to the dialog through setView instead of the activity.
        val content = inflater.inflate(
            R.layout.dialog_custom_choose,
            act.findViewById(android.R.id.content),
            false
        )

        val titleTextView = content.findViewById<MaterialTextView>(R.id.dialog_custom_choose_title_text)
        val messageTextView = content.findViewById<MaterialTextView>(R.id.dialog_custom_choose_text_view)
        val positiveButton = content.findViewById<MaterialButton>(R.id.dialog_custom_choose_button_positive)
        val negativeButton = content.findViewById<MaterialButton>(R.id.dialog_custom_choose_button_negative)

        titleTextView.text = getTitle()
        messageTextView.text = getMessage()

        positiveButton.text = getPositiveText()
        negativeButton.text = getNegativeText()

        // A null or empty label leaves the text empty and hides the button, e.g. setting only
        // positiveText gives a one-button dialog.
        if (positiveButton.text.toString().isEmpty()) positiveButton.visibility = View.GONE
        if (negativeButton.text.toString().isEmpty()) negativeButton.visibility = View.GONE

        positiveButton.setOnClickListener { onPositiveClick(it) }
        negativeButton.setOnClickListener { onNegativeClick(it) }

        when {
            // Precedence is resource id, then drawable, then no icon with zero padding.
            getIconRes() != 0 -> {
                val d = DrawableUtil.getDrawable(act, getIconRes())
                if (d != null) {
                    // setCompoundDrawables draws with the bounds as set, so the icon is sized to a
                    // margin_24 square here; if the drawable is null, no icon is shown above the
                    // title.
                    d.setBounds(
                        0,
                        0,
                        UiSupport.helper.getDimensionPixels(R.dimen.margin_24),
                        UiSupport.helper.getDimensionPixels(R.dimen.margin_24)
                    )
                }
                titleTextView.setCompoundDrawables(null, d, null, null)
                titleTextView.compoundDrawablePadding =
                    UiSupport.helper.getDimensionPixels(R.dimen.margin_8)
            }
            icon != null -> {
                // If the drawable has no constant state, no copy is made and no icon appears.
                val d = icon?.constantState?.newDrawable()
                if (d != null) {
                    d.setBounds(
                        0,
                        0,
                        UiSupport.helper.getDimensionPixels(R.dimen.margin_24),
                        UiSupport.helper.getDimensionPixels(R.dimen.margin_24)
                    )
                }
                titleTextView.setCompoundDrawables(null, d, null, null)
                titleTextView.compoundDrawablePadding =
                    UiSupport.helper.getDimensionPixels(R.dimen.margin_8)
            }
            else -> titleTextView.compoundDrawablePadding = 0
        }

        val builder = AlertDialog.Builder(act)
        // Set on the builder before create(), since the builder only applies it to dialogs it
        // creates afterwards.
        builder.setCancelable(isCancelable())
        builder.setOnDismissListener { dialog -> onDialogDismissed(dialog) }
        builder.setView(content)

        dialog = builder.create()
        dialog?.show()

        // Keeps the screen on while this dialog's window is showing.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Runs after show(), so the dialog window already exists when the width is applied.
        UiSupport.helper.setDialogWidth(dialog, act)
    }

    // endregion
}
