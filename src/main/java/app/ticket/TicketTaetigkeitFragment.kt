/*
 * Shows and fills the activity form for the ticket held in AppState. When onResume sees a new
 * ticket id, it calls initViews, which binds the views and wires the listeners. initViews then
 * starts a status load, a contact list load and four staggered server requests, and each request
 * sets its own flag. scheduleCheck polls those flags every 500 ms, then reveals the form and hides
 * the progress bar. The two radio groups choose which holders are visible and record their answers
 * in companion state that is shared by all instances. The buildFormData and buildPayload methods
 * turn the fields into text through FormHelper.
 */
package app.ticket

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
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.model.BlockerInfo
import app.model.BlockerVisibility
import app.model.Completion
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

class TicketTaetigkeitFragment : Fragment()
{
    /**
     * These have a public getter and a private setter, so other code can read the view references;
     * they stay null until initViews has run.
     */
    var taetigkeitSpinner: AppCompatSpinner? = null
        private set

    var auftragSpinner: AppCompatSpinner? = null
        private set

    var technikerOnSiteSpinner: AppCompatSpinner? = null
        private set

    var dnocCallSpinner: AppCompatSpinner? = null
        private set

    private var dnocNameHolder: LinearLayout? = null

    var naviewDoneSpinner: AppCompatSpinner? = null
        private set

    var dnocNameEdit: CustomAppCompatEditText? = null
        private set

    var anmerkungEdit: CustomAppCompatEditText? = null
        private set

    var notResolvedEdit: CustomAppCompatEditText? = null
        private set

    private var fixterminHolder: LinearLayout? = null

    private var fixterminSpinner: AppCompatSpinner? = null

    private var fixterminButton: MaterialButton? = null

    /**
     * Filled from the showFixedDateBlocker response. When true, the fixed-date holder is shown and
     * the fixed-date spinner's selection decides whether taetigkeitHolder is visible.
     */
    var isFsEnabled = false

    /**
     * Kept across onCreateView calls, so the same inflated tree, with its listeners and loaded
     * data, is reused when the fragment's view is recreated.
     */
    private var rootView: View? = null

    private var moeglichRadioGroup: RadioGroup? = null

    private var auftragRadioGroup: RadioGroup? = null

    private var beschreibungAnmerkungHolder: LinearLayout? = null

    private var auftragErledigtHolder: LinearLayout? = null

    private var dropdownResolvedHolder: LinearLayout? = null

    private var dropdownNotResolvedHolder: LinearLayout? = null

    private var vodafoneHolder: LinearLayout? = null

    private var erstellerHolder: LinearLayout? = null

    private var taetigkeitHolder: LinearLayout? = null

    private var progressBar: ProgressBar? = null

    /**
     * Set by the TicketStatusUtil callback whether or not that load succeeded.
     */
    private var loaded = false

    /**
     * Returns the spare-parts text, or an empty string when UiSupport.isBlank reports it as blank.
     */
    val spareParts: String
        get()
        {
            val input = rootView?.findViewById<CustomAppCompatEditText>(R.id.ticket_taetigkeit_ersatzteile_edit_text)

            // Wenn das Feld leer ist, sende einfach ein leeres Feld.
            if (UiSupport.isBlank(input?.text.toString()))
            {
                return ""
            }

            return input?.text.toString()
        }

    // Prüft alle 500 ms, ob alle Daten geladen sind, und zeigt dann die Ansicht an.
    private fun scheduleCheck()
    {
        // The callback re-posts itself on the main looper every 500 ms until all five flags are
        // true. Each loader sets its flag on failure as well as on success, so failed requests
        // still let the loop end.
        Handler(Looper.getMainLooper()).postDelayed(
        {
            if (resolvedTitlesLoaded && notResolvedTitlesLoaded && loaded && fsLoaded && idLoaded)
            {
                // With the fixed-date feature on, only the fixed-date holder is revealed here;
                // taetigkeitHolder is left to the spinner listener, so a server index of 2 keeps
                // it hidden.
                if (isFsEnabled)
                {
                    fixterminHolder?.visibility = View.VISIBLE
                }
                else
                {
                    fixterminHolder?.visibility = View.GONE
                    taetigkeitHolder?.visibility = View.VISIBLE
                }

                progressBar?.visibility = View.GONE

                // When AppState reports isReady, the whole form is disabled once loading is
                // complete.
                if (AppState.Instance.isReady)
                {
                    UiSupport.setEnabledRecursive(rootView, false)
                }
            }
            else
            {
                scheduleCheck()
            }
        }, 500)
    }

