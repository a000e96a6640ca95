/*
 * Loads the shift plan from the absence service and shows it in a list, with pull-to-refresh and a
 * text for the empty, offline and failed cases. The view is inflated once and kept across
 * onCreateView calls. The first onResume looks up the views, binds the refresh gesture and starts
 * the first load. Every refresh checks connectivity first and then enqueues one request. Its
 * callback picks one of three states: the list is shown, the empty text is shown, or both are
 * hidden and the error goes to the shared UI helper.
 */
package absence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.remote.AbsenceListItem
import app.remote.AbsenceService
import app.remote.ApiClientFactory
import app.ui.DrawableUtil
import app.ui.UiSupport
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Tab "Schichtplan" of the duty plan: the shifts per day, shown with the rows of the absence list.
 * Read only; a row tap does nothing.
 */
class ShiftPlanFragment : Fragment() {

    /**
     * Inflated once and reused, so the fragment shows the same view tree when it is created again.
     */
    private var rootView: View? = null
    /**
     * Set after the first initViews, so a later resume neither reloads nor binds the refresh
     * gesture again.
     */
    private var populated = false

    private var emptyText: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null

    private fun initViews() {
        emptyText = rootView?.findViewById(R.id.schichtplan_empty)
        recyclerView = rootView?.findViewById(R.id.schichtplan_recycler_view)
        swipeRefresh = rootView?.findViewById(R.id.schichtplan_swipe_refresh_layout)

        UiSupport.helper.setRefreshAction(swipeRefresh) {
            refreshState()
        }

        // The first load starts here; after that, loads come only from the refresh gesture.
        refreshState()
    }

    private fun refreshState() {
        // When offline, no request is sent: the warning icon and no-connection text replace the
        // list, and the spinner stops.
        if (UiSupport.helper.isOnlineQuiet()) {
            swipeRefresh?.isRefreshing = true
            loadShiftPlan()
        } else {
            DrawableUtil.applyDrawable(emptyText, R.drawable.resource_warnung, 2)
            emptyText?.text = context?.getString(R.string.error_no_internet_connection)
            emptyText?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            swipeRefresh?.isRefreshing = false
        }
    }

    private fun loadShiftPlan() {
        // The empty text is prepared with the empty icon and message but kept hidden; onResponse
        // only shows it for an empty successful answer.
        emptyText?.visibility = View.GONE
        DrawableUtil.applyDrawable(emptyText, R.drawable.resource_empty, 2)
        emptyText?.text = context?.getString(R.string.schichtplan_leer)

        val service = ApiClientFactory.instance.getClient(context).create(AbsenceService::class.java)
        service.shiftPlan.enqueue(object : Callback<ArrayList<AbsenceListItem>> {
            override fun onResponse(
                call: Call<ArrayList<AbsenceListItem>>,
                response: Response<ArrayList<AbsenceListItem>>
            ) {
                // A null body counts as an empty list, so a successful answer without a body lands
                // in the empty branch.
                val days = response.body() ?: arrayListOf()
                if (response.isSuccessful && days.isNotEmpty()) {
                    emptyText?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                    recyclerView?.adapter = AbsenceAdapter(days)
                } else if (response.isSuccessful) {
                    emptyText?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    // On an HTTP error both views are hidden, and the message goes to the helper
                    // together with the activity's coordinator layout, which is null when the
                    // fragment is detached.
                    emptyText?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    UiSupport.helper.handleApiError(
                        response.message(),
                        context?.getString(R.string.schichtplan_fehler),
                        activity?.findViewById(R.id.coordinatorLayout)
                    )
                }
                // The spinner stops on every response branch.
                swipeRefresh?.isRefreshing = false
            }

            // Unlike an HTTP error, a network or parse failure puts the warning icon and the error
            // text where the list was.
            override fun onFailure(call: Call<ArrayList<AbsenceListItem>>, t: Throwable) {
                DrawableUtil.applyDrawable(emptyText, R.drawable.resource_warnung, 2)
                emptyText?.text = context?.getString(R.string.schichtplan_fehler)
                emptyText?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                swipeRefresh?.isRefreshing = false
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The kept view is reused, and it is not attached to container here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dienstplan_schichtplan, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (!populated) {
            initViews()
            populated = true
        }
    }
}
