/*
 * Lets the user say whether the current ticket needs spare parts, open a shop page for it and
 * start its preparation. It also shows the spare-parts and team contact lists from the fetched
 * ticket. onResume runs initViews only when the current ticket id differs from the companion's
 * stored id. initViews wires the radio group and both buttons, then starts the ticket request and
 * a 100 ms polling loop. The request callback binds the lists, restores the stored answer and lock
 * state from AppState.Instance, and sets dataLoaded, which ends the polling.
 */
package app.ticket

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.model.AuthToken
import app.model.Ticket
import app.remote.ApiClientFactory
import app.remote.AuthService
import app.remote.ErrorParser
import app.remote.TicketService
import app.ui.CustomTabsLauncher
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.AppPrefs
import app.ui.TicketDetailBinder2
import app.ui.TicketStatusUtil
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.ui.GpsTracker
import app.config.AppConfig

class TicketSparePartsFragment : Fragment() {

    private var rootView: View? = null

    private var sparePartsHolder: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var neededRadioGroup: RadioGroup? = null

    /**
     * Kept so onResume can refresh its visibility without running initViews again.
     */
    private var startPreparationHolder: LinearLayout? = null

    private var shopButton: MaterialButton? = null

    /**
     * Set to true by either request callback and never cleared; the polling loop repeats until it
     * is true.
     */
    private var dataLoaded = false

    private var sparePartsDetailsHolder: LinearLayout? = null
    private var sparePartsRecycler: RecyclerView? = null

    private var teamDetailsHolder: LinearLayout? = null
    private var teamRecycler: RecyclerView? = null

    /**
     * Selects what the radio answer toggles. With 1, yes and no show and hide the shop button.
     * With 2, yes and no show and hide both detail holders. With 3, only no hides the holders. The
     * start value 0 matches no branch.
     */
    private var currentChoice: Int = 0

