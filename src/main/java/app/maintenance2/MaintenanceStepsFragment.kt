/*
 * Runs the multi-step maintenance screen: a RecyclerView of step entries picks which child
 * fragment fills the placeholder frame, and one text label below it acts as the action button for
 * the current step. On resume the fragment compares the summary's id with the last bound id. When
 * they differ it clears the step flags, fetches the progress status, and then runs bindViews,
 * updateSubTitle, buildSteps and scrollToStep in that order. The companion holds the state that
 * other classes can reach: the selected summary, read-only mode, the per-step flags, the label
 * strings and one-shot switches. Taps on the label are routed by the label's current text. Each
 * action calls WartungStatusUtil or WartungRegisterUtil, sets the matching flag from the result,
 * enables the next step and advances the selection by one.
 */
package app.maintenance2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.TooltipCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.SitemanTicketSystem.R
import app.model.MaintenanceSummary
import app.model.ProgressStatus
import app.model.StepItem
import app.task.AsyncTaskException
import app.ui.AppPrefs
import app.ui.ChecklistExporter
import app.ui.ChooseDialog
import app.ui.ContactActions
import app.ui.GpsTracker
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.MainActivityHolder as Navigator
import app.ui.TicketMenuHelper
import app.ui.UiSupport
import app.ui.WartungRegisterUtil
import app.ui.WartungStatusUtil
import app.ui2.StepsNavigationAdapter
import org.json.JSONArray

/**
 * Child step fragments and view references live in instance fields, while the flags and labels
 * live in the companion. The instance fields survive view re-creation because onCreateView hands
 * back the same rootView.
 */
class MaintenanceStepsFragment : Fragment() {

    // the primary container view
    private var rootView: View? = null

    // header controls (title/sub title and step indicators)
    private var titleView: MaterialTextView? = null
    private var subTitleView: MaterialTextView? = null
    /**
     * The back arrow and overflow icon are looked up in loadWartung, not in bindViews, so
     * bindViews only affects them after loadWartung has run at least once.
     */
    private var backArrow: ImageView? = null
    private var overflowIcon: ImageView? = null

    // recyclerView and label beneath
    private var stepsRecycler: RecyclerView? = null
    /**
     * This is the same view as the companion's navigationButton; bindViews assigns both from one
     * lookup.
     */
    private var navigationButtonView: MaterialTextView? = null
    /**
     * Holds the latest child transaction begun by showStep; every call replaces it.
     */
    private var fragmentTransaction: FragmentTransaction? = null

    // step index reported by the status request
    private var currentStep: Int = 0

    // set once a failed status request has been retried
    private var loaded: Boolean = false

    // tracks selected step for navigation callbacks
    private var selectedIndex: Int = 0

    // cached data for step list
    private var stepItems: ArrayList<StepItem> = ArrayList()

    // cached fragment instances hosted for each step
    private var detailsFragment: Fragment? = null
    /**
     * showStep creates each step fragment the first time its title is shown and reuses it
     * afterwards, so a step keeps one instance for the lifetime of this fragment.
     */
    private var siteFragment: Fragment? = null
    private var signInFragment: Fragment? = null
    private var checkFragment: Fragment? = null
    private var logFragment: Fragment? = null
    private var closeFragment: Fragment? = null

    // step tap listener forwarded from recycler adapter
    private val stepListener = object : StepsNavigationAdapter.StepListener {

        // process step selection, update label and toggle visibility
        override fun onStepClicked(clickedTitle: String, index: Int) {
            // remember the selected step
            selectedIndex = index
            // update label
            getNavigationButtonView()?.text = TicketMenuHelper.getMaintenanceSectionText(clickedTitle)
            // update title
            titleView?.text = context?.getString(R.string.ticket_steps_schritt, index + 1, clickedTitle)
            // hide label for last step with simple flow when not readonly
            if (isSimpleFlow && clickedTitle == Navigator.getStepTitle("Abschluss") && !readOnly) {
                // Together with the next branch, this hides the label whenever readOnly is set,
                // and in the simple flow also on the closing step. Every other case shows the
                // label.
                getNavigationButtonView()?.visibility = View.GONE
            } else if (readOnly) {
                // hide label if application is in read-only mode
                getNavigationButtonView()?.visibility = View.GONE
            } else {
                // show else
                getNavigationButtonView()?.visibility = View.VISIBLE
            }
            // iterate over all visible steps and toggle dimmed visual
            val adapter = getStepsRecyclerView()?.adapter as StepsNavigationAdapter?
            val rendered = adapter?.itemCount ?: 0
            // Every position except the clicked one is passed true. For example, clicking index 2
            // of six steps passes true for 0, 1, 3, 4 and 5 and false for 2.
            for (position in 0 until rendered) {
                // findViewHolderForAdapterPosition returns null for rows that are not currently
                // laid out, so applyState can receive a null holder here.
                val rowHolder = getStepsRecyclerView()?.findViewHolderForAdapterPosition(position) as StepsNavigationAdapter.StepsViewHolder?
                StepsNavigationAdapter.applyState(rowHolder, index != position)
            }
            // move to the selected fragment
            showStep(clickedTitle)
        }
    }

