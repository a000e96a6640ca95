/*
 * Shows a resolution form for the ticket held by AppState, fills it from several Retrofit requests
 * and shows or hides sections as the user answers two radio groups. onResume runs initViews only
 * when the current ticket id differs from the companion's ticketId. initViews binds the views and
 * wires the listeners, then starts the status, detail, three title, solved-flag and response-id
 * requests and begins polling. Each request callback sets its own loaded flag on success and on
 * failure. checkAndShowLayout re-posts itself every 500 ms until all six flags are true, then
 * hides the progress bar and shows either the fixtermin section or the resolved section. The
 * companion flags record the radio answers and are shared by every instance, and the getters and
 * text builders let other code read the entered values.
 */
package app.ticket

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MangelticketActivity
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.model.BlockerInfo
import app.model.BlockerVisibility
import app.model.Completion
import app.model.Ticket2
import app.model.TicketProgress

import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.PathApi
import app.remote.TicketService

import app.ui.FormHelper
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.TicketDetailBinder2
import app.ui.TicketStatusUtil
import app.ui.TicketViewHelper
import app.ui.UiSupport

class TicketEntstoerungFragment : Fragment() {
    private var workaroundRadioGroup: RadioGroup? = null
    private var resolvedSpinner1: AppCompatSpinner? = null
    private var resolvedSpinner2: AppCompatSpinner? = null
    private var workaroundResolvedSpinner1: AppCompatSpinner? = null
    private var workaroundResolvedSpinner2: AppCompatSpinner? = null
    private var notResolvedSpinner1: AppCompatSpinner? = null
    private var notResolvedSpinner2: AppCompatSpinner? = null
    /**
     * technikerOnSiteSpinner, dnocCallSpinner and naviewDoneSpinner are passed to
     * FormHelper.buildSolutionText by getTextForType and getNotResolvedText, and disableSpinners
     * disables them together with the title spinners.
     */
    private var technikerOnSiteSpinner: AppCompatSpinner? = null
    private var dnocCallSpinner: AppCompatSpinner? = null
    /**
     * Visible only while dnocCallSpinner shows the localised yes text. It is also handed to
     * buildSolutionText together with dnocNameEditText.
     */
    private var dnocNameHolder: LinearLayout? = null
    private var naviewDoneSpinner: AppCompatSpinner? = null
    private var dnocNameEditText: CustomAppCompatEditText? = null

    private var resolvedEditText: CustomAppCompatEditText? = null
    private var workaroundEditText: CustomAppCompatEditText? = null
    private var workaroundSolutionEditText: CustomAppCompatEditText? = null
    private var notResolvedEditText: CustomAppCompatEditText? = null
    private var fixterminHolder: LinearLayout? = null
    private var fixterminSpinner: AppCompatSpinner? = null
    private var fixterminButton: MaterialButton? = null

    /**
     * Set true by both callbacks of fetchSolvedFlag, so it marks that request as finished, not as
     * successful. checkAndShowLayout waits for it.
     */
    private var detailsFetched = false


    private var rootView: View? = null
    private var workaroundResolvedHolder: LinearLayout? = null
    private var vodafoneHolder: LinearLayout? = null
    private var behobenRadioGroup: RadioGroup? = null
    private var workaroundHolder: LinearLayout? = null

    private var workaroundSolutionHolder: LinearLayout? = null
    private var contactHolder: LinearLayout? = null
    private var mangelTicketButton: MaterialButton? = null
    private var progressBar: ProgressBar? = null
    /**
     * Comes from the server's blocker-visibility answer and is false on an empty body. It decides
     * whether checkAndShowLayout shows the fixtermin section or the resolved section. setSolved
     * can overwrite it.
     */
    private var solved = false

    /**
     * These flags and detailsFetched are the six conditions checkAndShowLayout waits for. Each one
     * is set on the success path and on the failure path, so polling ends once every callback has
     * run.
     */
    private var resolvedTitlesLoaded = false
    private var workaroundTitlesLoaded = false
    private var notResolvedTitlesLoaded = false
    private var problemLoaded = false
    private var responseIdFetched = false

    /**
     * -1 means no fixed-date choice is known. Any other value is a fixterminSpinner position,
     * taken from the server in fetchResponseId or stored after a successful sendFixtermin.
     */
    private var selectedResponseId = -1
    private var resolvedHolder: LinearLayout? = null

    /**
     * Static state shared by every instance and readable from outside. The four flags can only be
     * written inside this class and are cleared by resetState. ticketId holds the id the views
     * were last initialised for, and onResume compares against it to decide whether to
     * reinitialise.
     */
    companion object {
        var behobenChanged = false
            private set
        var behobenYes = false
            private set
        var workaroundChanged = false
            private set
        var workaroundYes = false
            private set
        var ticketId = -1
    }


