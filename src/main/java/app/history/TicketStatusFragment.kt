/*
 * Shows the status timeline of the selected ticket or maintenance entry, depending on `mode`.
 * `loadStatus` looks up its views, takes the id from the matching history fragment's static
 * selection, and enqueues one request. A single shared `StatusCallback` handles both services. On
 * any outcome it hides the spinner and shows the holder. `renderStatusList` either fills the list
 * with a `TimelineAdapter` and a count line, or hands off to `showStatusInfo` for an empty or
 * error message.
 */
package app.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.maintenance.MaintenanceHistoryFragment
import app.model.TicketHistoryItem
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ticket.ui.TicketHistoryFragment2
import app.ui.DrawableUtil
import app.ui2.TimelineAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketStatusFragment : Fragment() {

    private var rootView: View? = null
    private var progressBar: ProgressBar? = null
    private var statusHolder: LinearLayout? = null
    private var infoText: MaterialTextView? = null
    /**
     * A single instance serves both modes, because both services return the same list type.
     */
    private val statusCallback = StatusCallback()

    var mode: String = ""

    private inner class StatusCallback : Callback<ArrayList<TicketHistoryItem>> {
        override fun onResponse(call: Call<ArrayList<TicketHistoryItem>>, response: Response<ArrayList<TicketHistoryItem>>) {
            // The list is filled before the holder becomes visible.
            renderStatusList(response)
            progressBar?.visibility = View.GONE
            statusHolder?.visibility = View.VISIBLE
        }

        override fun onFailure(call: Call<ArrayList<TicketHistoryItem>>, t: Throwable) {
            progressBar?.visibility = View.GONE
            statusHolder?.visibility = View.VISIBLE
            showStatusInfo("error")
        }
    }

    private fun renderStatusList(response: Response<ArrayList<TicketHistoryItem>>) {
        if (response.isSuccessful) {
            // A null body is treated like an empty list, so it shows the empty message rather than
            // an error.
            val items = response.body() ?: ArrayList()
            if (items.isEmpty()) {
                showStatusInfo("")
            } else {
                val recycler = rootView?.findViewById<RecyclerView>(R.id.ticket_verlauf_status_recycler_view)
                recycler?.setItemViewCacheSize(1000)
                // The count goes into the info line. For example, 4 returned items format the
                // mode's info string with 4.
                val callCount = items.size

                if (mode == "Ticket") {
                    infoText?.text = context?.getString(R.string.verlauf_ticket_status_info_text, callCount)
                    recycler?.adapter = TimelineAdapter(items, "Ticket")
                } else if (mode == "Wartung") {
                    infoText?.text = context?.getString(R.string.verlauf_wartung_status_info_text, callCount)
                    recycler?.adapter = TimelineAdapter(items, "Wartung")
                }
            }
        } else {
            showStatusInfo("error")
        }
    }

    private fun loadStatus() {
        progressBar = rootView?.findViewById(R.id.ticket_verlauf_status_progress_bar)
        statusHolder = rootView?.findViewById(R.id.ticket_verlauf_status_holder)
        infoText = rootView?.findViewById(R.id.ticket_verlauf_status_info_text)
        // -1 stays when there is no selection or the id is null, and it is still sent as the
        // request id.
        var ticketId = -1
        var wartungId = -1

        val ticket = TicketHistoryFragment2.currentTicket
        if (ticket != null) ticketId = ticket.ticketId ?: -1
        val wartung = MaintenanceHistoryFragment.selectedTicket
        if (wartung != null) wartungId = wartung.maintenanceId ?: -1


        // For any other `mode`, no request is made, and the spinner stays visible.
        if (mode == "Ticket") {
            ApiClientFactory.instance.getClient(context).create(TicketService::class.java)
                .getTicketStatusValues(ticketId).enqueue(statusCallback)
        } else if (mode == "Wartung") {
            ApiClientFactory.instance.getClient(context).create(MaintenanceApi::class.java)
                .getMaintenanceStatusValues(wartungId).enqueue(statusCallback)
        }
    }

    /**
     * Any type other than "error" shows the empty-list message. Nothing happens if `infoText` has
     * not been looked up yet.
     */
    private fun showStatusInfo(type: String) {
        if (infoText != null) {
            if (type == "error") {
                DrawableUtil.setTextDrawable(infoText, R.drawable.resource_empty, 2)
                infoText?.text = context?.getString(R.string.error_unbekannt)
            } else {
                DrawableUtil.setTextDrawable(infoText, -1, 5)
                infoText?.text = context?.getString(R.string.verlauf_ticket_status_leer)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and reused, and each `onViewCreated` calls `loadStatus` again,
        // which re-fetches the list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_verlauf_status, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadStatus()
    }
}
