/*
 * Builds label and value rows from the alarm that was set and hands them to a recycler adapter,
 * then swaps the progress bar for the details holder. Every onCreateView inflates a fresh view and
 * marks it unfilled. The next onResume fills it once, and later resumes of the same view skip the
 * work.
 */
package app.alarms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.Alarm
import app.model.DetailRow
import app.ui.UiSupport
import app.ui2.AlarmDetailsAdapter
import com.telvilor.SitemanTicketSystem.R

/**
 * Shows the fields of one Alarm as label/value rows, like NetworkElementFragment does for an
 * antenna. The alarm must be set before the first onResume; unset fields get no row.
 */
class AlarmDetailFragment : Fragment() {

    private var rootView: View? = null
    private var populated = false
    /**
     * While this is null every row is left out, so the list is empty.
     */
    private var alarm: Alarm? = null

    fun setAlarm(alarm: Alarm?) {
        this.alarm = alarm
    }

    private fun populateDetails() {
        val detailsHolder = rootView?.findViewById<LinearLayout>(R.id.elemente_holder)
        val progressBar = rootView?.findViewById<ProgressBar>(R.id.elemente_progress_bar)
        val recyclerView = rootView?.findViewById<RecyclerView>(R.id.elemente_details_recyclerview)

        val h = UiSupport.helper
        val items = ArrayList<DetailRow>()
        // Adds a row only when the helper says the text has a value. The label comes from the
        // context, so a detached fragment gets a null title.
        fun text(label: Int, value: String?) {
            if (h.hasValue(value)) items.add(DetailRow(context?.getString(label), value.toString()))
        }
        // A boolean row uses the helper's text for the value, and an unset value adds no row.
        fun flag(label: Int, value: Boolean?) {
            if (h.isBooleanSet(value)) items.add(DetailRow(context?.getString(label), h.booleanToText(value, context)))
        }

        // Rows appear in the order of these calls: with only the event time and the note set, the
        // list holds two rows, event time first.
        text(R.string.alarm_details_event_time, alarm?.getEventTime())
        text(R.string.alarm_details_schweregrad, alarm?.getPerceivedSeverity())
        text(R.string.alarm_details_ursache, alarm?.getProbableCause())
        text(R.string.alarm_details_problem, alarm?.getSpecificProblem())
        text(R.string.alarm_details_event_type, alarm?.getEventType())
        text(R.string.alarm_details_netzelement, alarm?.getNetworkElementNumber())
        text(R.string.alarm_details_quelle, alarm?.getEventSource())
        // The count is an Int, so it gets its own check instead of going through text().
        if (h.isIntSet(alarm?.getAlertCount())) {
            items.add(DetailRow(context?.getString(R.string.alarm_details_anzahl), alarm?.getAlertCount().toString()))
        }
        flag(R.string.alarm_details_bestaetigt, alarm?.getAcknowledgeState())
        flag(R.string.alarm_details_behoben, alarm?.getCleared())
        text(R.string.alarm_details_zusatztext, alarm?.getAdditionalText())
        text(R.string.alarm_details_notiz, alarm?.getNote())
        text(R.string.alarm_details_aktualisiert, alarm?.getUpdateTime())

        recyclerView?.adapter = AlarmDetailsAdapter(items)
        // Posted to the view's message queue, so the progress bar hides only after the work
        // already queued on the main thread, including the adapter change, has run.
        recyclerView?.post {
            progressBar?.visibility = View.GONE
            detailsHolder?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_netzelemente, container, false)
        // each new view is filled again
        populated = false
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (!populated) {
            populateDetails()
            populated = true
        }
    }
}