    /**
     * Must run after onCreateView has set rootView, because every lookup goes through it. If
     * rootView is null, every field stays null and each safe call does nothing. The form starts
     * hidden with the progress bar showing, and checkAndShowLayout reveals the sections later.
     */
    private fun initViews() {
        resolvedHolder = rootView?.findViewById(R.id.ticket_stoerung_holder)
        fixterminHolder = rootView?.findViewById(R.id.ticket_entstoerung_fixtermin_holder)
        progressBar = rootView?.findViewById(R.id.ticket_stoerung_progress_bar)

        resolvedHolder?.visibility = View.GONE
        fixterminHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        // With no current ticket, ticketId becomes -1, and the requests below are still sent with
        // -1.
        val ticket = AppState.getCurrentTicket()

        ticketId = ticket?.ticketId ?: -1

        behobenRadioGroup = rootView?.findViewById(R.id.ticket_stoerung_behoben_radio_group)
        workaroundRadioGroup = rootView?.findViewById(R.id.ticket_stoerung_workaround_radio_group)

        val behobenDropdownHolder: LinearLayout? =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_resolved_holder)
        workaroundResolvedHolder =
            rootView?.findViewById(R.id.ticket_stoerung_beschreibung_loesung_holder)
        vodafoneHolder = rootView?.findViewById(R.id.ticket_loesung_vodafone_holder)
        resolvedSpinner1 =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_resolved_spinner_1)
        resolvedSpinner2 =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_resolved_spinner_2)
        resolvedEditText =
            rootView?.findViewById(R.id.ticket_stoerung_loesung_edit_text)
        technikerOnSiteSpinner =
            rootView?.findViewById(R.id.ticket_loesung_techniker_on_site_spinner)
        dnocCallSpinner =
            rootView?.findViewById(R.id.ticket_loesung_dnoc_call_spinner)
        dnocNameHolder = rootView?.findViewById(R.id.ticket_loesung_dnoc_name_holder)
        naviewDoneSpinner =
            rootView?.findViewById(R.id.ticket_loesung_naview_done_spinner)
        dnocNameEditText =
            rootView?.findViewById(R.id.ticket_loesung_dnoc_name_edit_text)

        val workaroundResolvedDropdownHolder: LinearLayout? =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_workaround_resolved_holder)
        workaroundResolvedSpinner1 =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_workaround_resolved_spinner_1)
        workaroundResolvedSpinner2 =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_workaround_resolved_spinner_2)
        workaroundEditText =
            rootView?.findViewById(R.id.ticket_stoerung_workaround_edit_text)
        workaroundSolutionEditText =
            rootView?.findViewById(R.id.ticket_stoerung_workaround_loesung_edit_text)
        workaroundHolder = rootView?.findViewById(R.id.ticket_stoerung_workaround_holder)
        workaroundSolutionHolder =
            rootView?.findViewById(R.id.ticket_stoerung_workaround_loesung_holder)
        contactHolder = rootView?.findViewById(R.id.ticket_stoerung_kontakt_holder)
        mangelTicketButton =
            rootView?.findViewById(R.id.ticket_stoerung_mangel_ticket_erstellen_button)

        notResolvedSpinner1 =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_not_resolved_spinner_1)
        notResolvedSpinner2 =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_not_resolved_spinner_2)
        notResolvedEditText =
            rootView?.findViewById(R.id.ticket_stoerung_not_resolved_edit_text)
        val notResolvedDropdownHolder: LinearLayout? =
            rootView?.findViewById(R.id.ticket_stoerung_dropdown_not_resolved_holder)

        fixterminSpinner = rootView?.findViewById(R.id.ticket_entstoerung_fixtermin_spinner)
        fixterminButton = rootView?.findViewById(R.id.ticket_entstoerung_fixtermin_button)

        fixterminButton?.setOnClickListener { view -> onFixterminClick(this, view) }

        // Reacts only while solved is true. Positions 0 and 2 hide the resolved section and any
        // other position shows it. For example, on a solved ticket position 1 reveals the section
        // and position 2 hides it again. When solved is false the section keeps the visibility
        // checkAndShowLayout gave it.
        fixterminSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                if (isSolved()) {
                    if (pos == 0 || pos == 2) {
                        resolvedHolder?.visibility = View.GONE
                    } else {
                        resolvedHolder?.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        // Gives each spinner's adapter the same drop-down row layout. A null adapter casts to
        // null, and the call is then skipped.
        var adapter = fixterminSpinner?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = technikerOnSiteSpinner?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = dnocCallSpinner?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = naviewDoneSpinner?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = resolvedSpinner1?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = workaroundResolvedSpinner1?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = notResolvedSpinner1?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = resolvedSpinner2?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        adapter = workaroundResolvedSpinner2?.adapter as ArrayAdapter<*>?
        adapter?.setDropDownViewResource(R.layout.item_spinner)

        // The holder is shown only for priority-one tickets. The mangelTicketButton handling in
        // the radio listeners depends on the same test.
        if (TicketViewHelper.isPriorityOne(AppState.getCurrentTicket())) {
            vodafoneHolder?.visibility = View.VISIBLE
        } else {
            vodafoneHolder?.visibility = View.GONE
        }

        // The dropdown holders are locals of initViews, so the lambdas capture them here and pass
        // them to onBehobenChecked and onWorkaroundChecked on every change.
        behobenRadioGroup?.setOnCheckedChangeListener { group, checkId ->
            onBehobenChecked(
                this,
                behobenDropdownHolder,
                notResolvedDropdownHolder,
                workaroundResolvedDropdownHolder,
                group,
                checkId
            )
        }
        workaroundRadioGroup?.setOnCheckedChangeListener { group, checkId ->
            onWorkaroundChecked(
                this,
                notResolvedDropdownHolder,
                workaroundResolvedDropdownHolder,
                group,
                checkId
            )
        }
        // Captures the ticket as it was read when initViews ran, so the ticket number passed on
        // comes from that moment.
        mangelTicketButton?.setOnClickListener { view ->
            openMangelTicket(
                ticket,
                this,
                view
            )
        }

        // Compares the visible spinner text, not the position, with the localised yes string. The
        // name field therefore appears only when exactly that text is selected.
        dnocCallSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val value = UiSupport.getSpinnerText(dnocCallSpinner)
                if (value == context?.getString(R.string.yes)) {
                    dnocNameHolder?.visibility = View.VISIBLE
                } else {
                    dnocNameHolder?.visibility = View.GONE
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }


        // Applies the server's progress. A not-solved ticket locks both radio groups on nein. A
        // solved ticket locks behoben on ja, or locks behoben on nein with workaround on ja when
        // ticketWorkaround is one. In both locked cases the stored solution is loaded from the
        // server, and the fixed-date controls are disabled.
        val helper = TicketStatusUtil(context, object : TicketStatusUtil.TicketCallback {
            override fun onTicketResult(
                success: Boolean,
                code: Int,
                ticketProgress: TicketProgress?
            ) {
                if (success) {
                    // The not-solved test comes first, so a ticket with both flags set to one is
                    // handled as not solved.
                    if (UiSupport.isOne(ticketProgress?.ticketNotSolved)) {
                        TicketViewHelper.setChildrenEnabledLater(workaroundRadioGroup, false)
                        TicketViewHelper.setChildrenEnabledLater(behobenRadioGroup, false)
                        TicketViewHelper.checkRadioLater(workaroundRadioGroup, R.id.ticket_stoerung_workaround_radio_nein)
                        TicketViewHelper.checkRadioLater(behobenRadioGroup, R.id.ticket_stoerung_behoben_radio_nein)
                        vodafoneHolder?.visibility = View.GONE
                        FormHelper.loadServerSolution(
                            ticketId,
                            rootView?.findViewById(R.id.ticket_stoerung_loesung_vom_server_spinner_holder),
                            rootView?.findViewById(R.id.ticket_stoerung_loesung_edit_text_1),
                            rootView?.findViewById(R.id.ticket_stoerung_loesung_edit_text_2)
                        )

                        // The dropdowns for picking a solution title are hidden, because the
                        // solution loaded from the server is shown instead.
                        behobenDropdownHolder?.visibility = View.GONE
                        workaroundResolvedDropdownHolder?.visibility = View.GONE
                        workaroundHolder?.visibility = View.VISIBLE
                        fixterminButton?.isEnabled = false
                        fixterminSpinner?.isEnabled = false
                    } else if (UiSupport.isOne(ticketProgress?.ticketSolved)) {
                        if (UiSupport.isOne(ticketProgress?.ticketWorkaround)) {
                            TicketViewHelper.setChildrenEnabledLater(workaroundRadioGroup, false)
                            TicketViewHelper.setChildrenEnabledLater(behobenRadioGroup, false)
                            TicketViewHelper.checkRadioLater(workaroundRadioGroup, R.id.ticket_stoerung_workaround_radio_ja)
                            TicketViewHelper.checkRadioLater(behobenRadioGroup, R.id.ticket_stoerung_behoben_radio_nein)
                            workaroundHolder?.visibility = View.VISIBLE
                        } else {
                            TicketViewHelper.setChildrenEnabledLater(behobenRadioGroup, false)
                            TicketViewHelper.checkRadioLater(behobenRadioGroup, R.id.ticket_stoerung_behoben_radio_ja)
                        }

                        vodafoneHolder?.visibility = View.GONE
                        FormHelper.loadServerSolution(
                            ticketId,
                            rootView?.findViewById(R.id.ticket_stoerung_loesung_vom_server_spinner_holder),
                            rootView?.findViewById(R.id.ticket_stoerung_loesung_edit_text_1),
                            rootView?.findViewById(R.id.ticket_stoerung_loesung_edit_text_2)
                        )

                        behobenDropdownHolder?.visibility = View.GONE
                        workaroundResolvedDropdownHolder?.visibility = View.GONE
                        fixterminButton?.isEnabled = false
                        fixterminSpinner?.isEnabled = false
                    }
                }
                // Set whether or not the request succeeded. A failed status load still lets the
                // form appear, just without any locking.
                problemLoaded = true
            }
        })

        // The status, detail and later requests all run independently, and none of them waits for
        // another.
        helper.loadTicket(ticketId)

        val ticketDetailBinder = TicketDetailBinder2(context)
        ticketDetailBinder.loadDetails(
            rootView?.findViewById<RecyclerView>(R.id.ticket_stoerung_kontakt_recycler_view),
            "Ticket",
            ticketId
        )

        // Starts the title and flag requests at staggered delays of 10 to 400 ms rather than all
        // at once. Each one only starts its request, and the poll notices when it finishes.
        UiSupport.runDelayed({ loadResolvedTitles(this) }, 10)
        UiSupport.runDelayed({ loadWorkaroundTitles(this) }, 100)
        UiSupport.runDelayed({ loadNotResolvedTitles(this) }, 200)
        UiSupport.runDelayed({ runFetchSolvedFlag(this) }, 300)
        UiSupport.runDelayed({ runFetchResponseId(this) }, 400)

        // The first check runs 500 ms from now and repeats until every loaded flag is set.
        scheduleDataCheck()
    }

    /**
     * Uses the server's blocker value directly as a spinner position.
     */
    private fun fetchResponseId() {
        val apiService: TicketService =
            ApiClientFactory.getClient(context).create(TicketService::class.java)

        apiService.getFixedDateBlocker(ticketId).enqueue(object : Callback<BlockerInfo> {
            override fun onResponse(
                call: Call<BlockerInfo>,
                response: Response<BlockerInfo>
            ) {
                // A body with blocker 2 stores 2 and selects the third spinner entry. An empty
                // body or a null blocker stores -1 and leaves the selection unchanged.
                selectedResponseId = response.body()?.getBlocker() ?: -1
                if (selectedResponseId != -1) {
                    fixterminSpinner?.setSelection(selectedResponseId)
                }
                responseIdFetched = true
            }

            // A failed request still marks this step as done, so the form is not held back.
            // selectedResponseId keeps its previous value, which is -1 right after resetState.
            override fun onFailure(call: Call<BlockerInfo>, t: Throwable) {
                responseIdFetched = true
            }
        })
    }

    private fun fetchSolvedFlag() {
        val apiService: TicketService =
            ApiClientFactory.getClient(context).create(TicketService::class.java)

        apiService.showFixedDateBlocker(ticketId).enqueue(object : Callback<BlockerVisibility> {
            override fun onResponse(
                call: Call<BlockerVisibility>,
                response: Response<BlockerVisibility>
            ) {
                // An empty body counts as not visible, so solved becomes false and
                // checkAndShowLayout shows the resolved section instead of the fixtermin section.
                solved = (response.body()?.isBlockerVisible() ?: false)
                detailsFetched = true
            }

            // On failure solved keeps its earlier value, which is false right after resetState.
            override fun onFailure(call: Call<BlockerVisibility>, t: Throwable) {
                detailsFetched = true
            }
        })
    }

    // Polls until every pending request has reported back
    private fun scheduleDataCheck() {
        // Posts to the main looper, so checkAndShowLayout changes views on the UI thread. Each
        // call schedules exactly one check.
        Handler(Looper.getMainLooper()).postDelayed({ checkAndShowLayout(this) }, 500)
    }

    /**
     * Shows a loading dialog while the chosen position is sent, and closes it on every path.
     * selectedResponseId changes only when the server reports isDone as true, so a rejected or
     * failed send keeps the earlier choice.
     */
    private fun sendFixtermin(position: Int) {

        val loadingDialog = LoadingDialog(context)
        loadingDialog.show()

        val apiService: TicketService =
            ApiClientFactory.getClient(context).create(TicketService::class.java)

        apiService.setFixedDateBlocker(ticketId, position)
            .enqueue(object : Callback<Completion> {
                override fun onResponse(call: Call<Completion>, response: Response<Completion>) {
                    if (response.body()?.isDone() == true) {
                        UiSupport.showToast(context?.getString(R.string.ticket_entstoerung_fixtermin_senden_erfolg))
                        selectedResponseId = position
                    } else {
                        // Also reached by a response whose body is missing or not done. The
                        // message is built from the response by ErrorParser.
                        UiSupport.showToast(
                            ErrorParser.getErrorMessage(response)
                        )
                    }
                    loadingDialog.dismiss()
                }

                // A network failure closes the dialog without showing a message.
                override fun onFailure(call: Call<Completion>, t: Throwable) {
                    loadingDialog.dismiss()
                }
            })
    }

    /**
     * Only the three type keys used by the load helpers map to a route. Any other key returns
     * before a request is made and sets no loaded flag.
     */
    private fun loadResponseTitles(
        type: String,
        spinner1: AppCompatSpinner?,
        spinner2: AppCompatSpinner?
    ) {
        val route = when (type) {
            "st\u00f6rung" -> "get_fs_resolved_response_titles"
            "workaround" -> "get_fs_workaround_response_titles"
            "not_resolved" -> "get_fs_not_resolved_response_titles"
            else -> ""
        }

        if (route.isEmpty()) {
            return
        }

        // PathApi takes the route as an argument, so one interface call serves all three title
        // lists.
        val apiService: PathApi = ApiClientFactory.getClient(context).create(PathApi::class.java)


        apiService.fetch(
            route,
            ticketId,
            FormHelper.getRequestParameter()
        )
            .enqueue(ResponseTitlesCallback(spinner1, spinner2, type, this))
    }

    /**
     * Fills the two spinners from the response and marks the matching title flag. The type strings
     * must match the ones in loadResponseTitles exactly, because a type that matches nothing sets
     * no flag and checkAndShowLayout keeps polling.
     */
    private class ResponseTitlesCallback(
        private val firstSpinner: AppCompatSpinner?,
        private val secondSpinner: AppCompatSpinner?,
        private val type: String,
        private val fragment: TicketEntstoerungFragment
    ) : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            FormHelper.fillSpinners(response, firstSpinner, secondSpinner)

            when (type) {
                "not_resolved" -> fragment.notResolvedTitlesLoaded = true
                "workaround" -> fragment.workaroundTitlesLoaded = true
                "st\u00f6rung" -> fragment.resolvedTitlesLoaded = true
            }
        }

        /**
         * On failure the spinners are left untouched, but the flag is still set so the form can
         * appear without these titles.
         */
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            when (type) {
                "not_resolved" -> fragment.notResolvedTitlesLoaded = true
                "workaround" -> fragment.workaroundTitlesLoaded = true
                "st\u00f6rung" -> fragment.resolvedTitlesLoaded = true
            }
        }
    }

    /**
     * Also clears the companion's radio flags, which affects every instance. It must run before
     * initViews, so that the loaded flags are false when the new poll starts.
     */
    private fun resetState() {
        behobenChanged = false
        behobenYes = false
        workaroundChanged = false
        workaroundYes = false
        resolvedTitlesLoaded = false
        workaroundTitlesLoaded = false
        notResolvedTitlesLoaded = false
        problemLoaded = false
        detailsFetched = false
        solved = false
        responseIdFetched = false
        selectedResponseId = -1
    }

    /**
     * Disables only the spinners listed here. Text fields are handled by disableTextFields, and
     * fixterminSpinner is not touched.
     */
    fun disableSpinners() {
        resolvedSpinner1?.isEnabled = false
        resolvedSpinner2?.isEnabled = false
        workaroundResolvedSpinner1?.isEnabled = false
        workaroundResolvedSpinner2?.isEnabled = false
        notResolvedSpinner1?.isEnabled = false
        notResolvedSpinner2?.isEnabled = false
        technikerOnSiteSpinner?.isEnabled = false
        dnocCallSpinner?.isEnabled = false
        naviewDoneSpinner?.isEnabled = false
    }

    /**
     * Looks the spinner up again instead of using fixterminSpinner. Returns -1 while rootView or
     * the spinner is missing.
     */
    fun getFixterminPosition(): Int {
        return rootView?.findViewById<AppCompatSpinner>(R.id.ticket_entstoerung_fixtermin_spinner)?.selectedItemPosition
            ?: -1
    }

    /**
     * Returns false when rootView or the button is missing, so true means a button that exists and
     * is disabled.
     */
    fun isFixterminButtonDisabled(): Boolean {
        return rootView?.findViewById<MaterialButton>(R.id.ticket_entstoerung_fixtermin_button)?.isEnabled?.not()
            ?: false
    }

    /**
     * These getters expose the form's widgets and state, so callers outside the fragment can read
     * the values directly.
     */
    fun getResolvedSpinner2(): AppCompatSpinner? = resolvedSpinner2
    fun getResolvedEditText(): CustomAppCompatEditText? = resolvedEditText
    fun getWorkaroundEditText(): CustomAppCompatEditText? = workaroundEditText
    fun getWorkaroundSolutionEditText(): CustomAppCompatEditText? = workaroundSolutionEditText
    fun getNotResolvedEditText(): CustomAppCompatEditText? = notResolvedEditText
    fun getDnocCallSpinner(): AppCompatSpinner? = dnocCallSpinner
    fun getDnocNameEditText(): CustomAppCompatEditText? = dnocNameEditText
    /**
     * Returns the last value set by fetchSolvedFlag or setSolved.
     */
    fun isSolved(): Boolean = solved
    fun getSelectedResponseId(): Int = selectedResponseId


    fun getNaviewDoneSpinner(): AppCompatSpinner? = naviewDoneSpinner
    fun getNotResolvedSpinner2(): AppCompatSpinner? = notResolvedSpinner2
    fun getTechnikerOnSiteSpinner(): AppCompatSpinner? = technikerOnSiteSpinner
    fun getWorkaroundResolvedSpinner2(): AppCompatSpinner? = workaroundResolvedSpinner2


    fun disableTextFields() {
        resolvedEditText?.isEnabled = false
        workaroundEditText?.isEnabled = false
        workaroundSolutionEditText?.isEnabled = false
        notResolvedEditText?.isEnabled = false
        dnocNameEditText?.isEnabled = false
    }

    /**
     * Only the vodafone types build a combined text from the extra spinners and the DNOC name. The
     * nokia and telvilor types return the plain field text, and unknown types return an empty
     * string.
     */
    fun getTextForType(typ: String): String {
        // Both combined keys pass the same extra spinners, the DNOC holder and its field, true and
        // an empty string to buildSolutionText. Only the leading field differs: resolvedEditText
        // for howRepaired and workaroundSolutionEditText for finalSolution. The workaround key has
        // a single plain variant.
        return when (typ) {
            "howRepaired_nokia" -> UiSupport.orEmpty(resolvedEditText?.text.toString())
            "howRepaired_vodafone" -> FormHelper.buildSolutionText(
                resolvedEditText,
                technikerOnSiteSpinner,
                dnocCallSpinner,
                dnocNameHolder,
                dnocNameEditText,
                naviewDoneSpinner,
                true,
                ""
            )
            "howRepaired_telvilor" -> UiSupport.orEmpty(resolvedEditText?.text.toString())
            "workaround" -> UiSupport.orEmpty(workaroundEditText?.text.toString())
            "finalSolution_nokia" -> UiSupport.orEmpty(workaroundSolutionEditText?.text.toString())
            "finalSolution_vodafone" -> FormHelper.buildSolutionText(
                workaroundSolutionEditText,
                technikerOnSiteSpinner,
                dnocCallSpinner,
                dnocNameHolder,
                dnocNameEditText,
                naviewDoneSpinner,
                true,
                ""
            )
            "finalSolution_telvilor" -> UiSupport.orEmpty(workaroundSolutionEditText?.text.toString())
            else -> ""
        }

    }

    /**
     * "nokia" and "telvilor" share the plain field text. Only "vodafone" adds the extra spinner
     * answers, and any other value gives an empty string.
     */
    fun getNotResolvedText(typ: String): String {
        // notResolvedEditText is the leading field in the combined case, with the same extra
        // inputs as getTextForType.
        return when (typ) {
            "nokia", "telvilor" -> UiSupport.orEmpty(notResolvedEditText?.text.toString())
            "vodafone" -> FormHelper.buildSolutionText(
                notResolvedEditText,
                technikerOnSiteSpinner,
                dnocCallSpinner,
                dnocNameHolder,
                dnocNameEditText,
                naviewDoneSpinner,
                true,
                ""
            )
            else -> ""
        }
    }

    /**
     * Calls the helper that locks the groups after the server status, passing false for both
     * groups. No checked state is changed here.
     */
    fun resetRadioGroups() {
        TicketViewHelper.setChildrenEnabledLater(behobenRadioGroup, false)
        TicketViewHelper.setChildrenEnabledLater(workaroundRadioGroup, false)
    }

    /**
     * Keeps one inflated view for the fragment's lifetime. The first call inflates it without
     * attaching it. Later calls detach the kept view from its old parent before returning it,
     * because a view can have only one parent. The fields bound in initViews therefore stay valid
     * when the view is recreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.fragment_ticket_entstoerung,
                container,
                false
            )
        } else {
            UiSupport.removeFromParent(rootView)
        }
        return rootView
    }

    /**
     * Reinitialises only when AppState's current ticket differs from the id in the companion,
     * which initViews sets. Returning to the same ticket keeps the form and what was entered.
     */
    override fun onResume() {
        super.onResume()
        val ticketId = AppState.getCurrentTicket()?.ticketId ?: -1
        if (ticketId != TicketEntstoerungFragment.ticketId) {
            // resetState must come before initViews, so the loaded flags are false when the new
            // poll starts.
            resetState()
            initViews()
            Logger.log("Ticket Entst\u00f6rung - Initialisiere ID: $ticketId - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Ticket Entst\u00f6rung - ID ist noch gleich! Keine Initialisierung n\u00f6tig!")
        }
    }

    // Shows the form once all requests have finished, otherwise checks again later
    private fun checkAndShowLayout(fragment: TicketEntstoerungFragment) {
        // All six flags must be true; if any is false, exactly one more check is posted. Example:
        // if the last request finishes at 1.2 s, the checks at 0.5 s and 1.0 s repost, and the
        // check at 1.5 s shows the form.
        if (!fragment.resolvedTitlesLoaded || !fragment.workaroundTitlesLoaded || !fragment.notResolvedTitlesLoaded || !fragment.problemLoaded || !fragment.detailsFetched || !fragment.responseIdFetched) {
            fragment.scheduleDataCheck()
        } else {
            // solved true shows only the fixtermin section, and the resolved section then follows
            // the fixtermin spinner listener. solved false hides the fixtermin section and shows
            // the resolved section.
            if (fragment.solved) {
                fragment.fixterminHolder?.visibility = View.VISIBLE
            } else {
                fragment.fixterminHolder?.visibility = View.GONE
                fragment.resolvedHolder?.visibility = View.VISIBLE
            }

            fragment.progressBar?.visibility = View.GONE

            // Read-only mode disables the whole view tree after the sections are set, including
            // controls the status callback left enabled.
            if (AppState.isReadOnly()) {
                UiSupport.setEnabledRecursive(fragment.rootView, false)
            }
        }
    }

    private fun onFixterminClick(
        fragment: TicketEntstoerungFragment,
        view: View
    ) {
        // Position 0 is treated as no choice, like -1, and shows the empty-choice toast. Any other
        // position, for example 3, is sent as 3.
        val position = fragment.fixterminSpinner?.selectedItemPosition ?: -1
        if (position != -1 && position != 0) {
            fragment.sendFixtermin(position)
        } else {
            UiSupport.showToast(fragment.context?.getString(R.string.ticket_entstoerung_fixtermin_leer))
        }
    }


    /**
     * For ja, shows the resolved inputs and hides the workaround, not-resolved and contact parts.
     * For nein, shows the workaround question and then follows that group's current answer,
     * leaving those parts unchanged while it has none. mangelTicketButton is changed only for
     * priority-one tickets. behobenChanged is set for any checked id, including ids outside both
     * branches.
     */
    private fun onBehobenChecked(
        fragment: TicketEntstoerungFragment,
        behobenDropdownHolder: LinearLayout?,
        notResolvedDropdownHolder: LinearLayout?,
        workaroundResolvedDropdownHolder: LinearLayout?,
        group: RadioGroup?,
        checkId: Int
    ) {

        when (checkId) {
            R.id.ticket_stoerung_behoben_radio_ja -> {
                behobenYes = true
                fragment.workaroundResolvedHolder?.visibility = View.VISIBLE
                behobenDropdownHolder?.visibility = View.VISIBLE
                fragment.workaroundHolder?.visibility = View.GONE
                fragment.workaroundSolutionHolder?.visibility = View.GONE
                if (TicketViewHelper.isPriorityOne(AppState.getCurrentTicket())) {
                    fragment.mangelTicketButton?.visibility = View.GONE
                }
                notResolvedDropdownHolder?.visibility = View.GONE
                fragment.contactHolder?.visibility = View.GONE
                workaroundResolvedDropdownHolder?.visibility = View.GONE
            }

            R.id.ticket_stoerung_behoben_radio_nein -> {
                behobenYes = false
                fragment.workaroundResolvedHolder?.visibility = View.GONE
                behobenDropdownHolder?.visibility = View.GONE
                fragment.workaroundHolder?.visibility = View.VISIBLE
                // Sets the same visibility that onWorkaroundChecked sets for the current
                // workaround answer, but leaves workaroundYes as it is. Switching behoben back to
                // nein therefore restores the matching sections without another workaround click.
                if (fragment.workaroundRadioGroup?.checkedRadioButtonId == R.id.ticket_stoerung_workaround_radio_ja) {
                    fragment.workaroundSolutionHolder?.visibility = View.VISIBLE
                    if (TicketViewHelper.isPriorityOne(AppState.getCurrentTicket())) {
                        fragment.mangelTicketButton?.visibility = View.GONE
                    }
                    notResolvedDropdownHolder?.visibility = View.GONE
                    fragment.contactHolder?.visibility = View.GONE
                    workaroundResolvedDropdownHolder?.visibility = View.VISIBLE
                } else if (fragment.workaroundRadioGroup?.checkedRadioButtonId == R.id.ticket_stoerung_workaround_radio_nein) {
                    fragment.workaroundSolutionHolder?.visibility = View.GONE
                    if (TicketViewHelper.isPriorityOne(AppState.getCurrentTicket())) {
                        fragment.mangelTicketButton?.visibility = View.VISIBLE
                    }
                    notResolvedDropdownHolder?.visibility = View.VISIBLE
                    fragment.contactHolder?.visibility = View.VISIBLE
                    workaroundResolvedDropdownHolder?.visibility = View.GONE
                }
            }
        }

        behobenChanged = true
    }

    /**
     * Records the answer in workaroundYes. ja shows the workaround solution and its dropdowns and
     * hides the not-resolved and contact parts, and nein does the reverse. workaroundChanged is
     * set on every call, even for an id matching neither branch.
     */
    private fun onWorkaroundChecked(
        fragment: TicketEntstoerungFragment,
        notResolvedDropdownHolder: LinearLayout?,
        workaroundResolvedDropdownHolder: LinearLayout?,
        group: RadioGroup?,
        checkId: Int
    ) {
        when (checkId) {
            R.id.ticket_stoerung_workaround_radio_ja -> {
                fragment.workaroundSolutionHolder?.visibility = View.VISIBLE

                if (TicketViewHelper.isPriorityOne(AppState.getCurrentTicket())) {
                    fragment.mangelTicketButton?.visibility = View.GONE
                }

                notResolvedDropdownHolder?.visibility = View.GONE
                fragment.contactHolder?.visibility = View.GONE
                workaroundResolvedDropdownHolder?.visibility = View.VISIBLE
                workaroundYes = true
            }

            R.id.ticket_stoerung_workaround_radio_nein -> {
                fragment.workaroundSolutionHolder?.visibility = View.GONE

                if (TicketViewHelper.isPriorityOne(AppState.getCurrentTicket())) {
                    fragment.mangelTicketButton?.visibility = View.VISIBLE
                }

                notResolvedDropdownHolder?.visibility = View.VISIBLE
                fragment.contactHolder?.visibility = View.VISIBLE
                workaroundResolvedDropdownHolder?.visibility = View.GONE
                workaroundYes = false
            }
        }

        workaroundChanged = true
    }

    /**
     * Hands the ticket to MangelticketActivity through its static fields, so they must be written
     * before startActivity. The id comes from the companion ticketId, the subtitle is null when no
     * ticket was current, and nothing starts without a context.
     */
    private fun openMangelTicket(
        ticket: Ticket2?,
        fragment: TicketEntstoerungFragment,
        view: View
    ) {
        MangelticketActivity.ticketId = ticketId
        MangelticketActivity.mode = "Ticket"
        MangelticketActivity.subtitle = ticket?.ticketNumber

        fragment.context?.startActivity(
            Intent(
                fragment.context,
                MangelticketActivity::class.java
            )
        )
    }

    /**
     * Each of these wrappers pairs a type key with its two spinners. They are run by the delayed
     * callbacks in initViews.
     */
    private fun loadResolvedTitles(fragment: TicketEntstoerungFragment) {
        fragment.loadResponseTitles(
            "st\u00f6rung", fragment.resolvedSpinner1, fragment.resolvedSpinner2
        )
    }

    private fun loadWorkaroundTitles(fragment: TicketEntstoerungFragment) {
        fragment.loadResponseTitles(
            "workaround", fragment.workaroundResolvedSpinner1, fragment.workaroundResolvedSpinner2
        )
    }

    private fun loadNotResolvedTitles(fragment: TicketEntstoerungFragment) {
        fragment.loadResponseTitles(
            "not_resolved", fragment.notResolvedSpinner1, fragment.notResolvedSpinner2
        )
    }

    /**
     * Run by the delayed callbacks in initViews at 300 ms and 400 ms.
     */
    private fun runFetchSolvedFlag(fragment: TicketEntstoerungFragment) {
        fragment.fetchSolvedFlag()
    }

    private fun runFetchResponseId(fragment: TicketEntstoerungFragment) {
        fragment.fetchResponseId()
    }

    /**
     * Overwrites the server-derived flag. The fixtermin listener and checkAndShowLayout read the
     * new value the next time they run.
     */
    fun setSolved(solved: Boolean) {
        this.solved = solved
    }

    /**
     * Changes only the stored id; fixterminSpinner's selection is not moved.
     */
    fun setSelectedResponseId(selectedResponseId: Int) {
        this.selectedResponseId = selectedResponseId
    }

    /**
     * Picks the spare-parts field by the companion's behobenYes: true reads the field in the
     * resolved section, false the field in the workaround solution section. Text that
     * UiSupport.isBlank reports as blank gives an empty string; otherwise the text is returned as
     * entered.
     */
    fun getWorkaroundSolutionText(): String {
        val servicePartsEditText = rootView?.findViewById<CustomAppCompatEditText>(
            if (behobenYes) R.id.ticket_stoerung_ersatzteile_loesung_edit_text else R.id.ticket_stoerung_ersatzteile_workaround_loesung_edit_text
        )
        return if (UiSupport.isBlank(servicePartsEditText?.text.toString())) {
            ""
        } else servicePartsEditText?.text.toString()
    }
}
