/*
 * Shows the document files of the ticket or maintenance chosen in the history screen and lets the
 * list reload itself. historyType ("Ticket_Verlauf" or "Wartung_Verlauf") selects the id source
 * and the remote service in setupViews and loadDocuments, and it selects the info text and adapter
 * type tag again in showDocuments. Before enqueueing, loadDocuments records the id on the shared
 * documentsCallback, so each response is rendered with the id that was requested. The adapter gets
 * a retry callback that calls loadDocuments again with that same id, while entityId and
 * ticketNumber, set by the caller, are passed through unchanged.
 */
package app.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.maintenance.MaintenanceHistoryFragment
import app.model.HistoryDocument
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ticket.ui.TicketHistoryFragment2
import app.ui.SnackbarHelper
import app.ui2.DocumentsAdapter2

class HistoryDocumentsFragment : androidx.fragment.app.Fragment() {

    private var rootView: View? = null

    private var holderLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var infoText: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Passed to the adapter as typId. It is independent of the request id, which is taken from the
     * history fragments in setupViews.
     */
    var entityId: Int = 0
    var ticketNumber: String? = null
    var historyType: String = "" // "Ticket_Verlauf" oder "Wartung_Verlauf"

    // Ein gemeinsamer Callback; die zuletzt angefragte ID wird vor jedem Aufruf gesetzt.
    private val documentsCallback = object : Callback<ArrayList<HistoryDocument>> {
        // Holds only the most recent id, because each loadDocuments call overwrites it just before
        // enqueueing.
        var requestedId = 0
        override fun onResponse(call: Call<ArrayList<HistoryDocument>>, response: Response<ArrayList<HistoryDocument>>) {
            showDocuments(response, requestedId)
        }

        override fun onFailure(call: Call<ArrayList<HistoryDocument>>, t: Throwable) {
            showDocuments(null, requestedId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reused on later onCreateView calls so that the view references found in setupViews keep
        // pointing at the displayed layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_verlauf_dokumente, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        holderLayout = rootView?.findViewById(R.id.ticket_verlauf_dokumente_holder)
        progressBar = rootView?.findViewById(R.id.ticket_verlauf_dokumente_progress_bar)
        infoText = rootView?.findViewById(R.id.ticket_verlauf_dokumente_info_text)
        recyclerView = rootView?.findViewById(R.id.ticket_verlauf_dokumente_recycler_view)

        holderLayout?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        // Both ids fall back to -1 when nothing is selected. Only the one that matches historyType
        // is requested, and any other historyType starts no request at all.
        val ticketId = TicketHistoryFragment2.currentTicket?.ticketId ?: -1
        // Holt die ID der ausgewählten Wartung aus dem Verlauf.
        val maintenanceId = MaintenanceHistoryFragment.selectedTicket?.maintenanceId ?: -1

        if (historyType == "Ticket_Verlauf") {
            loadDocuments(ticketId)
        } else if (historyType == "Wartung_Verlauf") {
            loadDocuments(maintenanceId)
        }
    }

    private fun loadDocuments(id: Int) {
        if (historyType == "Ticket_Verlauf") {
            val api = ApiClientFactory.instance.getClient(context)
                .createService(TicketService::class.java)
            val call = api.getTicketFiles(id)

            // Set before enqueue because the callback has no other link to the request; it
            // forwards this id to showDocuments and from there to the adapter.
            documentsCallback.requestedId = id
            call.enqueue(documentsCallback)

        } else if (historyType == "Wartung_Verlauf") {
            val api = ApiClientFactory.instance.getClient(context)
                .createService(MaintenanceApi::class.java)
            val call = api.getMaintenanceFiles(id)

            documentsCallback.requestedId = id
            call.enqueue(documentsCallback)
        }
    }

    private fun showDocuments(response: Response<ArrayList<HistoryDocument>>?, id: Int) {
        // A null response, an error response or a missing body all give an empty list, so a
        // failure is shown as zero documents and the progress bar is still replaced.
        val documents = response?.body() ?: arrayListOf()
        if (historyType == "Ticket_Verlauf") {
            infoText?.text = context?.getString(R.string.verlauf_ticket_dokumente_info_text,documents.size)
            // The adapter receives the requested id, a retry callback bound to that id, the type
            // tag, entityId as typId, and an empty string when ticketNumber is null.
            val adapter = DocumentsAdapter2(
                id,
                documents,
                true,
                SnackbarHelper.host,
                callback = { retryTicketDocuments(id) },
                typ = "Ticket_Verlauf"
                , typId = entityId
                , ticketNumber = ticketNumber ?: ""
            )
            recyclerView?.adapter = adapter
        } else if (historyType == "Wartung_Verlauf") {
            infoText?.text = context?.getString(R.string.verlauf_wartung_dokumente_info_text,documents.size)
            val adapter = DocumentsAdapter2(
                id,
                documents,
                true,
                SnackbarHelper.host
                ,
                callback = { retryMaintenanceDocuments(id) },
                typ = "Wartung_Verlauf",
                typId = entityId,
                ticketNumber = ticketNumber ?: ""
            )
            recyclerView?.adapter = adapter
        }

        holderLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
    }

     /**
      * Called through the adapter's callback. loadDocuments branches on historyType again, so the
      * service used depends on that field and not on which retry method ran.
      */
     private fun retryTicketDocuments(Id:Int) {
        loadDocuments(Id)
    }

     private fun retryMaintenanceDocuments(Id:Int){
         loadDocuments(Id)
     }
}
