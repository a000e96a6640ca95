/*
 * Forwards the ticket-list questions to ConfirmDialogHelper and builds the update dialog itself.
 * The forwarding functions add nothing except the info text resource.
 */
package app.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.telvilor.SitemanTicketSystem.BuildConfig
import com.telvilor.SitemanTicketSystem.R

/**
 * Dialogs of the ticket list and the update check; the upload/delete/sort/filter questions are
 * the ones of ConfirmDialogHelper.
 */
object PermissionDialogs {
    fun showInfoDialog(activity: Activity?) =
        ConfirmDialogHelper.showInfoDialog(activity, activity?.getString(R.string.helpers_ticket_info))

    fun showSortDialog(activity: Activity?, key: String, action: Runnable) =
        ConfirmDialogHelper.confirm(activity, key, action)

    fun showFilterDialog(activity: Activity?, key: String, applied: Runnable, cleared: Runnable) =
        ConfirmDialogHelper.confirmWithCancel(activity, key, applied, cleared)

    fun checkUploadPermission(activity: Activity?, type: String, all: Boolean, action: Runnable) =
        ConfirmDialogHelper.confirmUpload(activity, type, all, action)

    fun checkDeletePermission(activity: Activity?, type: String, all: Boolean, action: Runnable) =
        ConfirmDialogHelper.confirmDelete(activity, type, all, action)

    /**
     * New version available: a mandatory update offers only the store; an optional one can be
     * postponed.
     */
    fun showUpdateDialog(activity: Activity?, mandatory: Boolean) {
        // A null or finishing activity gets no dialog, so none is attached to a closing window.
        if (activity == null || activity.isFinishing) return
        // For a mandatory update, back and outside taps cannot close the dialog and no cancel
        // button is added, so OK is the only way out. OK opens the store page for this app's id.
        // An activity that is not an AppCompatActivity reaches openPlayStore as null.
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.helpers_update_titel)
            .setMessage(if (mandatory) R.string.helpers_update_pflicht else R.string.helpers_update_optional)
            .setCancelable(!mandatory)
            .setPositiveButton(R.string.helpers_ok) { _, _ ->
                UiSupport.openPlayStore(activity as? AppCompatActivity, BuildConfig.APPLICATION_ID)
            }
        // The optional case adds a cancel button with no action, which just closes the dialog.
        if (!mandatory) builder.setNegativeButton(R.string.helpers_abbrechen, null)
        builder.show()
    }
}
