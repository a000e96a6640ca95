/*
 * Holds at most one Dialog with the loading layout. It is created anew on each show and dropped on
 * dismiss. Delayed closes run through a main-thread Handler.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import com.telvilor.SitemanTicketSystem.R

/**
 * Modal, non-cancelable progress dialog shown while a request runs. show() and dismiss() may be
 * called repeatedly and do nothing when the activity is gone.
 */
class LoadingDialog(val context: Context?) {
    private var dialog: Dialog? = null
    private val handler = Handler(Looper.getMainLooper())

    private fun isHostAlive(): Boolean {
        // A context that is not an activity counts as alive whenever it is non-null.
        val activity = context as? Activity ?: return context != null
        return !activity.isFinishing && !activity.isDestroyed
    }

    fun show() {
        val ctx = context ?: return
        // A show while a dialog is already visible creates no second one.
        if (dialog?.isShowing == true || !isHostAlive()) return
        val d = Dialog(ctx)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(R.layout.dialog_loading)
        d.setCancelable(false)
        d.setCanceledOnTouchOutside(false)
        d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        d.show()
        dialog = d
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        val d = dialog ?: return
        // The reference is cleared first, so the next show builds a new dialog even when the old
        // one could not be dismissed.
        dialog = null
        if (d.isShowing && isHostAlive()) d.dismiss()
    }

    fun dismissAfter(ms: Long) {
        // The posted close is not bound to the current dialog. If it was dismissed and shown again
        // before ms elapsed, the new one is closed.
        handler.postDelayed({ dismiss() }, ms)
    }

    fun dismissAfter(ms: Int) = dismissAfter(ms.toLong())

    fun dismissDelayed(ms: Long) = dismissAfter(ms)

    /**
     * If the dialog is still showing after ms, it is closed and action runs (a timeout).
     */
    fun setCloseActionDelayed(ms: Long, action: () -> Unit) {
        handler.postDelayed({
            // The action runs only if the dialog is still showing, so a dismiss before the timeout
            // also prevents the action.
            if (isShowing()) {
                dismiss()
                action()
            }
        }, ms)
    }

    fun setCloseActionDelayed(ms: Int, action: () -> Unit) = setCloseActionDelayed(ms.toLong(), action)
}
