/*
 * Lets the user reject one item, either a ticket or a maintenance job depending on the mode, by
 * choosing a reason title from a dropdown and writing a justification. Callers set the item id,
 * mode and subtitle through the companion before launching, because initViews and submitReject
 * read those static values. onCreate calls initViews, which starts loadTitles; titlesCallback then
 * fills the spinner and hides the loading indicators. Pressing confirm checks the text, reads the
 * selected title's id and sends the rejection. rejectCallback closes the screen on success and
 * triggers a reload of the matching list.
 */
package com.telvilor.sitemanTicketSystem

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText

import androidx.appcompat.app.AppCompatActivity

import app.ticket.TicketFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.maintenance2.MaintenanceFragment

import app.model.TicketTitle

import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.PathApi
import app.remote.TicketService
import app.remote.WartungTitlesApi

import app.ui.LoadingDialog
import app.ui.MainActivityHolder
import app.ui.UiSupport

class ZurueckweisungActivity: AppCompatActivity() {
    private var subtitleView: MaterialTextView? = null
    private var backArrow: ImageView? = null

    private var loadingOverlay: LoadingDialog? = null

    private var spinner: AppCompatSpinner? = null
    private var progressBar: ProgressBar? = null

    /**
     * Replaced by the response body only on a successful title load, so it stays empty before that
     * and after a failure. Spinner positions line up with its indexes because the adapter is built
     * from this list in the same order.
     */
    private var titles: ArrayList<TicketTitle> = ArrayList()

    /**
     * Keeps list order, so dropdown entry i shows titles[i].text and maps back to titles[i].id on
     * submit.
     */
    private fun titlesToStringlist(titles: ArrayList<TicketTitle>): Array<String> {
        val stringList = ArrayList<String>()
        for(title in titles)
            stringList.add(title.text)
        return stringList.toTypedArray()
    }

