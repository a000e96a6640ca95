/*
 * Fragment for the material-complete question of a ticket step. The radio group writes straight
 * into TicketStepsFragment's flags, and refresh() locks it once the drive has started or the
 * ticket is read-only. onResume rebuilds only when the current ticket id changes.
 */
package app.ticket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.telvilor.SitemanTicketSystem.R
import app.ui.TicketViewHelper
import app.ui.UiSupport

/**
 * Step 2 of non-INM tickets: "material complete? yes/no". The answer goes into
 * TicketStepsState.materialComplete and marks the question as answered (materialAnswered); the
 * host sends it with "Auswahl Material senden".
 */
class TicketMaterialFragment : Fragment() {
    private var rootView: View? = null
    private var radioGroup: RadioGroup? = null

    /**
     * -2 differs from every id and from the -1 fallback, so the first onResume always builds the
     * view.
     */
    private var loadedTicketId = -2

    private fun initViews() {
        radioGroup = rootView?.findViewById(R.id.ticket_material_vollstaendig_radio_group)
        // Detached first, because clearCheck() would otherwise fire it with no selection and store
        // materialComplete false and materialAnswered true for an unanswered ticket.
        radioGroup?.setOnCheckedChangeListener(null)
        radioGroup?.clearCheck()
        // An answer the server already has is shown again.
        if (TicketStepsFragment.materialAnswered) {
            // Checked while no listener is attached, so restoring the shown answer writes nothing
            // back.
            radioGroup?.check(if (TicketStepsFragment.materialComplete) R.id.ticket_material_vollstaendig_radio_ja else R.id.ticket_material_vollstaendig_radio_nein)
        }
        // Any checked id other than ja counts as incomplete.
        radioGroup?.setOnCheckedChangeListener { _, checkedId ->
            TicketStepsFragment.materialComplete = checkedId == R.id.ticket_material_vollstaendig_radio_ja
            TicketStepsFragment.materialAnswered = true
        }
        refresh()
    }

    /** Once the drive has started, or for a read-only ticket, the answer can no longer be changed. */
    fun refresh() {
        if (TicketStepsFragment.driveStarted || TicketStepsFragment.readOnly) disableEditing()
        else TicketViewHelper.setChildrenEnabledLater(radioGroup, true)
    }

    fun disableEditing() {
        TicketViewHelper.setChildrenEnabledLater(radioGroup, false)
    }

    /**
     * Inflated once, then detached from its old parent before being returned again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = rootView
        if (view == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_material, container, false)
        } else {
            UiSupport.helper.removeFromParent(view)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        val id = TicketStepsFragment.currentTicket?.ticketId ?: -1
        if (id != loadedTicketId) {
            loadedTicketId = id
            initViews()
        }
    }
}