    companion object {
        /**
         * Separate from TicketDetailsFragment's field of the same name and shared by all instances
         * of this class. The click handlers read it when clicked, not when wired.
         */
        var loadedTicketId: Int = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_ersatzteile, container, false)
        } else {
            UiSupport.helper.removeFromParent(rootView)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        val currentId = AppState.Instance.currentTicket?.ticketId ?: -1

        if (currentId != loadedTicketId) {
            initViews()
            Logger.log("Ticket Ersatzteile - Initialisiere ID: $currentId - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Ticket Ersatzteile - ID ist noch gleich! Keine Initialisierung nötig!")
            // With the ticket unchanged, only this holder is updated, so it follows AppState's
            // preparation flag without a reload.
            startPreparationHolder?.visibility =
                if (AppState.Instance.isPreparationStarted()) View.GONE else View.VISIBLE
        }
    }

    private fun initViews() {
        // Set first because the click handlers and loadTicketDetails read this field instead of a
        // captured id.
        loadedTicketId = AppState.Instance.currentTicket?.ticketId ?: -1

        sparePartsHolder = rootView?.findViewById(R.id.ticket_ersatzteile_holder)
        progressBar = rootView?.findViewById(R.id.ticket_ersatzteile_progress_bar)

        sparePartsHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        neededRadioGroup =
            rootView?.findViewById(R.id.ticket_ersatzteile_noetig_radio_group)

        sparePartsDetailsHolder = rootView?.findViewById(R.id.ticket_ersatzteile_details_nokia_holder)
        sparePartsRecycler = rootView?.findViewById(R.id.ticket_ersatzteile_details_nokia_recycler_view)
        teamDetailsHolder = rootView?.findViewById(R.id.ticket_ersatzteile_details_telvilor_ag_holder)
        teamRecycler = rootView?.findViewById(R.id.ticket_ersatzteile_details_telvilor_ag_recycler_view)

        if (neededRadioGroup != null) {
            // Also fires for the check calls in bindTicketState, so restoring the stored answer
            // writes it back to AppState and marks the state changed. Example: with choice 2,
            // picking yes shows both detail holders and records that parts are needed.
            neededRadioGroup?.setOnCheckedChangeListener { _, checkedId ->

                when (checkedId) {
                    R.id.ticket_ersatzteile_noetig_radio_ja -> {
                        // The shop button appears only if AppPrefs allows it. Under choice 3, a
                        // yes changes no view but is still recorded.
                        if (isChoice(1) && AppPrefs.isShopVisible()) {
                            shopButton?.visibility = View.VISIBLE
                        } else if (isChoice(2)) {
                            sparePartsDetailsHolder?.visibility = View.VISIBLE
                            teamDetailsHolder?.visibility = View.VISIBLE
                        }

                        AppState.Instance.setSparePartsNeeded(true)
                    }

                    R.id.ticket_ersatzteile_noetig_radio_nein -> {
                        if (isChoice(1)) {
                            shopButton?.visibility = View.GONE
                        } else if (isChoice(2) || isChoice(3)) {
                            sparePartsDetailsHolder?.visibility = View.GONE
                            teamDetailsHolder?.visibility = View.GONE
                        }

                        AppState.Instance.setSparePartsNeeded(false)
                    }
                }

                AppState.Instance.markChanged(true)
            }
        }


        // Assigned after the radio listener is registered; the listener reads this field when it
        // fires.
        shopButton = rootView?.findViewById(R.id.ticket_ersatzteile_noetig_shop_button)

        if (shopButton != null) {
            shopButton?.setOnClickListener {

                val loading = LoadingDialog(context)
                loading.show()

                // Fetches a token and opens the shop with it for the current ticket
                ApiClientFactory.getClient(context)
                    .create(AuthService::class.java)
                    .getAuthToken()
                    .enqueue(object : Callback<AuthToken> {
                        override fun onResponse(
                            call: Call<AuthToken>,
                            response: Response<AuthToken>
                        ) {

                            if (response.isSuccessful) {

                                // The token and the stored ticket id are appended as query
                                // parameters to the configured shop address.
                                val externalUrl =
                                    AppConfig.shopUrl() +
                                        "?token=" + response.body()?.token +
                                        "&ticket_id=" + loadedTicketId

                                CustomTabsLauncher.openUrl(context, externalUrl)

                            } else {
                                UiSupport.helper.showToast(ErrorParser.parse(response))
                            }

                            loading.dismiss()
                        }

                        // A failed token request only closes the dialog; no message is shown.
                        override fun onFailure(call: Call<AuthToken>, t: Throwable) {
                            loading.dismiss()
                        }
                    })
            }
        }

        val preparationHolder = rootView?.findViewById<LinearLayout>(R.id.ticket_ersatzteile_start_vorbereitung_holder)
        startPreparationHolder = preparationHolder

        if (preparationHolder != null) {
            preparationHolder.visibility =
                if (AppState.Instance.isPreparationStarted()) View.GONE else View.VISIBLE
        }

        val startPreparationButton = rootView?.findViewById<MaterialButton>(R.id.ticket_ersatzteile_start_vorbereitung_button)

        if (startPreparationButton != null) {
            startPreparationButton.setOnClickListener {

                // Preparation can start only on an accepted ticket. Otherwise a 5000 ms toast is
                // shown and nothing is sent.
                if (!AppState.Instance.isTicketAccepted()) {
                    UiSupport.helper.showToastLong(
                        context?.getString(R.string.ticket_steps_warnung_ticket_annehmen),
                        5000
                    )
                    return@setOnClickListener
                }

                val loading = LoadingDialog(context)
                val statusUtil = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                    override fun onStatusResult(success: Boolean, errorMessage: String) {

                        loading.dismiss()

                        // On success the button stays disabled and, if a tracker instance exists,
                        // periodic GPS updates start. On failure the button is re-enabled and the
                        // error is shown. The holder is hidden only by onResume or
                        // hideStartPreparation.
                        if (success) {
                            startPreparationButton.isEnabled = false

                            val gpsTracker = GpsTracker.getInstance(context)
                            if (gpsTracker != null) {
                                gpsTracker.startPeriodicUpdates()
                            }
                        } else {
                            startPreparationButton.isEnabled = true
                            UiSupport.helper.showToastLong(errorMessage, 5000)
                        }
                    }
                })

                // Sends status id 8 for the stored ticket id. The dialog opens just before the
                // send and closes in the callback.
                val newStatusID = 8
                val ticketId = loadedTicketId

                loading.show()
                statusUtil.sendTicketSimple(ticketId, newStatusID)
            }
        }

        loadTicketDetails()
        scheduleLoadCheck()
    }

    // Checks again every 100 ms until the ticket request has finished
    private fun scheduleLoadCheck() {
        Handler(Looper.getMainLooper()).postDelayed({
            checkLoadedAndHide(this)
        }, 100)
    }

    private fun checkLoadedAndHide(fragment: TicketSparePartsFragment) {
        // Re-posts itself until dataLoaded is true. After that, if AppState reports the ticket as
        // loaded, every view under rootView is disabled.
        if (!fragment.dataLoaded) {
            fragment.scheduleLoadCheck()
        } else {
            if (AppState.Instance.isTicketLoaded()) {
                UiSupport.helper.setEnabledRecursive(fragment.rootView, false)
            }
        }
    }

    private fun loadTicketDetails() {
        val client = ApiClientFactory.getClient(context)
        val ticketService = client.create(TicketService::class.java)

        ticketService.getTicket(loadedTicketId).enqueue(object : Callback<Ticket> {
            override fun onResponse(call: Call<Ticket>, response: Response<Ticket>) {
                // An error response has no body, so the binder then gets a null ticket and both
                // lists as null. The state is bound either way.
                val ticket = response.body()

                val detailBinder = TicketDetailBinder2(ticket, context)

                detailBinder.bindContactListOptional(
                    ticket?.sparePartsDetails,
                    sparePartsDetailsHolder,
                    sparePartsRecycler,
                    false
                )

                detailBinder.bindContactListOptional(
                    ticket?.scheduler,
                    teamDetailsHolder,
                    teamRecycler,
                    false
                )

                bindTicketState()
                // Set only after bindTicketState, so the polling check sees the final radio and
                // lock state.
                dataLoaded = true
            }

            override fun onFailure(call: Call<Ticket>, t: Throwable) {
                // A failure still counts as finished so the polling loop ends; the holder is
                // shown as for an error response, and the error is shown too.
                bindTicketState()
                UiSupport.helper.showToastLong(t.localizedMessage, 5000)
                dataLoaded = true
            }
        })
    }

    private fun bindTicketState() {
        val state = AppState.Instance

        // The stored answer is restored only when AppState holds spare-parts info. check triggers
        // the radio listener for the current choice.
        if (state.hasSparePartsInfo()) {
            state.getSparePartsTextView()?.setText(state.getSparePartsText())

            if (state.isSparePartsNeeded()) {
                neededRadioGroup?.check(R.id.ticket_ersatzteile_noetig_radio_ja)
            } else {
                neededRadioGroup?.check(R.id.ticket_ersatzteile_noetig_radio_nein)
            }
        }

        // Runs after the restore and overrides it. Example: with choice 1, a stored yes and the
        // shop allowed, the listener first shows the shop button. A locked or read-only ticket
        // then disables the radios and hides the button again.
        if (state.isLockedForEdit() || state.isReadOnlyTicket()) {
            TicketViewHelper.setChildrenEnabledLater(neededRadioGroup, false)
            if (isChoice(1)) shopButton?.visibility = View.GONE
        }

        // Revealed whatever the outcome, which ends the loading state.
        sparePartsHolder?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
    }

    private fun isChoice(i: Int) = currentChoice == i

    fun disableNeededRadio() {
        TicketViewHelper.setChildrenEnabledLater(neededRadioGroup, false)
    }

    /**
     * Only stores the value. Visibility already set is not recomputed, so the new choice applies
     * at the next radio change.
     */
    fun setCurrentChoice(choice: Int) {
        currentChoice = choice
    }

    /**
     * Hides the holder without changing AppState, so a later initViews shows it again unless
     * preparation is marked started.
     */
    fun hideStartPreparation() {
        startPreparationHolder?.visibility = View.GONE
    }
}