    /**
     * Static state shared across instances of this fragment. The values persist between visits
     * until loadWartung resets the step flags or another caller changes them.
     */
    companion object {
        /**
         * Copied from wartungItem on every onResume. buildSteps and onStepClicked hide the
         * navigation label while it is set.
         */
        var readOnly = false
            private set
        val isReadOnly get() = readOnly
        /**
         * Id of the last summary bound by updateSubTitle. onResume reloads only when wartungItem's
         * id differs from it, and every status request started from the navigation label sends
         * this id.
         */
        var wartungId = 0
        /**
         * Summary supplied from outside this class. onResume reads its id and read-only flag; the
         * sub title, overflow menu, map coordinates and simple-flow decision all read from it as
         * well.
         */
        var wartungItem: MaintenanceSummary? = null
        /**
         * Gives public read access to the label bound in bindViews; only this class can replace
         * it.
         */
        var navigationButton: MaterialTextView? = null
            private set

        /**
         * Step flags. loadWartung clears all six, the status callback sets them from the fetched
         * progress, and each label action sets one from the result of its request.
         * computeStepIndex picks the furthest step whose flag is set, and buildSteps passes the
         * flags into the StepItem entries.
         */
        var anfahrtAllowed = false
        var anmeldenAllowed = false
        var checkAllowed = false
        var protokollAllowed = false
        val isProtokollAllowed get() = protokollAllowed
        var vorOrtAllowed = false
        var abschlussAllowed = false

        // simple flow
        var isSimpleFlow = false
            /**
             * loadWartung derives this from wartungItem.qualityCheck. In this flow the sign-in
             * step is left out, the first three flags are forced true after a successful fetch,
             * and indices from the check step onward shift down by one.
             */
            private set

        // hides the overflow icon on the next bind
        var overflowHidden = false

        // skips the optional steps on the next build
        var suppressSteps = false

        // site name
        var siteName = ""
            /**
             * Cleared in loadWartung and set in bindViews from the summary's maintenanceNumber.
             */
            private set

        /**
         * onNavigationClicked compares the current label text against these labels. They keep
         * their initial values until bindViews fills them from string resources, so routing by
         * text works only after the first bind.
         */
        var weiterLabel = ""
            private set
        var annehmenLabel = ""
            private set
        var startAnfahrtLabel = ""
            private set
        var zugangsproblemeLabel = ""
            private set
        var auswahlDurchfuehrenLabel = ""
            private set
        var durchgefuehrtLabel = ""
            private set
        var protokollLabel = ""
            private set
        var closeLabel = ""
            private set
    }

