/*
 * Drives a step-by-step ticket workflow screen. It loads a ticket's progress from the server,
 * builds a navigation list of steps from the resulting flags, and swaps a child fragment into the
 * placeholder for whichever step is clicked. Control runs from onResume to loadTicket, then
 * bindViews, updateSubTitle and buildStepItems, and then a posted click reaches stepListener and
 * showStepFragment. One bottom button acts as the step action: stepListener sets its label from
 * the clicked step's title, and onNavButtonClick matches that label against cached strings to move
 * on, validate step inputs or send status to the server. Progress flags, the current ticket and
 * the cached labels live in the companion, so every instance shares them and they are readable
 * from outside the class.
 */
package app.ticket

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.TooltipCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.SitemanTicketSystem.R
import app.model.StepItem
import app.model.Ticket2
import app.model.TicketProgress
import app.ui.ChooseDialog
import app.ui.ClientUtil
import app.ui.ContactActions
import app.ui.GpsTracker
import app.ui.LoadingDialog
import app.ui.LocalDataStore
import app.ui.Logger
import app.ui.MainActivityHolder
import app.ui.TicketMenuHelper
import app.ui.TicketRegisterUtil
import app.ui.TicketStatusUtil
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.ui2.StepsNavigationAdapter

class TicketStepsFragment : Fragment() {
    
    /**
     * Class-wide state. Every field here outlives any one fragment instance, so values from the
     * last ticket remain until loadTicket resets the progress flags or bindViews rewrites the
     * labels.
     */
    companion object TicketStepsState {
        /**
         * Taken from the current ticket in onResume. When it is true, buildStepItems hides the
         * action button.
         */
        var readOnly = false
        /**
         * Progress flags. loadTicket first sets each one to false and then to the result of isOne
         * on the matching progress field. The action callbacks below overwrite single flags with
         * the server's answer.
         */
        var ticketAccepted = false
        var driveStarted = false
        var solvingStarted = false
        var ticketSolved = false
        var sparePartsNeeded = false
        var sparePartsAnswered = false
        var materialComplete = false
        var materialAnswered = false
        var onSite = false
        var ticketNotSolved = false
        /**
         * Id of the ticket whose steps were last built. In this class only updateSubTitle writes
         * it, and onResume compares against it to decide whether to reload.
         */
        var ticketId = 0
        /**
         * Ticket shown by the screen. This class reads it but never assigns it. When it is null,
         * onResume loads id -1 and updateSubTitle returns before building the steps.
         */
        var currentTicket: Ticket2? = null
        /**
         * When set, bindViews hides the overflow icon once and clears the flag, so the next bind
         * shows the icon again.
         */
        var overflowShown = false
        /**
         * One-shot switch. When it is set, the next buildStepItems leaves out the optional steps,
         * keeping only the details and site steps, and then clears it.
         */
        var hideOptionalSteps = false
        /**
         * Exposes the action button of the most recently bound instance through the companion.
         */
        var lastNavButton: MaterialTextView? = null
        /**
         * Action button labels, filled from string resources in bindViews. onNavButtonClick
         * identifies the action by comparing the button's current text with these values, so if
         * two labels were equal, the first matching branch in its chain would always win.
         */
        var nextButtonText = ""
        var acceptButtonText = ""
        var startButtonText = ""
        var sparePartsSendText = ""
        var materialSendText = ""
        var accessIssueSendText = ""
        var repairStartText = ""
        var repairDoneText = ""
        var activityStartText = ""
        var jobDoneText = ""
        var closeTicketText = ""

        /**
         * True only for a ticket whose type is exactly INM. With no current ticket it is false, so
         * the material path is used. This flag chooses spare parts over material, and repair over
         * activity, throughout the class.
         */
        val isInmTicket: Boolean
            get() = currentTicket?.ticketType == "INM"

        /**
         * Set by refresh and cleared by onResume when it starts the reload.
         */
        var reloadOnResume = false

        /** The next resume loads the ticket's progress from the server again and rebuilds the steps. */
        fun refresh() {
            reloadOnResume = true
        }
    }
    /**
     * Inflated once per fragment instance. Later onCreateView calls return this same view tree.
     */
    private var rootView: View? = null
    private var titleView: MaterialTextView? = null
    private var subTitleView: MaterialTextView? = null
    private var backArrow: ImageView? = null

    private var overflowIcon: ImageView? = null
    private var stepsRecycler: RecyclerView? = null
    private var navButton: MaterialTextView? = null
    /**
     * Holds the last child transaction begun by showStepFragment. It is created even when no
     * fragment matched, but it is committed only when one did.
     */
    private var pendingTransaction: FragmentTransaction? = null
    private var currentStep = 0
    /**
     * Marks that the single retry after a failed load has been used. Nothing in this class clears
     * it, so for this instance every later failed load shows the steps without retrying.
     */
    private var refreshPending = false
    /**
     * Items backing the navigation adapter, rebuilt in buildStepItems. enableStep receives this
     * list when a step becomes available without a rebuild.
     */
    private var stepItems = ArrayList<StepItem>()
    /**
     * Position of the step clicked last. advanceStep clicks the item after it.
     */
    private var stepPosition = 0
    /**
     * Step fragments, each created lazily by showStepFragment and kept for the life of this
     * instance. The typed getters return null for any step not yet opened, so the safe-call
     * comparisons in onNavButtonClick skip the checks that depend on that fragment.
     */
    private var detailsFragment: Fragment? = null
    private var sparePartsFragment: Fragment? = null
    private var materialFragment: Fragment? = null
    private var siteFragment: Fragment? = null
    private var accessFragment: Fragment? = null
    private var repairFragment: Fragment? = null
    private var activityFragment: Fragment? = null
    private var closingFragment: Fragment? = null

