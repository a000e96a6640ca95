/*
 * Collects an SLA comment for the ticket whose id, title and message a caller stores in the
 * companion object, and posts it to the server. setupViews fills three read-only info blocks from
 * those fields and wires the create button, which rejects blank text with a snackbar and otherwise
 * calls sendComment. sendComment shows a loading dialog and enqueues the request.
 * SendCommentCallback dismisses the dialog on every outcome, confirms success with a dialog that
 * finishes the activity, and reports an unsuccessful status with a snackbar. The back key only
 * shows a snackbar, and onDestroy clears the companion fields.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.ConfirmDialogHelper
import app.ui.DrawableUtil
import app.ui.LoadingDialog
import app.ui.UiSupport

class SlaHunterActivity : AppCompatActivity() {

    private var coordinatorLayout: CoordinatorLayout? = null
    private var commentEditText: CustomAppCompatEditText? = null
    private var ticketIdHolder: LinearLayout? = null
    private var titleHolder: LinearLayout? = null
    private var messageHolder: LinearLayout? = null
    private var createButton: MaterialButton? = null

    private fun onCreateButtonClick(v: View) {
        // Text that UiSupport.isBlank rejects stops here with a snackbar, before any dialog or
        // request is created.
        if (UiSupport.isBlank(commentEditText?.text.toString())) {
            UiSupport.showSnackbar(coordinatorLayout, getString(R.string.kommentare_erstellen_leer))
            return
        }
        sendComment(commentEditText?.text.toString())
    }

    private fun sendComment(text: String) {
        // The dialog stays up until the callback dismisses it, covering the whole time the request
        // is in flight.
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        val service = ApiClientFactory.instance.getRetrofit(this).create(TicketService::class.java)
        // The stored ticketId is sent as-is with the text; no check is made here for the unset
        // value -1.
        service.setSlaComment(ticketId, text).enqueue(SendCommentCallback(loadingDialog, this))
    }

    /**
     * Takes the activity as a constructor argument, so the callback can reach its
     * coordinatorLayout, strings and finish() from a separate class.
     */
    private class SendCommentCallback(private val loadingDialog: LoadingDialog, activity: SlaHunterActivity) :
        Callback<Response<Void?>> {
        private val activity: SlaHunterActivity = activity

        /**
         * Only the dialog is dismissed, with no message; the typed text stays in the field so the
         * user can press create again.
         */
        override fun onFailure(call: Call<Response<Void?>>, t: Throwable) {
            loadingDialog.dismiss()
        }

        override fun onResponse(call: Call<Response<Void?>>, response: Response<Response<Void?>>) {
            loadingDialog.dismiss()
            // Success opens the confirm dialog, whose Runnable finishes the activity; any other
            // status shows a snackbar and leaves the screen open for a retry.
            if (response.isSuccessful) ConfirmDialogHelper.showDialog(
                activity,
                Runnable { activity.finish() }) else UiSupport.showSnackbar(
                activity.coordinatorLayout,
                activity.getString(R.string.kommentare_senden_nicht_erfolgreich)
            )
        }
    }

    /**
     * The lookups are scoped to the given include, so the three included blocks can reuse the same
     * child ids; the icon is applied to the title view.
     */
    private fun bindCommentField(include: LinearLayout?, subtitle: String, @StringRes titleRes: Int, @DrawableRes icon: Int) {
        val title = include?.findViewById<MaterialTextView>(R.id.include_comment_title)
        val subTitle = include?.findViewById<MaterialTextView>(R.id.include_comment_sub_title)
        title?.setText(getString(titleRes))
        subTitle?.setText(subtitle)
        DrawableUtil.setDrawable(title, icon, 1)
    }

    private fun setupViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        commentEditText = findViewById(R.id.activity_sla_hunter_edit_text)
        ticketIdHolder = findViewById(R.id.activity_sla_hunter_include_ticket_id)
        titleHolder = findViewById(R.id.activity_sla_hunter_include_titel)
        messageHolder = findViewById(R.id.activity_sla_hunter_include_nachricht)
        // The numeric id is turned into text, so an unset id shows as "-1".
        bindCommentField(ticketIdHolder, ticketId.toString(), R.string.ticket_details_nummer, R.drawable.resource_ticketnummer)
        bindCommentField(titleHolder, ticketTitle, R.string.feedback_text_titel, R.drawable.resource_kommentar)
        bindCommentField(messageHolder, ticketMessage, R.string.feedback_text_nachricht, R.drawable.resource_unreaded_message)
        createButton = findViewById(R.id.activity_sla_hunter_erstellen_button)
        createButton?.setOnClickListener { onCreateButtonClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_sla_hunter)
        setupViews()
    }

    override fun onDestroy() {
        // Resets the shared fields before destruction so a later launch without fresh values shows
        // the defaults instead of this ticket.
        ticketId = -1
        ticketTitle = ""
        ticketMessage = ""
        super.onDestroy()
    }

    /**
     * super is not called, so the back key never closes this screen; leaving goes through the
     * success dialog's finish().
     */
    override fun onBackPressed() {
        UiSupport.showSnackbar(coordinatorLayout, getString(R.string.error_seite_schliessen))
    }

    companion object {
        var ticketId = -1
        var ticketTitle = ""
        var ticketMessage = ""
    }
}