    // inflate and cache the container
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate only once
        if (rootView == null) {
            // Inflated only on the first call. Later calls return the same view instance, so the
            // references stored in the fields keep pointing at the views on screen.
            rootView = inflater.inflate(R.layout.fragment_wartung_steps, container, false)
        }
        return rootView
    }

    // bind data when shown
    override fun onResume() {
        super.onResume()
        // read the summary item for id and read-only
        val id = wartungItem?.maintenanceId ?: -1
        // With no summary the id is -1. wartungId is only ever taken from a summary's id, so in
        // that case a load is attempted on every resume.
        val ro = wartungItem?.readOnly ?: false
        // Set on every resume before any reload, so read-only mode applies even when the same
        // maintenance is reopened.
        readOnly = ro
        // set read-only indicator only if explicitly true
        if (ro) {
            UiSupport.showToast(context?.getString(R.string.ticket_adapter_read_only_modus))
        }
        // reload when id changed
        if (id != wartungId) {
            // wartungId changes only when updateSubTitle runs after the fetch. A load that has not
            // finished leaves it unchanged, so the next resume starts another load.
            loadWartung(id)
            Logger.log("Wartung Steps - Initialisiere ID: ${id} - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Wartung Steps - ID ist noch gleich! Keine Initialisierung nötig!")
        }
        // highlight the maintenance navigation item
        MainActivity.bottomNav?.menu?.findItem(R.id.menu_wartung)?.isChecked = true
    }

    // bind header views, labels and click handlers
    private fun bindViews() {
        // One-shot switch: when set, the icon is hidden for this bind and the switch is cleared,
        // so the following bind shows the icon again.
        if (overflowHidden) {
            overflowIcon?.visibility = View.INVISIBLE
            overflowHidden = false
        } else {
            overflowIcon?.visibility = View.VISIBLE
        }
        // The labels are filled before any step is selected, because onNavigationClicked routes
        // taps by comparing the label with these values.
        weiterLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_weiter)
        annehmenLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_wartung_annehmen)
        startAnfahrtLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_start_anfahrt)
        zugangsproblemeLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_zugangsprobleme_senden)
        auswahlDurchfuehrenLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_wartung_durchfuehren)
        durchgefuehrtLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_wartung_durchgefuehrt)
        protokollLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_wartung_protokoll)
        closeLabel = UiSupport.getStringOrEmpty(context, R.string.ticket_steps_text_auswahl_wartung_abschliessen)
        // These lookups must come before updateSubTitle, which fills subTitleView and, through
        // buildSteps, installs the adapter on stepsRecycler.
        titleView = rootView?.findViewById(R.id.wartung_steps_title)
        subTitleView = rootView?.findViewById(R.id.wartung_steps_sub_title)
        stepsRecycler = rootView?.findViewById(R.id.wartung_steps_navigation_recycler_view)
        // loadWartung found and hid the back arrow and overflow icon; they become visible again
        // here once the data is bound.
        backArrow?.visibility = View.VISIBLE
        backArrow?.setOnClickListener { onBackClicked(it) }
        overflowIcon?.let {
            TooltipCompat.setTooltipText(it, context?.getString(R.string.dokumente_adapter_notiz_tool_tip_3))
        }
        overflowIcon?.setOnClickListener { onOverflowClicked(it) }
        siteName = wartungItem?.maintenanceNumber ?: ""
        val button = rootView?.findViewById<MaterialTextView>(R.id.wartung_steps_navigation_button)
        navigationButtonView = button
        // Published through the companion so other classes can reach the label; both references
        // point at the same view.
        navigationButton = button
        button?.setOnClickListener { onNavigationClicked(it) }
        // Last step of the bind chain: updateSubTitle stores wartungId and calls buildSteps, which
        // rebuilds the list and selects the starting step.
        updateSubTitle()
    }

    // replace the step host with selected fragment
    private fun showStep(title: String) {
        // bail out if not attached
        if (!isAdded) {
            // When the fragment is not attached, childFragmentManager cannot be used. The activity
            // is sent back and a toast is shown instead of switching steps.
            val mainActivityIntent = UiSupport.getActivityOrNull() as MainActivity?
            mainActivityIntent?.onBackPressed()
            val activity = UiSupport.getActivityOrNull()
            UiSupport.showToast(activity?.getString(R.string.wartung_steps_neu_laden))
            return
        }
        // resolve fragment instance by title
        val fragment: Fragment? = when {
            // The titles come from the same Navigator.getStepTitle calls that buildSteps uses, so
            // each list entry maps to exactly one branch. An unmatched title yields null, and
            // nothing is committed.
            title == Navigator.getStepTitle("Wartungsdetails") -> {
                if (detailsFragment == null) detailsFragment = MaintenanceDetailsFragment()
                detailsFragment
            }
            title == Navigator.getStepTitle("Standortdetails") -> {
                if (siteFragment == null) siteFragment = WartungSiteDetailsFragment()
                siteFragment
            }
            title == Navigator.getStepTitle("Wartung-Anmelden") -> {
                if (signInFragment == null) signInFragment = MaintenanceSignupFragment()
                signInFragment
            }
            title == Navigator.getStepTitle("Wartung-Check") -> {
                if (checkFragment == null) checkFragment = MaintenanceChecklistFragment()
                checkFragment
            }
            title == Navigator.getStepTitle("Wartungsprotokoll") -> {
                if (logFragment == null) logFragment = MaintenanceLogFragment()
                logFragment
            }
            title == Navigator.getStepTitle("Abschluss") -> {
                if (closeFragment == null) closeFragment = MaintenanceCloseFragment()
                closeFragment
            }
            else -> null
        }
        // replace the hosted fragment; failures are reported to the user
        try {
            // Each successful switch is added to the child back stack, so repeated step changes
            // pile up entries there. Exceptions from beginning or committing the transaction are
            // caught and shown as a generic error toast.
            fragmentTransaction = childFragmentManager.beginTransaction()
            fragment?.let {
                fragmentTransaction?.replace(R.id.wartung_steps_frame_layout_placeholder, it)
                fragmentTransaction?.addToBackStack(null)
                fragmentTransaction?.commit()
            }
        } catch (e: Exception) {
            UiSupport.showToast(getString(R.string.error_unbekannt))
        }
    }

    // update sub title with maintenance number and date
    private fun updateSubTitle() {
        // Without a summary or its id the method returns before buildSteps, leaving the step list
        // unbuilt and wartungId unchanged.
        val item = wartungItem ?: return
        val id = item.maintenanceId ?: return
        // Storing the id here is what lets onResume skip reloading the same maintenance on the
        // next visit.
        wartungId = id
        val number = item.maintenanceNumber
        val until = item.carriedOutUntil
        subTitleView?.let { view ->
            val text: String? = when {
                // There are four cases. Both blank gives the fallback text formatted with the id.
                // If only one is present, that one is shown alone. Both present use the combined
                // format. For example, a number with a blank date shows just the number.
                UiSupport.isBlank(number) && UiSupport.isBlank(until) ->
                    context?.getString(R.string.ticket_steps_fallback_wartung_sub_title, id)
                !UiSupport.isBlank(number) && UiSupport.isBlank(until) -> number
                UiSupport.isBlank(number) && !UiSupport.isBlank(until) -> until
                else -> context?.getString(R.string.ticket_steps_sub_title, number, until)
            }
            view.text = text
        }
        buildSteps()
    }

    // compute the step index to scroll to based on flow flags
    private fun computeStepIndex(): Int {
        // Returns the furthest step whose flag is set. In the full list (details 0, site 1,
        // sign-in 2, check 3, log 4, close 5), abschlussAllowed gives 5. The simple list has no
        // sign-in entry, so adjustStepIndex turns 5 into 4, which is still the close step.
        if (abschlussAllowed) return clampStepIndex(adjustStepIndex(5))
        if (protokollAllowed) return clampStepIndex(adjustStepIndex(4))
        if (!protokollAllowed && checkAllowed) return clampStepIndex(adjustStepIndex(3))
        // the simple flow has no sign-in step
        if (!isSimpleFlow) {
            // Before the check step, both the on-site and sign-in flags land on the sign-in entry
            // at 2, and anfahrtAllowed alone lands on site details at 1. The simple flow skips
            // these checks because it has no sign-in entry.
            if (vorOrtAllowed) return clampStepIndex(2)
            if (anmeldenAllowed) return clampStepIndex(2)
            if (!anmeldenAllowed && anfahrtAllowed) return clampStepIndex(1)
        }
        // With no flag set, the first step is selected.
        return clampStepIndex(0)
    }

    // ask whether to open navigation to the site
    private fun showNavigationDialog() {
        // requireActivity throws if the fragment is not attached when the dialog is built.
        val dialog = ChooseDialog(requireActivity())
        dialog.setTitle(context?.getString(R.string.ticket_steps_navigation_dialog_title))
        // The site name and address come from WartungSiteDetailsFragment's companion values, not
        // from wartungItem.
        dialog.setMessage(WartungSiteDetailsFragment.siteName + "\n" + WartungSiteDetailsFragment.siteAddress)
        dialog.setIconRes(R.drawable.resource_navigation)
        dialog.setPositiveText(
            context?.getString(R.string.ticket_steps_navigation_dialog_positive)
        )
        dialog.setNegativeText(
            context?.getString(R.string.ticket_steps_navigation_dialog_negative)
        )
        dialog.setCancelable(false)
        // set listener
        dialog.setListener(object : ChooseDialog.ChooseListener {
            override fun onChoose(button: String) {
                // The dialog is dismissed before the choice is handled; a button value other than
                // the two handled strings only dismisses it.
                dialog.dismiss()
                when (button) {
                    "positive" -> {
                        // open map application with coordinates from summary
                        val lat = wartungItem?.latitude?.toDouble() ?: 0.0
                        // Missing coordinates fall back to 0.0. On this path the step advance is
                        // posted on the main looper 1500 ms later, while the negative choice
                        // advances at once.
                        val lng = wartungItem?.longitude?.toDouble() ?: 0.0
                        ContactActions.openMaps(activity, lat, lng)
                        // advance to the next step after a short delay
                        Handler(Looper.getMainLooper()).postDelayed({ refreshAdapter() }, 1500)
                    }
                    "negative" -> {
                        // advance to the next step
                        refreshAdapter()
                    }
                }
            }
        })
        dialog.show()
    }

    // advance to the step after the selected one
    private fun refreshAdapter() {
        // Advances by asking the adapter to click the position after selectedIndex, which is the
        // last index reported to stepListener. For example, after step 2 it requests 3. Nothing
        // happens while no adapter is installed.
        val adapter = stepsRecycler?.adapter as StepsNavigationAdapter?
        adapter?.clickItem(selectedIndex + 1)
    }

    // handle initial load of the maintenance details to drive step state
    private fun loadWartung(id: Int) {
        // reset step flags before request
        anfahrtAllowed = false
        anmeldenAllowed = false
        checkAllowed = false
        protokollAllowed = false
        vorOrtAllowed = false
        abschlussAllowed = false
        // The simple flow is decided from the summary before the request, so buildSteps and
        // computeStepIndex see it even when the fetch fails.
        isSimpleFlow = UiSupport.isOne(wartungItem?.qualityCheck)
        siteName = ""
        // every step page loads the maintenance anew on its next resume (a new steps page has new ones)
        MaintenanceDetailsFragment.setCurrentId(0)
        WartungSiteDetailsFragment.loadedSiteId = 0
        MaintenanceSignupFragment.ticketId = 0
        MaintenanceChecklistFragment.currentChecklistId = 0
        MaintenanceLogFragment.setCurrentId(0)
        MaintenanceCloseFragment.setCurrentId(0)
        backArrow = rootView?.findViewById(R.id.wartung_steps_back_arrow)
        overflowIcon = rootView?.findViewById(R.id.wartung_steps_overflow_icon)
        // The back and overflow icons stay hidden while loading; bindViews makes them visible
        // again.
        backArrow?.visibility = View.GONE
        overflowIcon?.visibility = View.GONE
        // spinner shown until callback completes
        val loading = rootView?.findViewById<ProgressBar>(R.id.wartung_steps_progress_bar)
        loading?.visibility = View.VISIBLE
        // The callback drives the rest of the setup. On success, or on a final failure, it calls
        // bindViews, so the screen is bound either way; only the first failure is retried.
        WartungStatusUtil(context, object : WartungStatusUtil.DetailCallback {
            override fun onResult(success: Boolean, statusCode: Int, detail: ProgressStatus?) {
                if (success) {
                    currentStep = statusCode
                    // status flags
                    anfahrtAllowed = UiSupport.isOne(detail?.maintenanceAccepted)
                    anmeldenAllowed = UiSupport.isOne(detail?.driveStarted)
                    vorOrtAllowed = UiSupport.isOne(detail?.onSite)
                    checkAllowed = UiSupport.isOne(detail?.solvingStarted)
                    protokollAllowed = UiSupport.isOne(detail?.maintenanceSolved)
                    abschlussAllowed = UiSupport.isOne(detail?.protocolsFinished)
                    // simple path flattens intermediate steps
                    if (isSimpleFlow) {
                        // These forced flags let the simple flow behave as if maintenanceAccepted,
                        // driveStarted and onSite were all set, so only the later steps depend on
                        // the fetched detail.
                        anfahrtAllowed = true
                        anmeldenAllowed = true
                        vorOrtAllowed = true
                    }
                    loading?.visibility = View.GONE
                    bindViews()
                } else if (!loaded) {
                    // retry once after a short delay
                    Handler(Looper.getMainLooper()).postDelayed({
                        // loaded is set before the retry and never cleared in this class. Only one
                        // retry happens per fragment instance, and later failures, including a
                        // failed retry, go straight to bindViews.
                        loaded = true
                        loadWartung(id)
                    }, 500)
                } else {
                    // After the retry also fails, the screen is bound with the flags cleared at
                    // the start of the load, so computeStepIndex selects the first step.
                    loading?.visibility = View.GONE
                    bindViews()
                }
            }
        }).fetchDetail(id)
    }

    // populate stepItems with current flag-driven list
    private fun buildSteps() {
        // Rebuilt from scratch on every bind. This gives six entries in the full flow, five in the
        // simple flow, and two when suppressSteps is set.
        stepItems.clear()
        // The first two entries are always added with true.
        stepItems.add(StepItem(Navigator.getStepTitle("Wartungsdetails"), R.drawable.resource_wartung, true))
        stepItems.add(
            StepItem(
                Navigator.getStepTitle("Standortdetails"),
                R.drawable.resource_site_details,
                true
            )
        )
        // optional steps are skipped when suppressed; the simple flow has no sign-in step
        if (!suppressSteps) {
            if (!isSimpleFlow) {
                stepItems.add(
                    StepItem(
                        Navigator.getStepTitle("Wartung-Anmelden"),
                        R.drawable.resource_anmelden,
                        anmeldenAllowed
                    )
                )
            }
            // The check entry is forced true in the simple flow; otherwise checkAllowed decides.
            stepItems.add(
                StepItem(
                    Navigator.getStepTitle("Wartung-Check"),
                    R.drawable.resource_entstoerung,
                    if (isSimpleFlow) true else checkAllowed
                )
            )
            stepItems.add(
                StepItem(
                    Navigator.getStepTitle("Wartungsprotokoll"),
                    R.drawable.resource_wartungsprotokoll,
                    protokollAllowed
                )
            )
            stepItems.add(
                StepItem(
                    Navigator.getStepTitle("Abschluss"),
                    R.drawable.resource_abschluss,
                    abschlussAllowed
                )
            )
        }
        // suppressSteps applies to one build only.
        suppressSteps = false
        // configure adapter and listener
        val adapter = StepsNavigationAdapter(stepItems, stepsRecycler)
        stepsRecycler?.adapter = adapter
        adapter.setListener(stepListener)
        // select initial step based on allowed flags
        scrollToStep(adapter)
        // hide the navigation label in read-only mode
        navigationButtonView?.visibility = if (readOnly) View.GONE else View.VISIBLE
    }

    // select the computed step index and update control state
    private fun scrollToStep(adapter: StepsNavigationAdapter) {
        // Computed after the new adapter is installed, so clampStepIndex counts the entries of
        // this build.
        val requested = computeStepIndex()
        Logger.log("Step X (Wartung): $requested")
        // defer until after the layout pass
        stepsRecycler?.post {
            adapter.clickItem(requested)
        }
    }

    // shift index back by one in the simple flow, which has no sign-in step
    private fun adjustStepIndex(index: Int): Int {
        // Applied only to indices from the check step onward. For example, protokollAllowed gives
        // 4 in the full flow and 3 in the simple flow, both pointing at the log step.
        return if (isSimpleFlow) index - 1 else index
    }

    // bounds-check index against visible steps
    private fun clampStepIndex(index: Int): Int {
        // Relies on an installed adapter; with none, the total is 0 and every index becomes 0.
        // With the two entries left when steps are suppressed, 5 becomes 0 while 1 stays 1.
        val total = stepsRecycler?.adapter?.itemCount ?: 0
        // An index equal to or greater than the step count falls back to the first step. With six
        // steps, 7 gives 0 and 6 gives 0.
        return if (index >= total) 0 else index
    }

    // expose recycler view for external clickItem calls
    fun getStepsRecyclerView(): RecyclerView? = stepsRecycler

    // expose navigation label for text checks
    fun getNavigationButtonView(): MaterialTextView? = navigationButtonView

    // expose check fragment
    fun getCheckFragment(): Fragment? = checkFragment

    // expose signup fragment
    fun getSignInFragment(): MaintenanceSignupFragment? = signInFragment as MaintenanceSignupFragment?

    // expose log fragment
    fun getLogStep(): MaintenanceLogFragment? = logFragment as MaintenanceLogFragment?

    // expose check step
    fun getCheckStep(): MaintenanceChecklistFragment? = checkFragment as MaintenanceChecklistFragment?

    // navigate back like the system back button
    private fun onBackClicked(view: View) {
        // Casts the context to MainActivity, so the back press goes through the activity.
        val activity = context as MainActivity?
        activity?.onBackPressed()
    }

    // open overflow menu with step-specific actions
    private fun onOverflowClicked(view: View) {
        // The owner value from the summary, or 0 when missing, is passed to the menu together with
        // the number. The simple flow gets the basic menu and the full flow gets the action menu.
        val emailAddress = wartungItem?.maintenanceOwner ?: 0
        val number = wartungItem?.maintenanceNumber
        if (isSimpleFlow) {
            TicketMenuHelper.showBasicMenu(view, context, wartungId, "Wartung", emailAddress, number)
        } else {
            TicketMenuHelper.showActionMenu(view, context, wartungId, "Wartung", emailAddress, number)
        }
    }

    // route navigation label taps according to label text flow
    private fun onNavigationClicked(view: View) {
        // Branches that return handle the tap completely. Branches that end without returning, and
        // text that matches no label, fall through to refreshAdapter, which advances one step. For
        // example, the continue label with anfahrtAllowed set only logs and then advances.
        when {
            TicketMenuHelper.textEquals(navigationButtonView, weiterLabel) -> {
                // Continuing is refused until anfahrtAllowed is set, and a snackbar is shown for
                // 5000 ms.
                if (!anfahrtAllowed) {
                    // do not advance, emit guidance
                    UiSupport.showSnackbar(context?.getString(R.string.ticket_steps_warnung_wartung_annehmen), 5000)
                    return
                }
                Logger.log("User hat auf 'Weiter'-Button geklickt!")
            }
            TicketMenuHelper.textEquals(navigationButtonView, annehmenLabel) -> {
                // accept the maintenance
                val loading = LoadingDialog(context)
                val client =
                    WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                        override fun onResult(success: Boolean, errorMessage: String) {
                            anfahrtAllowed = success
                            loading.dismissAfter(200L)
                            if (success) {
                                GpsTracker.getInstance(context)?.startPeriodicUpdates()
                                refreshAdapter()
                            } else {
                                UiSupport.showSnackbar(errorMessage, 5000)
                            }
                        }
                    })
                loading.show()
                // Posts status 2 for the current wartungId; the tap ends here and the result
                // arrives in the callback.
                client.postStatus(wartungId, 2)
                return
            }
            TicketMenuHelper.textEquals(navigationButtonView, startAnfahrtLabel) -> {
                // Only proceeds once anfahrtAllowed is set. On success the sign-in step is enabled
                // in stepItems, and the navigation dialog then decides when to advance: right
                // away, or 1500 ms after opening maps.
                if (anfahrtAllowed) {
                    val loading = LoadingDialog(context)
                    val client =
                        WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                            override fun onResult(success: Boolean, errorMessage: String) {
                                loading.dismiss()
                                anmeldenAllowed = success
                                if (success) {
                                    GpsTracker.getInstance(context)?.startPeriodicUpdates()
                                    StepsNavigationAdapter.enableStep(stepItems, Navigator.getStepTitle("Wartung-Anmelden"))
                                    showNavigationDialog()
                                } else {
                                    UiSupport.showSnackbar(errorMessage, 5000)
                                }
                            }
                        })
                    loading.show()
                    client.postStatus(wartungId, 3)
                    return
                } else {
                    UiSupport.showSnackbar(context?.getString(R.string.ticket_steps_warnung_wartung_annehmen), 5000)
                    return
                }
            }
            TicketMenuHelper.textEquals(navigationButtonView, zugangsproblemeLabel) -> {
                // report access problems
                val loading = LoadingDialog(context)
                val client =
                    WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                        override fun onResult(success: Boolean, errorMessage: String) {
                            loading.dismissAfter(200L)
                            if (success) {
                                GpsTracker.getInstance(context)?.startPeriodicUpdates()
                                UiSupport.showSnackbar(
                                    context?.getString(R.string.ticket_steps_text_zugangsprobleme_senden_erfolgreich),
                                    5000
                                )
                            } else {
                                UiSupport.showSnackbar(errorMessage, 5000)
                            }
                        }
                    })
                loading.show()
                client.updateAccessStatus(wartungId, 0, "AccessClarified")
                return
            }
            TicketMenuHelper.textEquals(navigationButtonView, auswahlDurchfuehrenLabel) -> {
                // The first gate refuses the tap while the sign-in step shows its on-site view but
                // vorOrtAllowed is not set. The next gates check MaintenanceSignupFragment's
                // shared access flags, and which flags apply depends on whether the no-access view
                // is showing.
                val signIn = getSignInFragment()
                if (signIn != null && signIn.isVorOrtVisible() && !vorOrtAllowed) {
                    UiSupport.showSnackbar(context?.getString(R.string.ticket_steps_warnung_vor_ort), 5000)
                    return
                }
                // With that view showing, an answer is required (zugangChanged) and it must be yes
                // (zugangJa). Registration then runs, followed by an access update with 1 and
                // AccessPossible.
                if (getSignInFragment()?.isKeinZugangMoeglichVisible() == true) {
                    if (!MaintenanceSignupFragment.zugangChanged) {
                        UiSupport.showSnackbar(context?.getString(R.string.ticket_steps_warnung_zugang_angabe), 5000)
                        return
                    }
                    if (MaintenanceSignupFragment.zugangChanged && !MaintenanceSignupFragment.zugangJa) {
                        UiSupport.showSnackbar(context?.getString(R.string.wartung_steps_warnung_zugang_nicht_moeglich), 5000)
                        return
                    }
                    if (MaintenanceSignupFragment.zugangChanged && MaintenanceSignupFragment.zugangJa) {
                        // register on site, then report that access is possible
                        val loading = LoadingDialog(context)
                        // The loading dialog spans both requests. The status request starts only
                        // after registration succeeds. The dialog closes after the status result,
                        // or immediately when registration fails.
                        val register =
                            WartungRegisterUtil(context, object : WartungRegisterUtil.ResultCallback {
                                override fun onResult(success: Boolean, errorMessage: String) {
                                    if (success) {
                                        WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                                            override fun onResult(success: Boolean, errorMessage: String) {
                                                // checkAllowed follows the result either way. On
                                                // success the access selection is locked, the check
                                                // step is enabled in stepItems and the selection
                                                // advances.
                                                checkAllowed = success
                                                loading.dismissAfter(200L)
                                                if (success) {
                                                    GpsTracker.getInstance(context)?.startPeriodicUpdates()
                                                    getSignInFragment()?.lockAccessSelection()
                                                    StepsNavigationAdapter.enableStep(stepItems, Navigator.getStepTitle("Wartung-Check"))
                                                    refreshAdapter()
                                                } else {
                                                    UiSupport.showSnackbar(errorMessage, 5000)
                                                }
                                            }
                                        }).updateAccessStatus(wartungId, 1, "AccessPossible")
                                    } else {
                                        loading.dismiss()
                                        UiSupport.showSnackbar(errorMessage, 5000)
                                    }
                                }
                            })
                        loading.show()
                        register.register(wartungId)
                        return
                    }
                } else {
                    // Without that view, the clarified choice must be selected. If it is selected
                    // but zugangJa is false, no branch returns and the tap falls through to
                    // refreshAdapter, advancing without any request.
                    if (!MaintenanceSignupFragment.geklaertSelected) {
                        UiSupport.showSnackbar(context?.getString(R.string.ticket_steps_warnung_zugang_angabe), 5000)
                        return
                    }
                    if (MaintenanceSignupFragment.geklaertSelected && MaintenanceSignupFragment.zugangJa) {
                        // register on site, then report that access was clarified
                        val loading = LoadingDialog(context)
                        // The same two-request chain as above; only the AccessClarified key sent
                        // with the access update differs.
                        val register =
                            WartungRegisterUtil(context, object : WartungRegisterUtil.ResultCallback {
                                override fun onResult(success: Boolean, errorMessage: String) {
                                    if (success) {
                                        WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                                            override fun onResult(success: Boolean, errorMessage: String) {
                                                checkAllowed = success
                                                loading.dismissAfter(200L)
                                                if (success) {
                                                    GpsTracker.getInstance(context)?.startPeriodicUpdates()
                                                    getSignInFragment()?.lockAccessSelection()
                                                    StepsNavigationAdapter.enableStep(stepItems, Navigator.getStepTitle("Wartung-Check"))
                                                    refreshAdapter()
                                                } else {
                                                    UiSupport.showSnackbar(errorMessage, 5000)
                                                }
                                            }
                                        }).updateAccessStatus(wartungId, 1, "AccessClarified")
                                    } else {
                                        loading.dismiss()
                                        UiSupport.showSnackbar(errorMessage, 5000)
                                    }
                                }
                            })
                        loading.show()
                        register.register(wartungId)
                        return
                    }
                }
            }
            TicketMenuHelper.textEquals(navigationButtonView, durchgefuehrtLabel) -> {
                // The entries are collected from MaintenanceChecklistFragment.pageItems. An
                // AsyncTaskException shows its message as a toast, and a null result or an empty
                // array each show their own snackbar; all three end the tap.
                val array: JSONArray? = try {
                    ChecklistExporter.collectChecklistJson(MaintenanceChecklistFragment.pageItems, null, null)
                } catch (e: AsyncTaskException) {
                    UiSupport.showToast("" + e.message)
                    return
                }
                if (array == null) {
                    UiSupport.showSnackbar(context?.getString(R.string.wartung_checklist_fehler), 5000)
                    return
                }
                if (array.length() == 0) {
                    UiSupport.showSnackbar(context?.getString(R.string.wartung_checklist_fehler_3), 5000)
                    return
                }
                // send the checklist, then confirm it
                val loading = LoadingDialog(context)
                // The array is sent first and the status is fetched afterwards; protokollAllowed
                // follows the fetch result. On success the follow-up waits 3000 ms on the main
                // looper, then dismisses the dialog, reloads the check step, enables the log step
                // and advances.
                val client =
                    WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                        override fun onResult(success: Boolean, errorMessage: String) {
                            if (success) {
                                WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                                    override fun onResult(success: Boolean, errorMessage: String) {
                                        protokollAllowed = success
                                        if (success) {
                                            Handler(Looper.getMainLooper()).postDelayed({
                                                loading.dismissAfter(200L)
                                                getCheckStep()?.reloadWithDelay()
                                                GpsTracker.getInstance(context)?.startPeriodicUpdates()
                                                StepsNavigationAdapter.enableStep(stepItems, Navigator.getStepTitle("Wartungsprotokoll"))
                                                refreshAdapter()
                                            }, 3000L)
                                        } else {
                                            loading.dismissAfter(200L)
                                            UiSupport.showSnackbar(errorMessage, 5000)
                                        }
                                    }
                                }).fetchStatus(wartungId)
                            } else {
                                loading.dismiss()
                                UiSupport.showSnackbar(errorMessage, 5000)
                            }
                        }
                    })
                loading.show()
                client.sendJsonArray(wartungId, array)
                return
            }
            TicketMenuHelper.textEquals(navigationButtonView, protokollLabel) -> {
                // A tap while a protocol page is still unsigned is ignored; the log step shows which one.
                if (getLogStep()?.hasUnsignedPage() == true) {
                    return
                }
                // abschlussAllowed follows the finishProtocols result. On success the log step
                // schedules a reload, the closing step is enabled and the selection advances.
                val loading = LoadingDialog(context)
                val client =
                    WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                        override fun onResult(success: Boolean, errorMessage: String) {
                            abschlussAllowed = success
                            loading.dismiss()
                            if (success) {
                                getLogStep()?.scheduleReload()
                                GpsTracker.getInstance(context)?.startPeriodicUpdates()
                                StepsNavigationAdapter.enableStep(stepItems, Navigator.getStepTitle("Abschluss"))
                                refreshAdapter()
                            } else {
                                UiSupport.showSnackbar(errorMessage, 5000)
                            }
                        }
                    })
                loading.show()
                client.finishProtocols(wartungId)
                return
            }
            TicketMenuHelper.textEquals(navigationButtonView, closeLabel) -> {
                // locally stored entries must be sent before closing
                if (AppPrefs.loadNoteBackups(wartungId, "Wartung").size != 0) {
                    UiSupport.showSnackbar(context?.getString(R.string.wartung_steps_warnung_lokal_1), 5000)
                    return
                }
                if (AppPrefs.loadDocumentBackups(wartungId, "Wartung").size != 0) {
                    UiSupport.showSnackbar(context?.getString(R.string.wartung_steps_warnung_lokal_2), 5000)
                    return
                }
                // Closing is also refused while the close step's shared logout button exists and
                // is enabled; a null button does not block it.
                val layout: FrameLayout? = MaintenanceCloseFragment.sharedLogoutButton
                if (layout != null && layout.isEnabled) {
                    UiSupport.showSnackbar(context?.getString(R.string.wartung_steps_warnung_abmelden), 5000)
                    return
                }
                val loading = LoadingDialog(context)
                // Posts status 9. On success MaintenanceFragment.initialized is cleared and
                // Navigator.returnToList is called; on failure the error message is shown and the
                // screen stays.
                val client =
                    WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                        override fun onResult(success: Boolean, errorMessage: String) {
                            loading.dismissAfter(200L)
                            if (success) {
                                MaintenanceFragment.initialized = false
                                Navigator.returnToList()
                            } else {
                                UiSupport.showSnackbar(errorMessage, 5000)
                            }
                        }
                    })
                loading.show()
                client.postStatus(wartungId, 9)
                return
            }
            else -> {}
        }
        // Reached only by the fall-through cases described above; it advances to the step after
        // selectedIndex.
        refreshAdapter()
    }

}
