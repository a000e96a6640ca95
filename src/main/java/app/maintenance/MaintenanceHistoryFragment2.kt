/*
 * Loads the finished maintenances, grouped in plans, and shows them through a WartungAdapter with
 * pull-to-refresh and a sort dialog. Loading starts in onViewCreated, which also publishes a
 * reload hook in the companion; onDestroyView clears that hook. Both request outcomes go through
 * showPlans, which sets the empty text and the visibilities, stops the spinners and binds a fresh
 * adapter. Selecting an entry stores it in MaintenanceHistoryFragment's static fields and then
 * asks the activity holder to open that screen.
 */
package app.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.model.MaintenancePlan
import app.model.MaintenanceSummary
import app.remote.ApiClientFactory
import app.remote.MaintenanceListApi
import app.ui.MainActivityHolder
import app.ui.PermissionDialogs
import app.ui.UiSupport
import app.ui2.WartungAdapter
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The "Wartungen-Verlauf" tab: finished maintenances per calendar week. A chosen maintenance is
 * shown in MaintenanceHistoryFragment.
 */
class MaintenanceHistoryFragment2 : Fragment() {

    /**
     * Shared by all instances. It holds whatever the last onViewCreated set, and it is null after
     * onDestroyView.
     */
    companion object {
        // reloads the list of the bound instance
        var refreshCallback: Runnable? = null
    }

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var emptyText: MaterialTextView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_wartung_liste, container, false)
        recyclerView = rootView?.findViewById(R.id.wartung_liste_recycler_view)
        swipeRefresh = rootView?.findViewById(R.id.wartung_liste_swipe_refresh_layout)
        emptyText = rootView?.findViewById(R.id.wartung_liste_empty)
        progressBar = rootView?.findViewById(R.id.wartung_liste_progress_bar)
        swipeRefresh?.setOnRefreshListener { loadHistory() }
        // the layout's sort icon: the sort the list's adapter applies to the history ("Wartung_Verlauf")
        rootView?.findViewById<View>(R.id.wartung_liste_sortieren)?.setOnClickListener {
            // The callback only redraws the current adapter; no new request is made.
            PermissionDialogs.showSortDialog(UiSupport.getActivityFromContext(context), "Wartung_Verlauf") { recyclerView?.adapter?.notifyDataSetChanged() }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before the first load, so outside code can trigger a reload as soon as the view
        // exists.
        refreshCallback = Runnable { loadHistory() }
        loadHistory()
    }

    override fun onDestroyView() {
        refreshCallback = null
        super.onDestroyView()
    }

    private fun loadHistory() {
        progressBar?.visibility = View.VISIBLE
        val api = ApiClientFactory.getClient(context).create(MaintenanceListApi::class.java)
        api.getMaintenanceHistory().enqueue(object : Callback<ArrayList<MaintenancePlan>> {
            override fun onResponse(call: Call<ArrayList<MaintenancePlan>>, response: Response<ArrayList<MaintenancePlan>>) {
                // A null body becomes an empty list, and success picks the text. An HTTP error,
                // for example, shows the maintenance error text in the empty slot.
                showPlans(response.body() ?: ArrayList(), if (response.isSuccessful) R.string.verlauf_wartungen_keine else R.string.error_wartung)
            }

            override fun onFailure(call: Call<ArrayList<MaintenancePlan>>, t: Throwable) {
                showPlans(ArrayList(), R.string.error_wartung)
            }
        })
    }

    private fun showPlans(plans: ArrayList<MaintenancePlan>, emptyRes: Int) {
        progressBar?.visibility = View.GONE
        swipeRefresh?.isRefreshing = false
        // Counts as empty when no plan holds any maintenance, so weeks whose entries are all null
        // or empty still show the text. An empty plan list is also empty, because all() is true
        // then.
        val empty = plans.all { it.maintenances.isNullOrEmpty() }
        emptyText?.text = context?.getString(emptyRes)
        emptyText?.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (empty) View.GONE else View.VISIBLE
        // Passes true where the open-maintenance tab passes false; every load builds a new
        // adapter.
        val adapter = WartungAdapter(plans, true)
        adapter.listener = object : WartungAdapter.WartungSelectListener {
            override fun onWartungSelected(wartung: MaintenanceSummary) {
                // Both static fields are set before navigating, so the opened screen finds the
                // chosen maintenance.
                MaintenanceHistoryFragment.selectedTicket = wartung
                MaintenanceHistoryFragment.wartungSelected = true
                MainActivityHolder.openMaintenanceHistory()
            }
        }
        recyclerView?.adapter = adapter
    }
}
