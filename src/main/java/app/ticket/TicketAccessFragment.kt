/*
 * Fragment for one ticket step that leads the user through on-site sign-in, then the access
 * questions. Each answer is sent through TicketStatusUtil, and the next question appears only on
 * success. Answers live in companion fields, so the host reads them through the static readers
 * without this instance. onResume rebuilds only when the current ticket id changes.
 */
package app.ticket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.telvilor.SitemanTicketSystem.R
import app.ui.LoadingDialog
import app.ui.TicketDetailBinder2
import app.ui.TicketStatusUtil
import app.ui.TicketViewHelper
import app.ui.UiSupport

/**
 * Step 4 "Ticket-Anmelden": on-site sign-in (status 4), then "access possible?". If access is not
 * possible, AccessPossible 0 is sent and "access clarified?" is asked; a "no" there switches the
 * host's action button to "Zugangsprobleme senden" and shows the contacts.
 */
class TicketAccessFragment : Fragment() {
    private var rootView: View? = null
    private var vorOrtHolder: LinearLayout? = null
    private var vorOrtButton: MaterialButton? = null
    private var zugangMoeglichHolder: LinearLayout? = null
    private var zugangMoeglichGroup: RadioGroup? = null
    private var zugangNichtMoeglichButton: MaterialButton? = null
    private var zugangGeklaertHolder: LinearLayout? = null
    private var zugangGeklaertGroup: RadioGroup? = null
    private var kontaktHolder: LinearLayout? = null
    /**
     * -2 matches no ticket id, not even the -1 used when no ticket is set, so the first onResume
     * always runs initViews.
     */
    private var loadedTicketId = -2

    /**
     * Companion fields outlive the fragment instance and are shared by every instance; initViews
     * resets them to false whenever a new ticket is loaded.
     */
    companion object {
        private var zugangJa = false
        private var zugangChanged = false
        private var geklaertSelected = false

        fun isAccessPossible(): Boolean = zugangJa
        fun isAccessAnswered(): Boolean = zugangChanged
        fun isClarificationAnswered(): Boolean = geklaertSelected
    }

    /**
     * Read on every access, so clicks send the ticket that is current at click time.
     */
    private val ticketId: Int
        get() = TicketStepsFragment.currentTicket?.ticketId ?: -1

    /**
     * The label the host's last button returns to once access is clarified: repair start for INM
     * tickets, activity start otherwise.
     */
    private fun startLabel(): String =
        if (TicketStepsFragment.isInmTicket) TicketStepsFragment.repairStartText else TicketStepsFragment.activityStartText

