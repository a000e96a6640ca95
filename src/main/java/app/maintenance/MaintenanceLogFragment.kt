/*
 * Lists the signing reports for the maintenance in MaintenanceHistoryFragment.selectedTicket.
 * setupViews reads the maintenance id and binds the views, then loadProtocols sends one request
 * through ProtocolApi together with the session header. showProtocols puts the report count into
 * the info text and the list into a MaintenanceAdapter. The adapter gets a callback that calls
 * loadProtocols again with the same isAdmin flag, so it can refresh this page. setupViews always
 * passes false for that flag.
 */
package app.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.remote.ApiClientFactory
import app.remote.ProtocolApi
import app.remote.SigningReport
import app.ui.UiSupport
import app.ui2.MaintenanceAdapter

class MaintenanceLogFragment : Fragment() {

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var infoText: MaterialTextView? = null
    /**
     * -1 means no maintenance is selected and blocks any request.
     */
    private var ticketId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated only once and reused for later view creations.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_verlauf_wartung_wartungsprotokoll, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        ticketId = MaintenanceHistoryFragment.selectedTicket?.maintenanceId ?: -1
        infoText = rootView?.findViewById(R.id.wartung_verlauf_protokolle_info_text)
        recyclerView = rootView?.findViewById(R.id.wartung_verlauf_protokolle_recycler_view)
        loadProtocols(false)
    }

    private fun loadProtocols(isAdmin: Boolean) {
        // With no id, no request is made and the info text and list keep their layout defaults.
        if (ticketId == -1) return

        ApiClientFactory.instance.client(context)
            .service(ProtocolApi::class.java)
            .getProtocols(ticketId, UiSupport.getSessionHeader())
            .enqueue(object : Callback<ArrayList<SigningReport>> {
                override fun onResponse(call: Call<ArrayList<SigningReport>>, response: Response<ArrayList<SigningReport>>) {
                    showProtocols(response, isAdmin)
                }
                // A failed call changes nothing, so the page keeps whatever it showed before.
                override fun onFailure(call: Call<ArrayList<SigningReport>>, t: Throwable) = Unit
            })
    }

    private fun showProtocols(response: Response<ArrayList<SigningReport>>, isAdmin: Boolean) {
        // The response can arrive after the fragment is detached, and getString needs an attached
        // fragment.
        if (!isAdded) return
        // A null body, such as from an error response, is shown as an empty list, so the info text
        // reports 0.
        val list = response.body() ?: ArrayList()
        infoText?.text = getString(R.string.verlauf_wartung_protokolle_info_text, list.size)
        // A new adapter replaces the old one on every load, including reloads started from the
        // adapter's callback.
        recyclerView?.adapter = MaintenanceAdapter(list, ticketId, null, { loadProtocols(isAdmin) }, isAdmin)
    }
}