    /**
     * Together with the fields below and loaded, these are the five flags scheduleCheck waits for;
     * resetState clears them all for a new ticket.
     */
    private var resolvedTitlesLoaded = false

    private var notResolvedTitlesLoaded = false

    private var fsLoaded = false
    private var idLoaded = false

    /**
     * The last fixed-date index that was either read from the server or successfully sent, or -1
     * when there is none.
     */
    var selectedIndex = -1

    /**
     * Hides the content and shows the progress bar before anything loads; scheduleCheck reverses
     * this later.
     */
    private fun initViews()
    {
        taetigkeitHolder = rootView?.findViewById(R.id.ticket_taetigkeit_holder)
        fixterminHolder = rootView?.findViewById(R.id.ticket_taetigkeit_fixtermin_holder)
        progressBar = rootView?.findViewById(R.id.ticket_taetigkeit_progress_bar)

        taetigkeitHolder?.visibility = View.GONE
        fixterminHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        // This must be set before the loads below, because every request uses it. With no current
        // ticket it is -1. It lives in the companion, so onResume compares against it.
        requestId = AppState.Instance.currentTicket?.ticketId ?: -1

        erstellerHolder = rootView?.findViewById(R.id.ticket_taetigkeit_ersteller_holder)

        moeglichRadioGroup = rootView?.findViewById(R.id.ticket_taetigkeit_moeglich_radio_group)
        auftragRadioGroup = rootView?.findViewById(R.id.ticket_taetigkeit_auftrag_radio_group)
        beschreibungAnmerkungHolder = rootView?.findViewById(R.id.ticket_taetigkeit_beschreibung_anmerkung_holder)
        anmerkungEdit = rootView?.findViewById(R.id.ticket_taetigkeit_anmerkung_edit_text)
        notResolvedEdit = rootView?.findViewById(R.id.ticket_taetigkeit_not_resolved_edit_text)
        technikerOnSiteSpinner = rootView?.findViewById(R.id.ticket_taetigkeit_techniker_on_site_spinner)

        dnocCallSpinner = rootView?.findViewById(R.id.ticket_taetigkeit_dnoc_call_spinner)
        dnocNameHolder = rootView?.findViewById(R.id.ticket_taetigkeit_dnoc_name_holder)
        naviewDoneSpinner = rootView?.findViewById(R.id.ticket_taetigkeit_naview_done_spinner)
        dnocNameEdit = rootView?.findViewById(R.id.ticket_taetigkeit_dnoc_name_edit_text)

        dropdownResolvedHolder = rootView?.findViewById(R.id.ticket_taetigkeit_dropdown_ticket_resolved_holder)
        dropdownNotResolvedHolder = rootView?.findViewById(R.id.ticket_taetigkeit_dropdown_ticket_not_resolved_holder)
        vodafoneHolder = rootView?.findViewById(R.id.ticket_taetigkeit_vodafone_holder)
        auftragErledigtHolder = rootView?.findViewById(R.id.ticket_taetigkeit_auftrag_erledigt_holder)

        taetigkeitSpinner = rootView?.findViewById(R.id.ticket_taetigkeit_dropdown_taetigkeit_spinner)
        auftragSpinner = rootView?.findViewById(R.id.ticket_taetigkeit_dropdown_auftrag_spinner)

        fixterminSpinner = rootView?.findViewById(R.id.ticket_taetigkeit_fixtermin_spinner)
        fixterminButton = rootView?.findViewById(R.id.ticket_taetigkeit_fixtermin_button)

        // Position 0, or -1 when nothing is selected, counts as no choice and only shows a toast.
        // Choosing position 3 sends index 3 to the server.
        fixterminButton?.setOnClickListener {
            val position = fixterminSpinner?.selectedItemPosition ?: -1

            if(position == -1 || position == 0)
            {
                UiSupport.showToast(context?.getString(R.string.ticket_entstoerung_fixtermin_leer))
            }
            else
            {
                sendFixtermin(position)
            }
        }

        // This only acts when the feature flag is on: positions 0 and 2 hide taetigkeitHolder,
        // while 1 and anything above 2 show it. With the flag off, the selection changes nothing
        // here.
        fixterminSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                if (isFsEnabled) {
                    when (position) {
                        0 -> {
                            taetigkeitHolder?.visibility = View.GONE
                        }
                        1 -> {
                            taetigkeitHolder?.visibility = View.VISIBLE
                        }
                        2 -> {
                            taetigkeitHolder?.visibility = View.GONE
                        }
                        else -> {
                            taetigkeitHolder?.visibility = View.VISIBLE
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Layout der Dropdowns anpassen.
        (fixterminSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (technikerOnSiteSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (dnocCallSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (naviewDoneSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (technikerOnSiteSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (taetigkeitSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (auftragSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)

        // The vodafone holder starts out visible; setRadioState hides it once the server reports a
        // final state.
        vodafoneHolder?.visibility = View.VISIBLE

        // Any answer here reveals auftragErledigtHolder. The layout then depends on both groups.
        // Ja with Ja gives the solution layout, and Ja with Nein gives the default layout. Nein
        // with Ja gives the default layout, and Nein with Nein gives the outage layout. If the
        // other group has no answer yet, Ja leaves the layout unchanged and Nein shows the default
        // layout.
        moeglichRadioGroup?.setOnCheckedChangeListener { _, checkedId ->

            auftragErledigtHolder?.visibility = View.VISIBLE

            when (checkedId)
            {
                R.id.ticket_taetigkeit_moeglich_radio_ja ->
                {
                    moeglichJa = true

                    if (auftragRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_auftrag_radio_ja)
                    {
                        showSolutionLayout()
                    }
                    else if (auftragRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_auftrag_radio_nein)
                    {
                        showDefaultLayout()
                    }
                }
                R.id.ticket_taetigkeit_moeglich_radio_nein ->
                {
                    moeglichJa = false

                    showDefaultLayout()

                    // Speziell für möglich nein & Auftrag erledigt nein.
                    if (auftragRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_auftrag_radio_ja)
                    {
                        showDefaultLayout()
                    }
                    else if (auftragRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_auftrag_radio_nein)
                    {
                        showOutageLayout()
                    }
                }
            }

            // This is recorded in the companion, so isMoeglichChanged stays true for every
            // instance until resetState runs.
            moeglichChanged = true
        }

        // This mirrors the table in the other listener. When the other group has no answer, the
        // layout is not changed, and unlike the other listener it does not reveal
        // auftragErledigtHolder.
        auftragRadioGroup?.setOnCheckedChangeListener { _, checkedId ->

            when (checkedId)
            {
                R.id.ticket_taetigkeit_auftrag_radio_ja ->
                {
                    auftragJa = true

                    if (moeglichRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_moeglich_radio_ja)
                    {
                        showSolutionLayout()
                    }
                    else if (moeglichRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_moeglich_radio_nein)
                    {
                        showDefaultLayout()
                    }
                }
                R.id.ticket_taetigkeit_auftrag_radio_nein ->
                {
                    auftragJa = false

                    if (moeglichRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_moeglich_radio_ja)
                    {
                        showDefaultLayout()
                    }
                    else if (moeglichRadioGroup?.checkedRadioButtonId == R.id.ticket_taetigkeit_moeglich_radio_nein)
                    {
                        showOutageLayout()
                    }
                }
            }

            auftragChanged = true
        }

        // Namensfeld nur anzeigen, wenn im Dropdown "Ja" gewählt ist.
        dnocCallSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // Compares the displayed text with the localized yes string, so the name field
                // only appears when the spinner entry matches that resource exactly.
                val text = UiSupport.getSpinnerText(dnocCallSpinner)

                if(text == context?.getString(R.string.yes))
                {
                    dnocNameHolder?.visibility = View.VISIBLE
                }
                else
                {
                    dnocNameHolder?.visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // On success, ticketNotSolved equal to one locks both radio groups to Nein. Otherwise
        // ticketSolved equal to one locks them to Ja. In either case the fixed-date controls are
        // disabled.
        TicketStatusUtil(context, object: TicketStatusUtil.TicketCallback
        {
            override fun onTicketResult(success: Boolean, hasActiveParts: Int, props: TicketProgress?)
            {
                if(success)
                {
                    if(UiSupport.isOne(props?.ticketNotSolved))
                    {
                        setRadioState(false)

                        fixterminButton?.isEnabled = false
                        fixterminSpinner?.isEnabled = false
                    }
                    else if(UiSupport.isOne(props?.ticketSolved))
                    {
                        setRadioState(true)

                        fixterminButton?.isEnabled = false
                        fixterminSpinner?.isEnabled = false
                    }
                }

                loaded = true
            }
        }).loadTicket(requestId)

        // Loads the ticket's contact entries into the contact recycler view for the current
        // requestId.
        var detailBinder = TicketDetailBinder2(context)
        detailBinder.loadDetails(rootView?.findViewById<RecyclerView>(R.id.ticket_taetigkeit_kontakt_recycler_view), "Ticket", requestId)

        // The four loads are started 10, 100, 200 and 300 ms apart. Their responses can still
        // arrive in any order, and scheduleCheck waits for all of them.
        UiSupport.runDelayed({
            loadResponseTitles("resolved", taetigkeitSpinner)
        },10)

        UiSupport.runDelayed({
            loadResponseTitles("not_resolved", auftragSpinner)
        },100)

        UiSupport.runDelayed({
            loadResolvedFlag()
        },200)

        UiSupport.runDelayed({
            loadTicketId()
        },300)

        scheduleCheck()
    }

    /**
     * Fetches the stored fixed-date blocker index. A missing body gives -1 and leaves the spinner
     * alone; a value of 2 selects spinner position 2.
     */
    private fun loadTicketId()
    {
        ApiClientFactory.getClient(context)
            .create(TicketService::class.java)
            .getFixedDateBlocker(requestId)
            .enqueue(object : Callback<BlockerInfo>
            {
                override fun onResponse(
                    call: Call<BlockerInfo>,
                    response: Response<BlockerInfo>
                ) {
                    selectedIndex = response.body()?.blocker ?: -1

                    if(selectedIndex != -1)
                    {
                        fixterminSpinner?.setSelection(selectedIndex)
                    }

                    idLoaded = true
                }

                override fun onFailure(call: Call<BlockerInfo>, t: Throwable) {
                    idLoaded = true
                }
            })
    }

    /**
     * Reads whether the fixed-date section is shown; a missing body or a failed request leaves
     * isFsEnabled false.
     */
    private fun loadResolvedFlag()
    {
        ApiClientFactory.getClient(context)
            .create(TicketService::class.java)
            .showFixedDateBlocker(requestId)
            .enqueue(object : Callback<BlockerVisibility>
            {
                override fun onResponse(call: Call<BlockerVisibility>, response: Response<BlockerVisibility>)
                {
                    isFsEnabled = response.body()?.isBlockerVisible ?: false

                    fsLoaded = true
                }

                override fun onFailure(call: Call<BlockerVisibility>, t: Throwable)
                {
                    fsLoaded = true
                }
            })
    }

    /**
     * Used only when both groups are answered Nein: the creator holder and the not-resolved
     * dropdown are shown.
     */
    private fun showOutageLayout()
    {
        erstellerHolder?.visibility = View.VISIBLE
        beschreibungAnmerkungHolder?.visibility = View.GONE
        dropdownResolvedHolder?.visibility = View.GONE
        dropdownNotResolvedHolder?.visibility = View.VISIBLE
    }

    /**
     * Shows only the creator holder and hides the description and both dropdown holders.
     */
    private fun showDefaultLayout()
    {
        erstellerHolder?.visibility = View.VISIBLE
        beschreibungAnmerkungHolder?.visibility = View.GONE
        dropdownResolvedHolder?.visibility = View.GONE
        dropdownNotResolvedHolder?.visibility = View.GONE
    }

    /**
     * Clears the companion answers and all load flags so that a new ticket goes through the
     * polling cycle from the start. requestId is not touched here because initViews reassigns it.
     */
    private fun resetState()
    {
        moeglichJa = false
        auftragJa = false

        resolvedTitlesLoaded = false
        notResolvedTitlesLoaded = false
        loaded = false
        fsLoaded = false
        idLoaded = false

        moeglichChanged = false
        auftragChanged = false

        isFsEnabled = false
        selectedIndex = -1
    }

    /**
     * Used when both groups are answered Ja: the description and resolved dropdown are shown, and
     * the creator holder is hidden.
     */
    private fun showSolutionLayout()
    {
        erstellerHolder?.visibility = View.GONE
        beschreibungAnmerkungHolder?.visibility = View.VISIBLE
        dropdownResolvedHolder?.visibility = View.VISIBLE
        dropdownNotResolvedHolder?.visibility = View.GONE
    }

    /**
     * A cached root view is detached from its previous parent before it is returned, because
     * Android refuses to add a view that already has a parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val oldView = rootView

        if (oldView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_ticket_taetigkeit, container, false)
        }
        else
        {
            // Bereits vorhandene View wiederverwenden.
            UiSupport.removeFromParent(oldView)
        }

        return rootView
    }

    /**
     * Re-initialises only when the current ticket id differs from the companion requestId.
     * Reopening the same ticket keeps the loaded form, while switching from ticket 41 to 42 resets
     * and reloads it.
     */
    override fun onResume()
    {
        super.onResume()

        var id = AppState.Instance.currentTicket?.ticketId ?: -1

        if(id != requestId)
        {
            resetState()
            initViews()

            Logger.log("Ticket Tätigkeit - Initialisiere ID: $id - Weil diese noch nicht geladen wurde!")
        }
        else
        {
            Logger.log("Ticket Tätigkeit - ID ist noch gleich! Keine Initialisierung nötig!")
        }
    }

    /**
     * Disables both radio groups and checks them as Ja/Ja or Nein/Nein through TicketViewHelper.
     * It also fills the solution fields for requestId through FormHelper.setupSolution.
     */
    private fun setRadioState(isChecked: Boolean)
    {
        TicketViewHelper.setChildrenEnabledLater(moeglichRadioGroup, false)
        TicketViewHelper.setChildrenEnabledLater(auftragRadioGroup, false)

        TicketViewHelper.checkRadioLater(moeglichRadioGroup, if (isChecked) R.id.ticket_taetigkeit_moeglich_radio_ja else R.id.ticket_taetigkeit_moeglich_radio_nein)
        TicketViewHelper.checkRadioLater(auftragRadioGroup, if (isChecked) R.id.ticket_taetigkeit_auftrag_radio_ja else R.id.ticket_taetigkeit_auftrag_radio_nein)

        vodafoneHolder?.visibility = View.GONE

        val solutionHolder = rootView?.findViewById<LinearLayout>(R.id.ticket_stoerung_loesung_vom_server_spinner_holder)
        val responseEdit1 = rootView?.findViewById<CustomAppCompatEditText>(R.id.ticket_stoerung_loesung_edit_text_1)
        val responseEdit2 = rootView?.findViewById<CustomAppCompatEditText>(R.id.ticket_stoerung_loesung_edit_text_2)

        FormHelper.setupSolution(requestId, solutionHolder, responseEdit1, responseEdit2)

        dropdownResolvedHolder?.visibility = View.GONE
        dropdownNotResolvedHolder?.visibility = View.GONE
        auftragErledigtHolder?.visibility = View.VISIBLE
    }

    /**
     * Locks the five dropdowns; none of these disable helpers are undone anywhere else in this
     * class.
     */
    fun disableSpinners()
    {
        taetigkeitSpinner?.isEnabled = false
        auftragSpinner?.isEnabled = false
        technikerOnSiteSpinner?.isEnabled = false
        dnocCallSpinner?.isEnabled = false
        naviewDoneSpinner?.isEnabled = false
    }

    fun disableEditTexts()
    {
        anmerkungEdit?.isEnabled = false
        notResolvedEdit?.isEnabled = false
        dnocNameEdit?.isEnabled = false
    }

    /**
     * Only disables the radio buttons; their checked state is left as it is.
     */
    fun resetRadioButtons()
    {
        TicketViewHelper.setChildrenEnabledLater(moeglichRadioGroup, false)
        TicketViewHelper.setChildrenEnabledLater(auftragRadioGroup, false)
    }

    /**
     * Returns -1 when the view has not been created yet.
     */
    fun getFixterminSelection() : Int
    {
        return rootView?.findViewById<AppCompatSpinner>(R.id.ticket_taetigkeit_fixtermin_spinner)?.selectedItemPosition ?: -1
    }

    /**
     * Returns false when the button cannot be found, so a missing view never counts as disabled.
     */
    fun isFixterminButtonDisabled() : Boolean
    {
        val button = rootView?.findViewById<MaterialButton>(R.id.ticket_taetigkeit_fixtermin_button)

        return button != null && !button.isEnabled
    }

    /**
     * Fills the given spinner from the response and marks the matching titles flag. The flag is
     * also marked on failure so that polling can finish; any type other than the two known ones
     * sets no flag.
     */
    private class TitlesCallback(private val spinner: AppCompatSpinner?, private val titleType: String, private val fragment: TicketTaetigkeitFragment) : Callback<JsonObject>
    {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>)
        {
            FormHelper.fillSpinner(response, spinner, null)

            when(titleType)
            {
                "resolved" -> fragment.resolvedTitlesLoaded = true
                "not_resolved" -> fragment.notResolvedTitlesLoaded = true
            }
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable)
        {
            when(titleType)
            {
                "resolved" -> fragment.resolvedTitlesLoaded = true
                "not_resolved" -> fragment.notResolvedTitlesLoaded = true
            }
        }
    }

    /**
     * Maps the title type to its endpoint path. Any other type returns without a request, so its
     * flag is never set.
     */
    private fun loadResponseTitles(type: String, spinner: AppCompatSpinner?)
    {
        val endpoint = when (type)
        {
            "resolved" -> "get_fs_resolved_response_titles"
            "not_resolved" -> "get_fs_not_resolved_response_titles"
            else -> ""
        }

        if (endpoint.isEmpty()) return

        ApiClientFactory.getClient(context)
            .create(PathApi::class.java)
            .getByPath(endpoint, requestId, FormHelper.getQueryParameter())
            .enqueue(TitlesCallback(spinner, type, this))
    }

    /**
     * Identical to buildPayload except that the first field is notResolvedEdit instead of
     * anmerkungEdit. Without a current ticket, the use case is passed as an empty string.
     */
    fun buildFormData(): String
    {
        return FormHelper.composeText(
            notResolvedEdit,
            technikerOnSiteSpinner,
            dnocCallSpinner,
            dnocNameHolder,
            dnocNameEdit,
            naviewDoneSpinner,
            true,
            AppState.Instance.currentTicket?.usecase ?: ""
        )
    }

    fun buildPayload(): String
    {
        return FormHelper.composeText(
            anmerkungEdit,
            technikerOnSiteSpinner,
            dnocCallSpinner,
            dnocNameHolder,
            dnocNameEdit,
            naviewDoneSpinner,
            true,
            AppState.Instance.currentTicket?.usecase ?: ""
        )
    }

    /**
     * This state is static, so it is shared by every instance of the fragment and survives view
     * recreation. Only resetState and setRequestId change it from outside the listeners.
     */
    companion object
    {
        // Set once the 'moeglich' radio group has changed.
        private var moeglichChanged = false

        private var moeglichJa = false

        // Set once the 'auftrag' radio group has changed.
        private var auftragChanged = false

        private var auftragJa = false

        private var requestId = 0

        val isAuftragJa: Boolean get() = auftragJa

        val isMoeglichJa: Boolean get() = moeglichJa

        val isAuftragChanged: Boolean get() = auftragChanged

        val isMoeglichChanged: Boolean get() = moeglichChanged

        // Changing the id here also changes what onResume compares against, so the next resume may
        // reload the form or skip reloading it.
        fun setRequestId(id: Int)
        {
            requestId = id
        }
    }

    /**
     * A loading dialog covers the request and is dismissed on every path. Only a body with isDone
     * true updates selectedIndex and shows the success toast; any other response shows the text
     * from ErrorParser, and a network failure closes the dialog without a message.
     */
    private fun sendFixtermin(index: Int)
    {
        val loadingDialog = LoadingDialog(context)

        loadingDialog.show()

        ApiClientFactory.getClient(context)
            .create(TicketService::class.java)
            .setFixedDateBlocker(requestId, index)
            .enqueue(object: Callback<Completion> {
                override fun onResponse(call: Call<Completion>, response: Response<Completion>) {

                    if(response.body()?.isDone == true)
                    {
                        UiSupport.showToast(context?.getString(R.string.ticket_entstoerung_fixtermin_senden_erfolg))

                        selectedIndex = index
                    }
                    else
                    {
                        UiSupport.showToast(ErrorParser.parse(response))
                    }

                    loadingDialog.dismiss()
                }

                override fun onFailure(call: Call<Completion>, t: Throwable) {

                    loadingDialog.dismiss()
                }
            })
    }
}