    /**
     * Reacts to a click on a step in the navigation list. It records the position, updates the
     * header and the action label, marks the clicked item apart from the others and shows that
     * step's fragment.
     */
    private val stepListener = object : StepsNavigationAdapter.StepListener {
        override fun onStepClicked(
            stepTitle: String,
            position: Int
        ) {
            stepPosition = position
            // The action button's label is derived from the step title, and onNavButtonClick later
            // matches exactly this label.
            getStatusTitleView()?.text = TicketMenuHelper.getTicketSectionText(stepTitle)
            // Positions are zero-based, so the first step appears as step 1.
            titleView?.text = context?.getString(R.string.ticket_steps_schritt, position+1, stepTitle.toString())
            val adapter = getStepsRecycler()?.adapter as StepsNavigationAdapter?
            val count = adapter?.itemCount ?: 0
            var index = 0
            // Walks every adapter position. findViewHolderForAdapterPosition returns null for
            // items that are not currently laid out, so only attached holders can be restyled
            // here.
            while (index < count) {
                // The second argument of applyState is false only for the clicked position. For
                // example, clicking position 2 in a six-item list passes true for positions 0, 1,
                // 3, 4 and 5.
                val viewHolder = getStepsRecycler()?.findViewHolderForAdapterPosition(index) as StepsNavigationAdapter.StepsViewHolder?
                StepsNavigationAdapter.applyState(viewHolder, position != index)
                index = index + 1
            }
            showStepFragment(stepTitle)
        }
    }

    /**
     * Computes the step that the ticket's progress points to and clicks it, which runs
     * stepListener as if the user had chosen that step.
     */
    private fun scrollToCurrentStep(stepsAdapter: StepsNavigationAdapter) {
        val stepIndex = computeStepIndex()
        Logger.log("Step X (Ticket): $stepIndex")
        // Posting defers the click to a later turn of the main thread instead of running it while
        // the adapter is still being installed.
        stepsRecycler?.post { stepsAdapter.clickItem(stepIndex) }
    }

    /**
     * An index equal to or above the item count falls back to the first step.
     */
    private fun clampStep(index: Int): Int {
        // Reads the installed adapter, so it must run after buildStepItems has set one. With no
        // adapter the count is 0 and every index becomes 0.
        val adapter = stepsRecycler?.adapter
        val itemCount = adapter?.itemCount ?: 0

        // Example: with 3 items, 5 and 3 become 0.
        return if (index >= itemCount) 0 else index
    }

    /**
     * Builds the step list for the current ticket, installs a fresh adapter wired to stepListener
     * and jumps to the step the progress flags point to. With all steps present, the order is
     * details, parts or material, site, Ticket-Anmelden, repair or activity, and closing, at
     * positions 0 to 5. computeStepIndex relies on these positions.
     */
    private fun buildStepItems() {
        stepItems.clear()
        // The third argument is the item's enabled state. Details, parts or material, and site are
        // always enabled, while the later steps follow the progress flags.
        stepItems.add(StepItem(MainActivityHolder.getStepTitle("Ticketdetails"), R.drawable.resource_ticket_details, true))
        if (!hideOptionalSteps) {
            if (TicketStepsState.isInmTicket) stepItems.add(StepItem(MainActivityHolder.getStepTitle("Ersatzteile"), R.drawable.resource_ersatzteile, true))
            else stepItems.add(StepItem(MainActivityHolder.getStepTitle("Material"), R.drawable.resource_material, true))
        }
        stepItems.add(StepItem(MainActivityHolder.getStepTitle("Standortdetails"), R.drawable.resource_site_details, true))
        if (!hideOptionalSteps) {
            // Enabled once the drive has started. The start branch of onNavButtonClick can also
            // turn it on later through enableStep.
            stepItems.add(StepItem(MainActivityHolder.getStepTitle("Ticket-Anmelden"), R.drawable.resource_anmelden, driveStarted))
            stepItems.add(StepItem(MainActivityHolder.getStepTitle(if (TicketStepsState.isInmTicket) "Entstörung" else "Tätigkeit"), R.drawable.resource_entstoerung, solvingStarted))
            // Closing is enabled once the ticket is marked either solved or not solved.
            stepItems.add(StepItem(MainActivityHolder.getStepTitle("Abschluss"), R.drawable.resource_abschluss, isStepEnabled(6)))
        }
        // Clearing the flag here makes the hidden-steps mode apply to one build only. For example,
        // with the flag set the list has just two items, so clampStep turns any computed index of
        // 2 or more into 0.
        hideOptionalSteps = false
        // Every build creates a new adapter, so the previous adapter and the states it applied to
        // its holders are replaced.
        val adapter = StepsNavigationAdapter(stepItems, stepsRecycler)
        stepsRecycler?.adapter = adapter
        adapter.setListener(stepListener)
        scrollToCurrentStep(adapter)
        // Read-only tickets get no action button at all.
        navButton?.visibility = if (readOnly) View.GONE else View.VISIBLE
    }

    /**
     * Only two indices have a meaning. Index 6 asks whether closing is open, and every index other
     * than 2 and 6 returns false.
     */
    private fun isStepEnabled(stepIndex: Int): Boolean {
        // Index 2 is the parts or material prerequisite. INM tickets check sparePartsAnswered, all
        // others check materialAnswered.
        if (stepIndex == 2) return if (TicketStepsState.isInmTicket) sparePartsAnswered else materialAnswered
        // Either outcome opens closing, so a ticket marked not solved can still be closed.
        if (stepIndex == 6) return ticketSolved || ticketNotSolved
        return false
    }

    /**
     * Returns the action button, so the status title that stepListener sets is actually the
     * button's label.
     */
    fun getStatusTitleView(): MaterialTextView? {
        return navButton
    }

    fun getStepsRecycler(): RecyclerView? {
        return stepsRecycler
    }

