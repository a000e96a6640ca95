/*
 * Loads the technician's maintenances, grouped in plans, and shows them through a WartungAdapter
 * with pull-to-refresh and a sort dialog. The companion holds state that other screens set: a flag
 * telling onResume whether to reload, and a maintenance id to open once the next answer arrives.
 * Each answer updates the flag and the widget count, binds a fresh adapter and then opens the
 * pending maintenance if it is in the list. Opening a maintenance resets
 * MaintenanceStepsFragment's static fields, records the id on MainActivity and navigates there.
 */
package app.maintenance2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.model.MaintenancePlan
import app.model.MaintenanceSummary
import app.remote.ApiClientFactory
import app.remote.MaintenanceListApi
import app.ui.AppPrefs
import app.ui.MainActivityHolder
import app.ui.PermissionDialogs
import app.ui.UiSupport
import app.ui2.WartungAdapter
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The maintenance tab: the technician's open maintenances per planned calendar week. A chosen
 * maintenance is opened in the steps screen.
 */
class MaintenanceFragment : Fragment() {

    companion object {
        val companion get() = this

        // false: the list is loaded again on the next resume
        var initialized = false

        // id of a maintenance to open after the next load, -1 for none
        @JvmField
        var pendingSelection = -1

        fun setPendingSelection(id: Int) {
            // Read and cleared only in onResponse, so after a network failure the id is still
            // waiting for the following load.
            pendingSelection = id
        }

        fun setUpToDate(upToDate: Boolean) {
            // Passing false makes the next onResume reload the list.
            initialized = upToDate
        }

        // drops the stored sort order; the list is loaded again on the next resume
        fun resetAll() {
            // With an empty filter, showSortState shows the plain sort icon the next time it runs.
            AppPrefs.setFilter("Wartung", "")
            initialized = false
        }
    }

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var emptyText: MaterialTextView? = null
    private var progressBar: ProgressBar? = null
    private var sortIcon: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_wartung_liste, container, false)
        recyclerView = rootView?.findViewById(R.id.wartung_liste_recycler_view)
        swipeRefresh = rootView?.findViewById(R.id.wartung_liste_swipe_refresh_layout)
        emptyText = rootView?.findViewById(R.id.wartung_liste_empty)
        progressBar = rootView?.findViewById(R.id.wartung_liste_progress_bar)
        swipeRefresh?.setOnRefreshListener { loadMaintenances() }
        // the sort the list's adapter applies (stored under "Wartung"), chosen as in the tickets list
        sortIcon = rootView?.findViewById(R.id.wartung_liste_sortieren)
        sortIcon?.setOnClickListener {
            // After the dialog, the icon is updated and the current adapter is redrawn; no request
            // is made.
            PermissionDialogs.showSortDialog(UiSupport.getActivityFromContext(context), "Wartung") { showSortState(); recyclerView?.adapter?.notifyDataSetChanged() }
        }
        showSortState()
        // a new view has no list yet
        initialized = false
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reloads when a new view was made, when the last answer was not successful, or when
        // another screen cleared the flag.
        if (!initialized) {
            loadMaintenances()
        }
    }

    private fun loadMaintenances() {
        progressBar?.visibility = View.VISIBLE
        val api = ApiClientFactory.getClient(context).create(MaintenanceListApi::class.java)
        api.getMaintenances().enqueue(object : Callback<ArrayList<MaintenancePlan>> {
            override fun onResponse(call: Call<ArrayList<MaintenancePlan>>, response: Response<ArrayList<MaintenancePlan>>) {
                // Only a successful answer stops the reload on resume, so an HTTP error is retried
                // on the next resume. onFailure leaves the flag unchanged.
                initialized = response.isSuccessful
                // the widget shows how many maintenances the list holds
                AppPrefs.setWidgetMaintenances((response.body() ?: ArrayList()).sumOf { it.maintenances?.size ?: 0 })
                showPlans(response.body() ?: ArrayList(), if (response.isSuccessful) R.string.wartungen_keine else R.string.error_wartung)
                // Runs after showPlans, so the list is already bound when the steps screen opens.
                openPendingSelection(response.body() ?: ArrayList())
            }

            override fun onFailure(call: Call<ArrayList<MaintenancePlan>>, t: Throwable) {
                showPlans(ArrayList(), R.string.error_wartung)
            }
        })
    }

    private fun showSortState() {
        sortIcon?.setImageResource(if (AppPrefs.getFilter("Wartung").isNotEmpty()) R.drawable.resource_sortieren_an else R.drawable.resource_sortieren)
    }

    private fun showPlans(plans: ArrayList<MaintenancePlan>, emptyRes: Int) {
        progressBar?.visibility = View.GONE
        swipeRefresh?.isRefreshing = false
        val empty = plans.all { it.maintenances.isNullOrEmpty() }
        emptyText?.text = context?.getString(emptyRes)
        emptyText?.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (empty) View.GONE else View.VISIBLE
        val adapter = WartungAdapter(plans, false)
        adapter.listener = object : WartungAdapter.WartungSelectListener {
            override fun onWartungSelected(wartung: MaintenanceSummary) {
                openMaintenance(wartung)
            }
        }
        recyclerView?.adapter = adapter
    }

    private fun openPendingSelection(plans: ArrayList<MaintenancePlan>) {
        if (pendingSelection == -1) return
        // Searches the plans in order and takes the first entry whose id matches the pending one.
        val item = plans.flatMap { it.maintenances ?: ArrayList() }.firstOrNull { it.maintenanceId == pendingSelection }
        // Cleared whether or not a match was found, so an id that is missing is not tried again.
        pendingSelection = -1
        if (item != null) {
            openMaintenance(item)
        }
    }

    private fun openMaintenance(item: MaintenanceSummary) {
        MaintenanceStepsFragment.wartungItem = item
        // The steps screen's static fields are reset on every open, so values left by an earlier
        // maintenance are not reused.
        MaintenanceStepsFragment.overflowHidden = false
        MaintenanceStepsFragment.suppressSteps = false
        // A null id is stored as -1, the same value pendingSelection uses for none.
        MainActivity.setLastMaintenanceId(item.maintenanceId ?: -1)
        MainActivityHolder.navigateToMaintenance()
    }
}
