/*
 * Collects a date, a time and an optional comment, then posts a request for the item in
 * selectedId. The request goes to the ticket service when requestType is "Ticket" or to the
 * maintenance API when it is "Wartung". validateAndSend refuses to send while either picker button
 * still shows its placeholder text; sendRequest then shows a loading dialog and enqueues the call
 * with responseCallback. On success the screen closes and pendingRunnable runs. On an error
 * response the parsed message appears in a snackbar, and on a failed call the dialog is only
 * dismissed.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.DateTimePickers
import app.ui.LoadingDialog
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION")
class AnfrageActivity : AppCompatActivity() {

    private var backArrow: ImageView? = null
    private var commentEdit: CustomAppCompatEditText? = null
    private var dateButton: MaterialButton? = null
    private var timeButton: MaterialButton? = null
    private var progressDialog: LoadingDialog? = null
    companion object {
        var pendingRunnable: Runnable? = null
        /**
         * Must be set by the caller before launch; it is sent as is, including the default -1.
         */
        var selectedId = -1
        /**
         * For any value other than "Ticket" or "Wartung", sendRequest does nothing and shows no
         * dialog.
         */
        var requestType = ""

        fun setEnabledFlag(enabled: Boolean) {
        }

        fun onCountChanged(count: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_anfrage)
        setupViews()
    }

    private fun setupViews() {
        // Created before any send, so the show and dismiss calls in sendRequest and
        // responseCallback find it.
        progressDialog = LoadingDialog(this)
        backArrow = findViewById(R.id.anfrage_activity_back_arrow)
        backArrow?.setOnClickListener {
            onBackPressed()
        }
        commentEdit = findViewById(R.id.anfrage_activity_kommentar_edit_text)
        dateButton = findViewById(R.id.anfrage_activity_datum)
        timeButton = findViewById(R.id.anfrage_activity_uhrzeit)
        // validateAndSend later reads the picked values back from the text on these two buttons.
        DateTimePickers().setupDatePicker(dateButton)
        DateTimePickers().setupTimePicker(timeButton)
        findViewById<MaterialButton>(R.id.anfrage_activity_anfrage_senden)?.setOnClickListener {
            validateAndSend()
        }
    }

    private fun validateAndSend() {
        // Button text still equal to its placeholder string means nothing was picked, so a
        // snackbar is shown and no request is made.
        if (dateButton?.text.toString() == getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_datum)) {
            UiSupport.helper.showSnackbar(findViewById(R.id.coordinatorLayout), getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_datum_leer))
            return
        }
        if (timeButton?.text.toString() == getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_uhrzeit)) {
            UiSupport.helper.showSnackbar(findViewById(R.id.coordinatorLayout), getString(R.string.kommentare_erstellen_terminwunsch_neuer_termin_uhrzeit_leer))
            return
        }
        // A comment the helper judges blank, for example only spaces, is sent as an empty string.
        sendRequest(
            if(UiSupport.helper.isBlank(commentEdit?.text.toString())) "" else commentEdit?.text.toString(),
            dateButton?.text.toString(),
            timeButton?.text.toString()
        )
    }

    /**
     * The timeZone parameter carries the time button's text; both request kinds send the date text
     * and time text joined by a single space.
     */
    private fun sendRequest(comment: String, dateTime: String, timeZone: String) {
        if (requestType == "Ticket") {
            progressDialog?.show()
            ApiClientFactory.instance.getClient(this)
                .create(TicketService::class.java)
                .requestTicketAssignment(selectedId, comment, "$dateTime $timeZone")
                .enqueue(responseCallback)
        } else if (requestType == "Wartung") {
            progressDialog?.show()
            ApiClientFactory.instance.getClient(this).create(MaintenanceApi::class.java)
                .requestMaintenanceAppointment(selectedId, comment, "$dateTime $timeZone")
                .enqueue(responseCallback)
        }
    }

    /**
     * Shared by both request kinds, so success and error handling are identical for tickets and
     * maintenance.
     */
    private val responseCallback = object : Callback<Response<Void>> {
        override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
            progressDialog?.dismiss()
            if(response.isSuccessful) {
                // The screen is asked to close first, and pendingRunnable runs right after that.
                onBackPressed()
                pendingRunnable?.run()
            } else {
                UiSupport.helper.showSnackbar(
                    findViewById(R.id.coordinatorLayout),
                    ErrorParser.parseError(response)
                )
            }
        }

        // Dismisses the dialog without showing any message to the user.
        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            progressDialog?.dismiss()
        }
    }

}