    /**
     * Finishes setting up the screen after a load. It toggles the overflow icon, caches the action
     * labels, finds the remaining views, wires the click handlers and then builds the sub-title
     * and the steps. backArrow and overflowIcon are looked up in loadTicket, so this must run
     * after it; that holds because loadTicket's callback is the only caller.
     */
    private fun bindViews() {
        if (overflowShown) {
            overflowIcon?.visibility = View.INVISIBLE
            overflowShown = false
        }
        else {
            overflowIcon?.visibility = View.VISIBLE
        }
        // Labels are re-read on every bind from the current context's resources. onNavButtonClick
        // compares against exactly these values.
        nextButtonText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_weiter)
        acceptButtonText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_ticket_annehmen)
        startButtonText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_start_anfahrt)
        sparePartsSendText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_ersatzteile_senden)
        materialSendText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_material_senden)
        accessIssueSendText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_zugangsprobleme_senden)
        repairStartText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_entstoerung_durchfuehren)
        repairDoneText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_entstoerung_durchgefuehrt)
        activityStartText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_taetigkeit_ausfuehren)
        jobDoneText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_auftrag_erledigt)
        closeTicketText = UiSupport.helper.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_ticket_abschliessen)
        val showDetails = Runnable { showStepFragment("Ticketdetails") }

        titleView = rootView?.findViewById(R.id.ticket_steps_title)
        subTitleView = rootView?.findViewById(R.id.ticket_steps_sub_title)
        stepsRecycler = rootView?.findViewById(R.id.ticket_steps_navigation_recycler_view)
        navButton = rootView?.findViewById(R.id.ticket_steps_navigation_button)
        // Publishes this instance's button through the companion.
        lastNavButton = navButton
        // Shown again after loadTicket hid it during loading. The click delegates back navigation
        // to the activity.
        backArrow?.visibility = View.VISIBLE
        backArrow?.setOnClickListener {
            val activity = context as MainActivity?
            activity?.onBackPressed()
        }
        overflowIcon?.let { TooltipCompat.setTooltipText(it, context?.getString(R.string.dokumente_adapter_notiz_tool_tip_3) ) }
        overflowIcon?.setOnClickListener { onOverflowClick(it) }
        navButton?.setOnClickListener { onNavButtonClick(it) }
        // This call also triggers buildStepItems, but only when the current ticket has an id.
        updateSubTitle()
    }

    /**
     * Opens the ticket's action menu. A missing owner is passed as 0 and a missing ticket number
     * as null.
     */
    private fun onOverflowClick(view: View) {
        TicketMenuHelper.showActionMenu(view, context, ticketId, "Ticket", currentTicket?.ticketOwner?:0, currentTicket?.ticketNumber)
    }

    /**
     * Runs the action named by the button's current label. Each branch checks the local flags and
     * step inputs, and on the first failure it shows a toast and stops. Otherwise it sends a
     * request behind a loading dialog and, on success, starts periodic GPS updates and updates
     * flags or steps.
     */
    private fun onNavButtonClick(view: View?) {
        // The next branch requires an accepted ticket before the screen can move on.
        if (TicketMenuHelper.textEquals(navButton, nextButtonText)) {
            if (!ticketAccepted) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_ticket_annehmen), 5000)
                return
            }
            // An unanswered parts or material question blocks moving on, except from the details
            // step. When the header text contains the details title, or the header or its text is
            // missing, the click falls through to advanceStep. For example, from the details step
            // with the question unanswered the screen still advances, but from the site step it
            // warns instead.
            if (!isStepEnabled(2)) {
                val titleText = titleView?.text
                if (!(titleView == null || titleText == null || titleText.contains(MainActivityHolder.getStepTitle("Ticketdetails")))) {
                    UiSupport.helper.showToastLong(if (TicketStepsState.isInmTicket) context?.getString(R.string.ticket_steps_warnung_ersatzteile) else context?.getString(R.string.ticket_steps_warnung_material), 5000)
                    return
                }
            }
            Logger.log("User hat auf 'Weiter'-Button geklickt!")
        }
        else if (TicketMenuHelper.textEquals(navButton, acceptButtonText)) {
            // Accept branch: sends status code 2 for the ticket. The result is written straight
            // into ticketAccepted, so a failed request leaves the ticket not accepted.
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                    ticketAccepted = isSolved
                    loading.dismissAfter(200)
                    if (isSolved) {
                        GpsTracker.getInstance(context)?.startPeriodicUpdates()
                        advanceStep()
                    }
                    else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })
            loading.show()
            status.sendTicketSimple(ticketId, 2)
            return
        }
        else if (TicketMenuHelper.textEquals(navButton, sparePartsSendText)) {
            // Spare parts branch: the ticket must be accepted and the question answered locally
            // before the answer is sent.
            if (!ticketAccepted) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_ticket_annehmen), 5000)
                return
            }
            if (!sparePartsAnswered) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_ersatzteile), 5000)
                return
            }
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                    loading.dismissAfter(200)
                    // The server's result replaces the local answer flag, so after a failure the
                    // question counts as unanswered again.
                    sparePartsAnswered = isSolved
                    if (isSolved) {
                        GpsTracker.getInstance(context)?.startPeriodicUpdates()
                        advanceStep()
                    }
                    else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })
            loading.show()
            // The spare-parts-needed flag is sent as 0 or 1.
            status.sendNeededSpareParts(ticketId, UiSupport.helper.booleanToInt(sparePartsNeeded))
            return
        }
        else if (TicketMenuHelper.textEquals(navButton, materialSendText)) {
            if (!ticketAccepted) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_ticket_annehmen), 5000)
                return
            }
            if (!materialAnswered) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_material), 5000)
                return
            }
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                    loading.dismissAfter(200)
                    // As with spare parts, a failed send resets the material answer flag.
                    materialAnswered = isSolved
                    if (isSolved) {
                        GpsTracker.getInstance(context)?.startPeriodicUpdates()
                        advanceStep()
                    }
                    else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })
            loading.show()
            // The material-complete flag is sent as 0 or 1.
            status.sendMaterialComplete(ticketId, UiSupport.helper.booleanToInt(materialComplete))
            return
        }
        else if (TicketMenuHelper.textEquals(navButton, startButtonText)) {
            // Start-of-drive branch: status code 3 is sent only for an accepted ticket with an
            // answered parts or material question. The two checks below only choose which warning
            // to show.
            if (ticketAccepted && isStepEnabled(2)) {
                val loading = LoadingDialog(context)
                val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                    override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                        // This branch calls dismiss directly, while the other branches use
                        // dismissAfter.
                        loading.dismiss()
                        driveStarted = isSolved
                        if (isSolved) {
                            GpsTracker.getInstance(context)?.startPeriodicUpdates()
                            getErsatzteileFragment()?.hideStartPreparation()
                            getMaterialFragment()?.refresh()
                            StepsNavigationAdapter.enableStep(stepItems, MainActivityHolder.getStepTitle("Ticket-Anmelden"))
                            // Here the step advances through the navigation dialog's choice, not
                            // directly.
                            showNavigationDialog()
                        }
                        else {
                            UiSupport.helper.showToastLong(errorMessage, 5000)
                        }
                    }
                })
                loading.show()
                status.sendTicketSimple(ticketId, 3)
                return
            }
            if (!ticketAccepted) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_ticket_annehmen), 5000)
                return
            }
            if (!isStepEnabled(2)) {
                UiSupport.helper.showToastLong(if (TicketStepsState.isInmTicket) context?.getString(R.string.ticket_steps_warnung_ersatzteile) else context?.getString(R.string.ticket_steps_warnung_material), 5000)
                return
            }
        }
        else if (TicketMenuHelper.textEquals(navButton, accessIssueSendText)) {
            // Access issue branch: reports access status 0 with AccessClarified. It changes no
            // flag and does not advance, and on success it only shows a confirmation toast.
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                    loading.dismissAfter(200)
                    if (isSolved) {
                        GpsTracker.getInstance(context)?.startPeriodicUpdates()
                        UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_text_zugangsprobleme_senden_erfolgreich), 5000)
                    }
                    else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })
            loading.show()
            status.sendAccessStatus(ticketId, 0, "AccessClarified")
            return
        }
        else if (TicketMenuHelper.textEquals(navButton, if (TicketStepsState.isInmTicket) repairStartText else activityStartText)) {
            // When an on-site visit is required, onSite must already be set. It is loaded
            // from the ticket's onSite value.
            if (getAccessFragment()?.isOnSiteRequired() == true && !onSite) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_vor_ort), 5000)
                return
            }
            // The access fragment decides which rule applies. When it requires an access check,
            // the access answer must exist and allow access; the ticket state is then requested
            // first, and only on success is access status 1 with AccessPossible sent. While no
            // access fragment exists, this check is false and the clarification path below runs.
            if (getAccessFragment()?.isAccessCheckRequired() == true) {
                if (!TicketAccessFragment.isAccessAnswered()) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_zugang_angabe), 5000)
                    return
                }
                if (TicketAccessFragment.isAccessAnswered() && !TicketAccessFragment.isAccessPossible()) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_zugang_nicht_moeglich), 5000)
                    return
                }
                if (TicketAccessFragment.isAccessAnswered() && TicketAccessFragment.isAccessPossible()) {
                    val loading = LoadingDialog(context)
                    // Two requests run in a row. After a successful state request the loading
                    // dialog stays up until the step callback closes it; if the first request
                    // fails, it is closed here.
                    val register = TicketRegisterUtil(context, object : TicketRegisterUtil.TicketListener {
                        override fun onResult(success: Boolean, errorMessage: String) {
                            if (success) {
                                TicketStatusUtil(context, EntstoerungStepCallback(loading, this@TicketStepsFragment))
                                    .sendAccessStatus(ticketId, 1, "AccessPossible")
                            }
                            else {
                                loading.dismiss()
                                UiSupport.helper.showToastLong(errorMessage, 5000)
                            }
                        }
                    })
                    loading.show()
                    register.requestTicketState(ticketId)
                    return
                }
            }
            else {
                // Clarification path: the same two requests, but it needs the clarification
                // answer, sends AccessClarified and uses TaetigkeitStepCallback for the result.
                if (!TicketAccessFragment.isClarificationAnswered()) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_zugang_angabe), 5000)
                    return
                }
                if (!TicketAccessFragment.isAccessPossible()) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_zugang_nicht_moeglich), 5000)
                    return
                }
                if (TicketAccessFragment.isClarificationAnswered() && TicketAccessFragment.isAccessPossible()) {
                    val loading = LoadingDialog(context)
                    val register = TicketRegisterUtil(context, object : TicketRegisterUtil.TicketListener {
                        override fun onResult(success: Boolean, errorMessage: String) {
                            if (success) {
                                TicketStatusUtil(context, TaetigkeitStepCallback(loading, this@TicketStepsFragment))
                                    .sendAccessStatus(ticketId, 1, "AccessClarified")
                            }
                            else {
                                loading.dismiss()
                                UiSupport.helper.showToastLong(errorMessage, 5000)
                            }
                        }
                    })
                    loading.show()
                    register.requestTicketState(ticketId)
                    return
                }
            }
        }
        else if (TicketMenuHelper.textEquals(navButton, repairDoneText)) {
            // Repair-done branch. The fixtermin checks run only when the repair fragment exists
            // and reports isSolved, and a fixtermin position of 0 or 2 is rejected.
            if (getEntstoerungFragment()?.isSolved() == true) {
                if (getEntstoerungFragment()?.getFixterminPosition() == 0) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_fixtermin_angabe), 5000)
                    return
                }
                if (getEntstoerungFragment()?.getFixterminPosition() == 2) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_fixtermin_angabe), 5000)
                    return
                }
                // The selected response must equal the fixtermin position. For example, position 1
                // with response 3 warns, while position 1 with response 1 passes.
                if (getEntstoerungFragment()?.getSelectedResponseId() != getEntstoerungFragment()?.getFixterminPosition()) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_10), 5000)
                    return
                }
                // While the fixtermin button is not disabled, a selected response of -1 is
                // rejected.
                if (getEntstoerungFragment()?.isFixterminButtonDisabled() == false) {
                    if (getEntstoerungFragment()?.getSelectedResponseId() == -1) {
                        UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_9), 5000)
                        return
                    }
                }
            }
            // The resolved question must have been answered. After that, either it was answered
            // yes or the workaround question must also have been answered.
            if (!TicketEntstoerungFragment.behobenChanged) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_stoerung_angabe), 5000)
                return
            }
            if (!TicketEntstoerungFragment.workaroundChanged && !TicketEntstoerungFragment.behobenYes) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_workaround_angabe), 5000)
                return
            }
            // the status util shows and closes the loading dialog itself here
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                    loading.dismissAfter(200)
                    if (isSolved) {
                        GpsTracker.getInstance(context)?.startPeriodicUpdates()
                        getEntstoerungFragment()?.disableSpinners()
                        getEntstoerungFragment()?.disableTextFields()
                        getEntstoerungFragment()?.resetRadioGroups()
                        getErsatzteileFragment()?.disableNeededRadio()
                        StepsNavigationAdapter.enableStep(stepItems, MainActivityHolder.getStepTitle("Abschluss"))
                        advanceStep()
                    }
                    else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })
            // Neither fixed nor worked around. The not-resolved text is fetched under a key chosen
            // by whichever ClientUtil client check matches the ticket, or an empty key when none
            // does, and it is sent through submitTicketResolution with true as the first argument.
            if (!TicketEntstoerungFragment.behobenYes && !TicketEntstoerungFragment.workaroundYes) {
                val owner = currentTicket?.ticketOwner
                val id = ticketId
                val reason = getEntstoerungFragment()?.getNotResolvedText(
                    if (ClientUtil.isPrimaryClient(currentTicket)) "nokia"
                    else if (ClientUtil.isSecondaryClient(currentTicket)) "vodafone"
                    else if (ClientUtil.isInternalClient(currentTicket)) "telvilor"
                    else ""
                ) ?: ""
                status.submitTicketResolution(true, owner, id, reason, getEntstoerungFragment()?.getNotResolvedSpinner2(), loading, getEntstoerungFragment(), getTaetigkeitFragment())
            }
            else {
                // Fixed or worked around. This gathers the repair and workaround spinners and the
                // texts for how it was repaired, the workaround and the final solution. The
                // client-specific text types are again chosen by the ClientUtil checks, everything
                // goes to submitWorkaround, and the fixed answer is passed as the third argument.
                val owner = currentTicket?.ticketOwner
                val id = ticketId
                val workaroundSelected = TicketEntstoerungFragment.behobenYes
                val repairSpinner = getEntstoerungFragment()?.getResolvedSpinner2()
                val workaroundSpinner = getEntstoerungFragment()?.getWorkaroundResolvedSpinner2()
                val howRepaired = getEntstoerungFragment()?.getTextForType(
                    if (ClientUtil.isPrimaryClient(currentTicket)) "howRepaired_nokia"
                    else if (ClientUtil.isSecondaryClient(currentTicket)) "howRepaired_vodafone"
                    else if (ClientUtil.isInternalClient(currentTicket)) "howRepaired_telvilor"
                    else ""
                ) ?: ""
                val workaround = getEntstoerungFragment()?.getTextForType("workaround") ?: ""
                val finalSolution = getEntstoerungFragment()?.getTextForType(
                    if (ClientUtil.isPrimaryClient(currentTicket)) "finalSolution_nokia"
                    else if (ClientUtil.isSecondaryClient(currentTicket)) "finalSolution_vodafone"
                    else if (ClientUtil.isInternalClient(currentTicket)) "finalSolution_telvilor"
                    else ""
                ) ?: ""
                val comment = getEntstoerungFragment()?.getWorkaroundSolutionText() ?: ""
                status.submitWorkaround(owner, id, workaroundSelected, repairSpinner, workaroundSpinner, howRepaired, workaround, finalSolution, comment, loading, getEntstoerungFragment())
            }
            return
        }
        else if (TicketMenuHelper.textEquals(navButton, jobDoneText)) {
            // Job-done branch. Its fixtermin checks mirror those of the repair step, but they run
            // only when the activity fragment exists and its isFsEnabled is true.
            if (getTaetigkeitFragment()?.isFsEnabled == true) {
                if (getTaetigkeitFragment()?.getFixterminSelection() == 0) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_fixtermin_angabe), 5000)
                    return
                }
                if (getTaetigkeitFragment()?.getFixterminSelection() == 2) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_fixtermin_angabe), 5000)
                    return
                }
                if (getTaetigkeitFragment()?.selectedIndex != getTaetigkeitFragment()?.getFixterminSelection()) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_10), 5000)
                    return
                }
                if (getTaetigkeitFragment()?.isFixterminButtonDisabled() == false) {
                    if (getTaetigkeitFragment()?.selectedIndex == -1) {
                        UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_9), 5000)
                        return
                    }
                }
            }
            // The possible question must have been answered first.
            if (!TicketTaetigkeitFragment.isMoeglichChanged) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_taetigkeit_angabe), 5000)
                return
            }
            // Both halves reduce to isAuftragChanged being false, so this warns whenever the job
            // question is unanswered, whatever isAuftragJa holds.
            if (TicketTaetigkeitFragment.isAuftragJa && !TicketTaetigkeitFragment.isAuftragChanged || !TicketTaetigkeitFragment.isAuftragChanged && !TicketTaetigkeitFragment.isAuftragJa) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_auftrag_erledigt_angabe), 5000)
                return
            }
            // The two answers must agree, yes with yes or no with no. For example, job done yes
            // with possible no warns, and that toast is shown for 8000 instead of 5000.
            if (TicketTaetigkeitFragment.isAuftragJa && !TicketTaetigkeitFragment.isMoeglichJa || !TicketTaetigkeitFragment.isAuftragJa && TicketTaetigkeitFragment.isMoeglichJa) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_taetigkeit), 8000)
                return
            }
            // the status util shows and closes the loading dialog itself here
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                    loading.dismissAfter(200)
                    if (isSolved) {
                        GpsTracker.getInstance(context)?.startPeriodicUpdates()
                        getTaetigkeitFragment()?.disableSpinners()
                        getTaetigkeitFragment()?.disableEditTexts()
                        getTaetigkeitFragment()?.resetRadioButtons()
                        getMaterialFragment()?.disableEditing()
                        StepsNavigationAdapter.enableStep(stepItems, MainActivityHolder.getStepTitle("Abschluss"))
                        advanceStep()
                    }
                    else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })
            // Both answers no goes through submitTicketResolution, with false as the first
            // argument and the activity fragment's form data as the reason. Both answers yes goes
            // through submitResolvedTicket.
            if (!TicketTaetigkeitFragment.isAuftragJa && !TicketTaetigkeitFragment.isMoeglichJa) {
                val owner = currentTicket?.ticketOwner
                val id = ticketId
                val reason = getTaetigkeitFragment()?.buildFormData() ?: ""
                status.submitTicketResolution(false, owner, id, reason, getTaetigkeitFragment()?.auftragSpinner, loading, getEntstoerungFragment(), getTaetigkeitFragment())
            }
            else {
                status.submitResolvedTicket(ticketId, loading, getTaetigkeitFragment())
            }
            return
        }
        else if (TicketMenuHelper.textEquals(navButton, closeTicketText)) {
            // Closing is refused while any local entries or changes for this ticket are still
            // pending.
            if (LocalDataStore.getPendingEntries(ticketId, "Ticket").size != 0) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_1), 5000)
                return
            }
            if (LocalDataStore.getPendingChanges(ticketId, "Ticket").size != 0) {
                UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_2), 5000)
                return
            }
            // For tickets that match the first ClientUtil check, a visible supply question must be
            // answered and its choice button disabled. For priority-two tickets, the question
            // button must also be disabled.
            if (ClientUtil.isPrimaryClient(currentTicket)) {
                if (getAbschlussFragment()?.isSupplyVisible() == true) {
                    if (getAbschlussFragment()?.isSupplyChosen() == false) {
                        UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_3), 5000)
                        return
                    }
                    if (getAbschlussFragment()?.isNokiaChoiceButtonDisabled == false) {
                        UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_5), 5000)
                        return
                    }
                }
                // The closing questions are asked (and sent) for priority-two tickets only.
                if (TicketViewHelper.isPriorityTwo(currentTicket) && getAbschlussFragment()?.isNokiaQuestionButtonDisabled == false) {
                    UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_6), 5000)
                    return
                }
            }
            // For tickets that match the second ClientUtil check, once a delay has been sent its
            // button must be disabled.
            if (ClientUtil.isSecondaryClient(currentTicket)) {
                if (getAbschlussFragment()?.isDelaySent() == true) {
                    if (getAbschlussFragment()?.isDelayButtonDisabled == false) {
                        UiSupport.helper.showToastLong(context?.getString(R.string.ticket_steps_warnung_lokal_8), 5000)
                        return
                    }
                }
            }
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
                    loading.dismissAfter(200)
                    if (isSolved) {
                        // After a successful close the ticket is marked not open, the list marked
                        // stale and the main screen refreshed. The steps are not advanced.
                        TicketOverviewFragment.setTicketOpen(false)
                        TicketFragment.setViewsBoundFlag(false)
                        MainActivityHolder.refresh()
                    }
                    else {
                        UiSupport.helper.showToastLong(errorMessage, 5000)
                    }
                }
            })
            loading.show()
            status.sendTicketSimple(ticketId, 9)
            return
        }
        // Reached only after the next branch's checks pass, or when the label matches none of the
        // cached texts. Every other branch returns on all of its paths.
        advanceStep()
    }

    /**
     * Shows the child fragment for a step title, creating it on first use. If this fragment is no
     * longer added, it goes back through the current activity and asks the user to reload instead.
     */
    private fun showStepFragment(stepTitle: String?) {
        if (!isAdded) {
            (UiSupport.helper.getActivityOrNull() as MainActivity?)?.onBackPressed()
            UiSupport.helper.showToast(UiSupport.helper.getActivityOrNull()?.getString(R.string.ticket_steps_neu_laden))
            return
        }
        // Each step fragment is created once per instance of this screen and then reused. Inputs
        // are kept when switching steps; a new one sets up on its first resume, whichever ticket
        // its class showed last. An unknown title yields null and nothing is shown.
        val fragment: Fragment? = when (stepTitle) {
            // Titles are matched through getStepTitle, the same mapping used when building the
            // items, so the keys here must match those in buildStepItems.
            MainActivityHolder.getStepTitle("Ticketdetails") -> {
                // The class-wide id is set to -2 around first creation, and the same is done for
                // the site, repair, activity and closing fragments. Spare parts sets its id before
                // creating the instance and also receives the ticket owner, or 0 when the owner is
                // missing.
                if (detailsFragment == null) detailsFragment = TicketDetailsFragment().also { TicketDetailsFragment.loadedTicketId = -2 }
                detailsFragment
            }
            MainActivityHolder.getStepTitle("Ersatzteile") -> {
                if (sparePartsFragment == null) {
                    TicketSparePartsFragment.loadedTicketId = -2
                    sparePartsFragment = TicketSparePartsFragment().apply {
                        setCurrentChoice(currentTicket?.ticketOwner ?: 0)
                    }
                }
                sparePartsFragment
            }
            MainActivityHolder.getStepTitle("Material") -> {
                if (materialFragment == null) materialFragment = TicketMaterialFragment()
                materialFragment
            }
            MainActivityHolder.getStepTitle("Standortdetails") -> {
                if (siteFragment == null) siteFragment = TicketSiteDetailsFragment().also { TicketSiteDetailsFragment.setCurrentTicketId(-2) }
                siteFragment
            }
            MainActivityHolder.getStepTitle("Ticket-Anmelden") -> {
                if (accessFragment == null) accessFragment = TicketAccessFragment()
                accessFragment
            }
            MainActivityHolder.getStepTitle("Entstörung") -> {
                if (repairFragment == null) repairFragment = TicketEntstoerungFragment().also { TicketEntstoerungFragment.ticketId = -2 }
                repairFragment
            }
            MainActivityHolder.getStepTitle("Tätigkeit") -> {
                if (activityFragment == null) activityFragment = TicketTaetigkeitFragment().also { TicketTaetigkeitFragment.setRequestId(-2) }
                activityFragment
            }
            MainActivityHolder.getStepTitle("Abschluss") -> {
                if (closingFragment == null) closingFragment = TicketClosureFragment().also { TicketClosureFragment.updateTicketId(-2) }
                closingFragment
            }
            else -> null
        }

        // Each switch replaces the placeholder's content and is added to the child back stack, so
        // the back stack grows by one entry for every step shown. Any exception from the
        // transaction is reported with a generic error toast.
        try {
            pendingTransaction = childFragmentManager.beginTransaction()
            if (fragment != null) {
                pendingTransaction?.replace(R.id.ticket_steps_frame_layout_placeholder, fragment)
                pendingTransaction?.addToBackStack(null)
                pendingTransaction?.commit()
            }
        } catch (ex: Exception) {
            UiSupport.helper.showToast(getString(R.string.error_unbekannt))
        }
    }

    private fun updateSubTitle() {
        // Without a current ticket id, nothing is updated and the steps are not built.
        val id = currentTicket?.ticketId ?: return
        // Recording the id here lets onResume skip reloading the same ticket.
        ticketId = id
        var fallback = currentTicket?.ticketNumber
        var solvedText = currentTicket?.resolvedUntil

        // The sub-title comes from the ticket number and resolvedUntil. Both blank gives the
        // fallback text with the id; a blank number gives resolvedUntil alone; both present gives
        // the combined text; a number alone gives just the number. For example, a set number with
        // a blank resolvedUntil falls through to the last case.
        subTitleView?.text = when {
            UiSupport.helper.isBlank(fallback) && UiSupport.helper.isBlank(solvedText) -> context?.getString(R.string.ticket_steps_fallback_ticket_sub_title, id).also { fallback = it }
            UiSupport.helper.isBlank(fallback) || !UiSupport.helper.isBlank(solvedText) -> when {
                UiSupport.helper.isBlank(fallback) && !UiSupport.helper.isBlank(solvedText) -> solvedText
                else -> context?.getString(R.string.ticket_steps_sub_title, fallback, solvedText).also { fallback = it }
            }
            else -> fallback
        }

        buildStepItems()
    }

    /**
     * Maps the progress flags to a list position, clamped to the item count. The cases are checked
     * in order: closing open gives 5, solving started gives 4, and anything else on site or
     * driving gives 3. Before either of those, the result is 2, 1 or 0, depending on whether the
     * parts or material question is answered and whether the ticket is accepted. For example, an
     * accepted ticket with the question unanswered and no drive gives 1, the parts or material
     * step.
     */
    private fun computeStepIndex(): Int {
        return when {
            isStepEnabled(6) -> {
                clampStep(5)
            }
            isStepEnabled(6).not() && solvingStarted -> {
                clampStep(4)
            }
            // The early steps apply only while the ticket is neither on site nor driving. Once
            // either flag is set, the Ticket-Anmelden step is chosen.
            !onSite && !driveStarted -> {
                if (isStepEnabled(2)) clampStep(2)
                else if (isStepEnabled(2).not() && ticketAccepted) clampStep(1)
                else clampStep(0)
            }
            else -> {
                clampStep(3)
            }
        }
    }

    /**
     * Asks whether to start map navigation to the site. The name and address come from
     * TicketSiteDetailsFragment's class-wide getters.
     */
    private fun showNavigationDialog() {
        val dialog = ChooseDialog(requireActivity())
        dialog.setTitle(context?.getString(R.string.ticket_steps_navigation_dialog_title) )
        dialog.setMessage("${TicketSiteDetailsFragment.getSiteName()}\n${TicketSiteDetailsFragment.getSiteAddress()}")
        dialog.setIconRes(R.drawable.resource_navigation)
        dialog.setPositiveText(context?.getString(R.string.ticket_steps_navigation_dialog_positive))
        dialog.setNegativeText(context?.getString(R.string.ticket_steps_navigation_dialog_negative))
        dialog.setCancelable(false)
        dialog.setListener(NavigationDialogListener(dialog, this@TicketStepsFragment))
        dialog.show()
    }

    /**
     * Clicks the item after the one clicked last, which runs stepListener for it. What happens
     * past the last item is up to the adapter.
     */
    private fun advanceStep() {
        (stepsRecycler?.adapter as StepsNavigationAdapter?)?.clickItem(stepPosition+1)
    }

    /**
     * Loads a ticket's progress and then binds the screen. All progress flags are reset first, so
     * a load that ends in failure gates every step as for a fresh ticket. Back and overflow stay
     * hidden and the progress bar stays visible until a result arrives.
     */
    private fun loadTicket(id: Int) {
        ticketAccepted = false
        driveStarted = false
        solvingStarted = false
        ticketSolved = false
        sparePartsNeeded = false
        sparePartsAnswered = false
        materialComplete = false
        materialAnswered = false
        onSite = false
        ticketNotSolved = false
        backArrow = rootView?.findViewById(R.id.ticket_steps_back_arrow)
        overflowIcon = rootView?.findViewById(R.id.ticket_steps_overflow_icon)
        backArrow?.visibility = View.GONE
        overflowIcon?.visibility = View.GONE
        val progressBar = rootView?.findViewById<ProgressBar>(R.id.ticket_steps_progress_bar)
        progressBar?.setVisibility(View.VISIBLE)
        val status = TicketStatusUtil(context, object : TicketStatusUtil.TicketCallback {
            override fun onTicketResult(success: Boolean, step: Int, data: TicketProgress?) {
                if (success) {
                    currentStep = step
                    ticketAccepted = UiSupport.helper.isOne(data?.ticketAccepted)
                    sparePartsNeeded = UiSupport.helper.isOne(data?.neededSpareParts)
                    sparePartsAnswered = UiSupport.helper.isOne(data?.setNeededSpareParts)
                    materialComplete = UiSupport.helper.isOne(data?.materialComplete)
                    materialAnswered = UiSupport.helper.isOne(data?.setMaterialComplete)
                    driveStarted = UiSupport.helper.isOne(data?.driveStarted)
                    onSite = UiSupport.helper.isOne(data?.onSite)
                    solvingStarted = UiSupport.helper.isOne(data?.solvingStarted)
                    ticketSolved = UiSupport.helper.isOne(data?.ticketSolved)
                    ticketNotSolved = UiSupport.helper.isOne(data?.ticketNotSolved)
                    progressBar?.visibility = View.GONE
                    bindViews()
                }
                else {
                    // one retry after a short delay before showing the steps anyway
                    if (!refreshPending) {
                        // On a first failure, the same load is retried once, 500 ms later on the
                        // main thread. refreshPending is set as the retry starts, so a second
                        // failure shows the steps with the reset flags.
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.postDelayed({
                            refreshPending = true
                            loadTicket(id)
                        }, 500)
                    }
                    else {
                        progressBar?.visibility = View.GONE
                        bindViews()
                    }
                }
            }
        })
        status.loadTicket(id)
    }

    /**
     * Typed views of the cached step fragments. Each one is null until its step has been shown
     * once.
     */
    fun getErsatzteileFragment(): TicketSparePartsFragment? {
        return sparePartsFragment as TicketSparePartsFragment?
    }

    fun getMaterialFragment(): TicketMaterialFragment? {
        return materialFragment as TicketMaterialFragment?
    }

    fun getTaetigkeitFragment(): TicketTaetigkeitFragment? {
        return activityFragment as TicketTaetigkeitFragment?
    }

    private fun getAbschlussFragment(): TicketClosureFragment? {
        return closingFragment as TicketClosureFragment?
    }

    fun getAccessFragment(): TicketAccessFragment? {
        return accessFragment as TicketAccessFragment?
    }

    fun getEntstoerungFragment(): TicketEntstoerungFragment? {
        return repairFragment as TicketEntstoerungFragment?
    }
    
    /**
     * Inflates the layout only once per instance and returns the same root on every later call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_steps, container, false)
        }

        return rootView
    }

    /**
     * Applies the current ticket each time the screen resumes: the read-only state, a reload when
     * needed, and the tickets item checked in the bottom navigation.
     */
    override fun onResume() {
        super.onResume()
        // With no current ticket the id is -1, which triggers a load of -1 whenever the stored id
        // is not -1.
        val ticketIdFromCurrent: Int = currentTicket?.ticketId ?: -1
        readOnly = currentTicket?.readonly?:false
        if (readOnly) {
            UiSupport.helper.showToast(context?.getString(R.string.ticket_adapter_read_only_modus))
        }

        // Reload only when the shown ticket differs from the last one loaded, or a reload was asked for.
        if (ticketIdFromCurrent != ticketId || reloadOnResume) {
            // Cleared before loading, so one refresh request leads to exactly one reload.
            reloadOnResume = false
            loadTicket(ticketIdFromCurrent)
            Logger.log("Ticket Steps - Initialisiere ID: " + ticketIdFromCurrent + " - Weil diese noch nicht geladen wurde!")
        }
        else Logger.log("Ticket Steps - ID ist noch gleich! Keine Initialisierung nötig!")

        val navView: NavigationBarView? = MainActivity.getBottomNav()
        navView?.menu?.findItem(R.id.menu_tickets)?.setChecked(true)
    }

    /**
     * Handles the navigation dialog. Positive opens maps at the ticket's coordinates and advances
     * 1500 ms later; negative advances at once; any other choice only closes the dialog.
     */
    private class NavigationDialogListener(
        private val dialog: ChooseDialog,
        private val fragment: TicketStepsFragment
    ) : ChooseDialog.ChooseListener {
        override fun onChoose(button: String) {
            dialog.dismiss()
            if (button == "positive") {
                val activity = fragment.activity
                // Missing coordinates fall back to 0.0.
                val lat = currentTicket?.wsg84North?.toDouble() ?: 0.0
                val lon = currentTicket?.wsg84West?.toDouble() ?: 0.0

                ContactActions.openMaps(activity, lat, lon)
                Handler(Looper.getMainLooper()).postDelayed({ fragment.advanceStep() }, 1500)
                return
            }

            if (button == "negative") {
                fragment.advanceStep()
            }
        }
    }

    /**
     * Completes the access-check path. The result becomes solvingStarted, and on success GPS
     * updates start, the access fragment is reset, the repair or activity step is enabled
     * according to the ticket type and the list advances.
     */
    private class EntstoerungStepCallback(
        private val loading: LoadingDialog,
        private val fragment: TicketStepsFragment
    ) : TicketStatusUtil.StatusCallback {
        override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
            solvingStarted = isSolved
            loading.dismissAfter(200)
            if (isSolved) {
                GpsTracker.getInstance(fragment.context)?.startPeriodicUpdates()
                fragment.getAccessFragment()?.resetState()
                StepsNavigationAdapter.enableStep(fragment.stepItems, MainActivityHolder.getStepTitle(if (TicketStepsState.isInmTicket) "Entstörung" else "Tätigkeit"))
                fragment.advanceStep()
            }
            else {
                UiSupport.helper.showToastLong(errorMessage, 5000)
            }
        }
    }

    /**
     * Handles the clarification path's result the same way as EntstoerungStepCallback, including
     * enabling the repair or activity step according to the ticket type.
     */
    private class TaetigkeitStepCallback(
        private val loading: LoadingDialog,
        private val fragment: TicketStepsFragment
    ) : TicketStatusUtil.StatusCallback {
        override fun onStatusResult(isSolved: Boolean, errorMessage: String) {
            solvingStarted = isSolved
            loading.dismissAfter(200)
            if (isSolved) {
                GpsTracker.getInstance(fragment.context)?.startPeriodicUpdates()
                fragment.getAccessFragment()?.resetState()
                StepsNavigationAdapter.enableStep(fragment.stepItems, MainActivityHolder.getStepTitle(if (TicketStepsState.isInmTicket) "Entstörung" else "Tätigkeit"))
                fragment.advanceStep()
            }
            else {
                UiSupport.helper.showToastLong(errorMessage, 5000)
            }
        }
    }
}
