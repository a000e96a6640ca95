/*
 * Screen for one absence of the duty roster. Callers fill the companion fields, then start it.
 * initViews prefills title, times and approval from selectedAbsence only in "View" mode, and
 * always takes the date from dateHint. Saving checks the four inputs and sends an update or a
 * create; deleting asks for confirmation first. Both show the loader and enqueue a ChangeCallback,
 * which dismisses the loader and, on success, closes the screen and runs the matching done
 * callback.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import app.remote.AbsenceEntry
import app.remote.AbsenceService
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.ui.DateTimePickers
import app.ui.LoadingDialog
import app.ui.UiSupport
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Eine Abwesenheit des Dienstplans: "New" legt eine an, "View" zeigt eine, die hier bearbeitet
 * oder gelöscht werden kann. Nach einer Änderung am Server wird der passende Callback gerufen.
 */
class DienstplanAbwesenheitActivity : AppCompatActivity() {

    companion object {
        /**
         * Set by AbsenceFragment before startActivity; every field is set on each start, so
         * nothing is left over from an earlier one. dateHint is the day of the entry, which the
         * entry itself does not hold.
         */
        var subTitleArg: String? = ""
        /**
         * "View" is the only value tested; any other value counts as a new entry.
         */
        var mode = "New"
        var selectedAbsence: AbsenceEntry? = null
        var onNewDone: (() -> Unit)? = null
        var onEditDone: (() -> Unit)? = null
        var onDeleteDone: (() -> Unit)? = null
        var dateHint: String? = ""
    }

    /**
     * View references filled by initViews; each is null when the layout lacks its id, and every
     * use is null-safe.
     */
    private var coordinatorLayout: CoordinatorLayout? = null
    private var loader: LoadingDialog? = null
    private var titleEdit: CustomAppCompatEditText? = null
    private var dateButton: MaterialButton? = null
    private var startButton: MaterialButton? = null
    private var endButton: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_dienstplan_abwesenheit)
        initViews()
    }

    private fun initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        loader = LoadingDialog(this)
        // In new mode entry stays null even when selectedAbsence is still set, so nothing is
        // prefilled from it and delete stays hidden.
        val viewMode = mode == "View"
        val entry = if (viewMode) selectedAbsence else null

        findViewById<ImageView>(R.id.dienstplan_abwesenheit_activity_back_arrow)?.setOnClickListener { onBackPressed() }
        findViewById<MaterialTextView>(R.id.dienstplan_abwesenheit_activity_title)?.text =
            getString(if (viewMode) R.string.dienstplan_abwesenheit_bearbeiten else R.string.abwesenheit_neu_titel)
        val subTitleView = findViewById<MaterialTextView>(R.id.dienstplan_abwesenheit_activity_sub_title)
        subTitleView?.text = subTitleArg
        // The subtitle line is hidden when no subtitle was given.
        subTitleView?.isGone = UiSupport.helper.isBlank(subTitleArg)

        titleEdit = findViewById(R.id.dienstplan_abwesenheit_titel)
        dateButton = findViewById(R.id.dienstplan_abwesenheit_datum)
        startButton = findViewById(R.id.dienstplan_abwesenheit_beginn)
        endButton = findViewById(R.id.dienstplan_abwesenheit_ende)
        DateTimePickers().setupDatePicker(dateButton)
        DateTimePickers().setupTimePicker(startButton)
        DateTimePickers().setupTimePicker(endButton)

        titleEdit?.setText(entry?.title ?: "")
        // The date comes from dateHint in both modes.
        dateButton?.text = dateHint ?: ""
        startButton?.text = entry?.startTime ?: ""
        endButton?.text = entry?.endTime ?: ""

        // The approval is only shown for an existing entry, in the words of the list rows.
        val statusView = findViewById<MaterialTextView>(R.id.dienstplan_abwesenheit_status)
        statusView?.isGone = entry == null
        if (entry != null) {
            // An approved entry with approvedBy set shows the "approved by" text with that name,
            // and one without it shows the plain approved text. An entry that is not approved
            // shows the "no" text whatever approvedBy holds.
            statusView?.text = if (!entry.isApproved) getString(R.string.abwesenheit_genehmigt_nein)
                else if (UiSupport.hasValue(entry.approvedBy)) getString(R.string.abwesenheit_genehmigt_ja_von, entry.approvedBy)
                else getString(R.string.abwesenheit_genehmigt_ja)
        }

        findViewById<MaterialButton>(R.id.dienstplan_abwesenheit_speichern_button)?.setOnClickListener { onSaveClicked(it) }
        val deleteButton = findViewById<MaterialButton>(R.id.dienstplan_abwesenheit_loeschen_button)
        deleteButton?.isGone = entry == null
        deleteButton?.setOnClickListener { onDeleteClicked(it) }
    }

    /**
     * A new service is created for each request.
     */
    private fun service(): AbsenceService =
        ApiClientFactory.instance.getClient(this).create(AbsenceService::class.java)

    private fun onSaveClicked(view: View) {
        // The title is trimmed; the date and times are taken as the buttons show them.
        val title = titleEdit?.text?.toString()?.trim() ?: ""
        val date = dateButton?.text?.toString() ?: ""
        val start = startButton?.text?.toString() ?: ""
        val end = endButton?.text?.toString() ?: ""
        // If any of the four is blank, only the message shows and nothing is sent.
        if (listOf(title, date, start, end).any { UiSupport.helper.isBlank(it) }) {
            UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.abwesenheit_angaben_fehlen))
            return
        }
        val entry = selectedAbsence
        // An entry in view mode is changed under its id; otherwise a new one is created.
        val call = if (mode == "View" && entry?.id != null) {
            service().updateAbsence(entry.id!!, date, title, start, end)
        } else {
            service().createAbsence(date, title, start, end)
        }
        val done = if (mode == "View") onEditDone else onNewDone
        // The loader stays up until ChangeCallback answers.
        loader?.show()
        call.enqueue(ChangeCallback(done, R.string.abwesenheit_speichern_fehler))
    }

    private fun onDeleteClicked(view: View) {
        // Without an id, as in new mode, the tap does nothing.
        val id = selectedAbsence?.id ?: return
        AlertDialog.Builder(this)
            .setMessage(R.string.abwesenheit_loeschen_frage)
            .setPositiveButton(R.string.abwesenheit_loeschen) { _, _ ->
                loader?.show()
                // The request is sent only after the user confirms; cancelling closes the dialog
                // without a call.
                service().deleteAbsence(id).enqueue(ChangeCallback(onDeleteDone, R.string.abwesenheit_loeschen_fehler))
            }
            .setNegativeButton(R.string.abwesenheit_abbrechen, null)
            .show()
    }

    /**
     * On success the screen closes and the caller's callback runs (it shows its own message and
     * reloads); on an error the screen stays open with the server's message.
     */
    private inner class ChangeCallback(private val done: (() -> Unit)?, private val failText: Int) :
        Callback<Response<Void>> {
        override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
            // The loader is dismissed first on every path, success or not.
            loader?.dismiss()
            if (response.isSuccessful) {
                // finish only schedules the close, so done still runs right after it.
                finish()
                done?.invoke()
            } else {
                // The screen stays open, so the inputs remain for another try.
                UiSupport.helper.showSnackbar(coordinatorLayout, ErrorParser.getErrorMessage(response))
            }
        }

        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            loader?.dismiss()
            // Without a response there is no server message, so the fixed text for this action is
            // shown.
            UiSupport.helper.showSnackbar(coordinatorLayout, getString(failText))
        }
    }
}