    private fun initViews() {
        loadingOverlay = LoadingDialog(this)

        subtitleView = findViewById(R.id.zurueckweisung_activity_sub_title)
        subtitleView?.text = subtitle
        // A blank subtitle hides the view entirely instead of leaving an empty line.
        subtitleView?.visibility = if (UiSupport.isBlank(subtitle)) { View.GONE } else { View.VISIBLE }

        backArrow = findViewById(R.id.zurueckweisung_activity_back_arrow)
        backArrow?.setOnClickListener { onBackPressed() }

        val hintInfo = findViewById<MaterialTextView>(R.id.zurueckweisung_info_text)
        // Only the exact mode "Ticket" selects the ticket texts; any other mode, "Wartung" or
        // empty alike, gets the second set here and on the button and hint below.
        hintInfo?.text = getString(if (mode == "Ticket") { R.string.zurueckweisung_hinweis_text_a } else { R.string.zurueckweisung_hinweis_text_b })

        val confirmButton = findViewById<MaterialButton>(R.id.zurueckweisung_button)
        confirmButton?.text = getString(if (mode == "Ticket") { R.string.zurueckweisung_ticket } else { R.string.zurueckweisung_wartung })

        val justificationEditText = findViewById<CustomAppCompatEditText>(R.id.zurueckweisung_begruendung_edit_text)
        justificationEditText?.hint = getString(if (mode == "Ticket") { R.string.zurueckweisung_begruendung_ticket_hint } else { R.string.zurueckweisung_begruendung_wartung_hint })

        spinner = findViewById(R.id.zurueckweisung_dropdown_title_spinner)
        progressBar = findViewById(R.id.zurueckweisung_dropdown_title_progress_bar)

        // Runs before the confirm listener exists, and the spinner stays empty until
        // titlesCallback fills it.
        loadTitles()

        confirmButton?.setOnClickListener {
            if (UiSupport.isBlank(justificationEditText?.text.toString()))
                UiSupport.showSnackbar(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), getString(R.string.zurueckweisung_text_1))
            else {
                // Stays -1 when no title can be read from the list
                var titleId = -1
                // A null spinner falls back to position 0. An empty titles list, or a position of
                // -1 when nothing is selected, makes the index throw. The exception is swallowed,
                // so -1 is sent as the title id.
                try { titleId = titles[spinner?.selectedItemPosition ?: 0].id } catch (_: Exception) {}
                UiSupport.hideKeyboard(justificationEditText)
                submitReject(titleId, justificationEditText?.text.toString())
            }
        }
    }

    private fun populateSpinner(response: Response<ArrayList<TicketTitle>>, spinner: AppCompatSpinner?) {
        if (response.isSuccessful) {
            // A successful response with a null body becomes an empty list. An unsuccessful one
            // leaves titles and the spinner as they were.
            titles = response.body() ?: ArrayList()
            val context: Context? = spinner?.context
            // titles is assigned before this check, so submit can still read ids even when no
            // adapter is set.
            if (spinner == null || context == null) return
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, titlesToStringlist(titles))
            adapter.setDropDownViewResource(R.layout.item_spinner)
            spinner.adapter = adapter
        }
    }

    private fun loadTitles() {
        loadingOverlay?.show()

        // Only the modes "Ticket" and "Wartung" send a request; both share titlesCallback.
        if (mode == "Ticket") {
            ApiClientFactory.instance.getClient(this).create(PathApi::class.java)
                .getTitles("get_ticket_reject_titles")
                .enqueue(titlesCallback)
        } else if (mode == "Wartung") {
            ApiClientFactory.instance.getClient(this).create(WartungTitlesApi::class.java)
                .getRejectTitles()
                .enqueue(titlesCallback)
        }
    }

    private fun submitReject(rejectTitleId: Int, justification: String) {
        // With no id set through the companion, nothing is sent and no overlay appears.
        if (itemId == -1) return
        loadingOverlay?.show()
        if (mode == "Ticket") {
            ApiClientFactory.instance.getClient(this).create(TicketService::class.java)
                .rejectTicket("reject_ticket", itemId, rejectTitleId, justification)
                .enqueue(rejectCallback)
        } else if (mode == "Wartung") {
            ApiClientFactory.instance.getClient(this).create(MaintenanceApi::class.java)
                .rejectMaintenance(itemId, rejectTitleId, justification)
                .enqueue(rejectCallback)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_zurueckweisung)
        initViews()
    }

    /**
     * Success and failure both dismiss the overlay with a delay and hide the spinner's progress
     * bar. After a failure the dropdown stays empty.
     */
    private val titlesCallback = object: Callback<ArrayList<TicketTitle>> {
        override fun onResponse(call: Call<ArrayList<TicketTitle>>, response: Response<ArrayList<TicketTitle>>) {
            populateSpinner(response, spinner)
            loadingOverlay?.dismissAfter(200)
            progressBar?.visibility = View.GONE
        }

        override fun onFailure(call: Call<ArrayList<TicketTitle>>, t: Throwable) {
            loadingOverlay?.dismissAfter(200)
            progressBar?.visibility = View.GONE
        }
    }

    private val rejectCallback = object: Callback<Response<Void>> {
        override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
            if (response.isSuccessful) {
                // Closes this screen first, then shows the confirmation and refreshes the list for
                // the current mode.
                onBackPressed()
                if (getMode() == "Ticket") {
                    UiSupport.showToast(getString(R.string.zurueckweisung_ticket_erfolg))
                    TicketFragment.setViewsBoundFlag(false)
                    MainActivityHolder.reloadTickets()
                } else if (getMode() == "Wartung") {
                    UiSupport.showToast(getString(R.string.zurueckweisung_wartung_erfolg))
                    MaintenanceFragment.companion.setUpToDate(false)
                    MainActivityHolder.reloadMaintenance()
                }
            } else UiSupport.showSnackbar(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), ErrorParser.getErrorMessage(response))
            loadingOverlay?.dismiss()
        }

        // A network failure only removes the overlay and shows no message.
        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            loadingOverlay?.dismiss()
        }
    }

    companion object {
        // Item to reject, its mode ("Ticket" or "Wartung") and the subtitle shown
        private var subtitle: String? = null
        /**
         * -1 means unset and makes submitReject return at once. These companion values are shared
         * by every instance and keep their values until a caller sets them again.
         */
        private var itemId: Int = -1
        private var mode: String = ""

        fun setItemId(id: Int) { itemId = id }

        fun setSubtitle(activityTitle: String?) { subtitle = activityTitle }

        fun getMode(): String { return mode }
        fun setMode(newMode: String) { mode = newMode }
    }
}