    /**
     * Resets the answers first so a previous ticket's answers never carry over into this one.
     */
    private fun initViews() {
        zugangJa = false
        zugangChanged = false
        geklaertSelected = false
        vorOrtHolder = rootView?.findViewById(R.id.ticket_anmelden_vor_ort_holder)
        vorOrtButton = rootView?.findViewById(R.id.ticket_anmelden_vor_ort_button)
        zugangMoeglichHolder = rootView?.findViewById(R.id.ticket_anmelden_kein_zugang_moeglich_holder)
        zugangMoeglichGroup = rootView?.findViewById(R.id.ticket_anmelden_zugang_moeglich_radio_group)
        zugangNichtMoeglichButton = rootView?.findViewById(R.id.ticket_anmelden_zugang_nicht_moeglich_button)
        zugangGeklaertHolder = rootView?.findViewById(R.id.ticket_anmelden_kein_zugang_geklaert_holder)
        zugangGeklaertGroup = rootView?.findViewById(R.id.ticket_anmelden_zugang_geklaert_radio_group)
        kontaktHolder = rootView?.findViewById(R.id.ticket_anmelden_kontakt_zugang_klaeren_holder)

        // Any checked radio other than ja counts as no and shows the not-possible button; the
        // answer is marked as given either way.
        zugangMoeglichGroup?.setOnCheckedChangeListener { _, checkedId ->
            zugangJa = checkedId == R.id.ticket_anmelden_zugang_radio_ja
            zugangNichtMoeglichButton?.visibility = if (zugangJa) View.GONE else View.VISIBLE
            zugangChanged = true
        }

        // A yes counts as access possible after all and restores the start label; a no keeps
        // access false, shows the contacts and turns the host button into the access-issue send.
        zugangGeklaertGroup?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.ticket_anmelden_zugang_geklaert_radio_ja) {
                kontaktHolder?.visibility = View.GONE
                zugangJa = true
                TicketStepsFragment.lastNavButton?.text = startLabel()
            } else {
                zugangJa = false
                showContacts()
                TicketStepsFragment.lastNavButton?.text = TicketStepsFragment.accessIssueSendText
            }
            geklaertSelected = true
        }

        // Sends status 4; only a successful reply marks onSite, disables this button and reveals
        // the access question, so a failed send can be retried.
        vorOrtButton?.setOnClickListener {
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(success: Boolean, message: String) {
                    loading.dismissAfter(200)
                    if (success) {
                        TicketStepsFragment.onSite = true
                        vorOrtButton?.isEnabled = false
                        zugangMoeglichHolder?.visibility = View.VISIBLE
                    } else {
                        UiSupport.helper.showToastLong(message, 5000)
                    }
                }
            })
            loading.show()
            status.sendTicketSimple(ticketId, 4)
        }

        // Posts AccessPossible 0; on success this question and its button are hidden and the
        // clarification question plus the contacts appear.
        zugangNichtMoeglichButton?.setOnClickListener {
            val loading = LoadingDialog(context)
            val status = TicketStatusUtil(context, object : TicketStatusUtil.StatusCallback {
                override fun onStatusResult(success: Boolean, message: String) {
                    loading.dismissAfter(200)
                    if (success) {
                        zugangNichtMoeglichButton?.visibility = View.GONE
                        zugangMoeglichHolder?.visibility = View.GONE
                        zugangGeklaertHolder?.visibility = View.VISIBLE
                        showContacts()
                    } else {
                        UiSupport.helper.showToastLong(message, 5000)
                    }
                }
            })
            loading.show()
            status.sendAccessStatus(ticketId, 0, "AccessPossible")
        }

        // State the loaded ticket progress already holds: on site, and access settled once the
        // repair or activity has started.
        if (TicketStepsFragment.onSite) {
            vorOrtButton?.isEnabled = false
            zugangMoeglichHolder?.visibility = View.VISIBLE
        }
        // check() fires the listener set above, so zugangJa and zugangChanged both become true and
        // the not-possible button hides before resetState locks both groups.
        if (TicketStepsFragment.solvingStarted) {
            zugangMoeglichGroup?.check(R.id.ticket_anmelden_zugang_radio_ja)
            resetState()
        }
        if (TicketStepsFragment.readOnly) {
            // Read-only tickets disable every child of the root after the listeners are attached,
            // so no answer can be changed.
            UiSupport.helper.setEnabledRecursive(rootView, false)
        }
    }

    private fun showContacts() {
        kontaktHolder?.visibility = View.VISIBLE
        TicketDetailBinder2(context).loadDetails(
            rootView?.findViewById<RecyclerView>(R.id.ticket_anmelden_kontakt_recycler_view),
            "Ticket",
            ticketId
        )
    }

    fun isOnSiteRequired(): Boolean = vorOrtHolder?.visibility == View.VISIBLE

    fun isAccessCheckRequired(): Boolean = zugangMoeglichHolder?.visibility == View.VISIBLE

    /** Locks both answers. */
    fun resetState() {
        TicketViewHelper.setChildrenEnabledLater(zugangMoeglichGroup, false)
        TicketViewHelper.setChildrenEnabledLater(zugangGeklaertGroup, false)
    }

    /**
     * Inflates once and keeps rootView; on later calls the old view is detached from its former
     * parent so it can be returned again without an already-has-a-parent error.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = rootView
        if (view == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_anmelden, container, false)
        } else {
            UiSupport.helper.removeFromParent(view)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Re-initialises only when the current ticket differs from the last one built, so coming
        // back to the same ticket keeps the entered answers.
        if (ticketId != loadedTicketId) {
            loadedTicketId = ticketId
            initViews()
        }
    }
}
