/*
 * Shows the comment list of the ticket or maintenance chosen in the history screen. historyType is
 * set by the caller before the view is created, and it chooses two things: where the id comes from
 * (the current ticket of TicketHistoryFragment2 or the selected entry of
 * MaintenanceHistoryFragment) and which remote service is called. setupViews switches to the
 * loading state, and loadComments enqueues a single request. The shared commentsCallback hands
 * every outcome to showComments, which fills the list and the count text and then swaps the
 * progress bar for the content.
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
import app.model.Comment
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ticket.ui.TicketHistoryFragment2
import app.ui2.OnlineCommentAdapter

class HistoryCommentsFragment : androidx.fragment.app.Fragment() {

    private var rootView: View? = null

    private var holderLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var infoText: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Must be "Ticket" or "Wartung" before onViewCreated runs, because any other value starts no
     * request and the progress bar stays visible.
     */
    var historyType: String = "" // "Ticket" oder "Wartung"

    /**
     * Success and failure both end in showComments, so the loading state is always left. A failure
     * passes null and is shown as zero comments.
     */
    private val commentsCallback = object : Callback<ArrayList<Comment>> {
        override fun onResponse(call: Call<ArrayList<Comment>>, response: Response<ArrayList<Comment>>) {
            showComments(response)
        }

        override fun onFailure(call: Call<ArrayList<Comment>>, t: Throwable) {
            showComments(null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept and returned again when the view is recreated, so the views
        // looked up in setupViews belong to the layout that is actually shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_verlauf_kommentare, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        holderLayout = rootView?.findViewById(R.id.ticket_verlauf_kommentare_holder)
        progressBar = rootView?.findViewById(R.id.ticket_verlauf_kommentare_progress_bar)
        infoText = rootView?.findViewById(R.id.ticket_verlauf_kommentare_info_text)
        recyclerView = rootView?.findViewById(R.id.ticket_verlauf_kommentare_recycler_view)

        holderLayout?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        // Without a current ticket the id becomes -1, and the request is still sent with that id.
        val ticketId = TicketHistoryFragment2.currentTicket?.ticketId ?: -1
        // Holt die ID der ausgewählten Wartung aus dem Verlauf.
        val maintenanceId = MaintenanceHistoryFragment.selectedTicket?.maintenanceId ?: -1

        if (historyType == "Ticket") {
            loadComments(ticketId)
        } else if (historyType == "Wartung") {
            loadComments(maintenanceId)
        }
    }

    private fun loadComments(id: Int) {
        if (historyType == "Ticket") {
            val api = ApiClientFactory.instance.getClient(context)
                .createService(TicketService::class.java)
            val call = api.getTicketComments(id)

            call.enqueue(commentsCallback)

        } else if (historyType == "Wartung") {
            val api = ApiClientFactory.instance.getClient(context)
                .createService(MaintenanceApi::class.java)
            api.getMaintenanceComments(id).enqueue(commentsCallback)
        }
    }

    private fun showComments(response: Response<ArrayList<Comment>>?) {
        // A null response, an error response or a missing body all give an empty list; for
        // example, a failed call shows the info text with the count 0.
        val comments = response?.body() ?: arrayListOf()
        if (historyType == "Ticket") {
            infoText?.text = context?.getString(R.string.verlauf_ticket_kommentare_info_text,comments.size)
        } else if (historyType == "Wartung") {
            infoText?.text = context?.getString(R.string.verlauf_wartung_kommentare_info_text,comments.size)
        }

        // A new adapter replaces any previous one on every result, and its second argument is
        // passed as null.
        recyclerView?.adapter = OnlineCommentAdapter(comments, null)
        holderLayout?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
    }
}
