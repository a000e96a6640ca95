/*
 * Shows server health-check data as a list of key and value rows on an admin screen. onCreateView
 * inflates the layout once and keeps it in rootView. The first onResume calls initViews, which
 * binds the views, wires swipe-to-refresh to loadHealthData and starts the first load.
 * loadHealthData either shows an offline warning or calls fetchHealthCheck, which enqueues the
 * request. A successful response is converted to an org.json object, and showHealthData turns each
 * top-level key into one row, or shows the empty view when there are no rows.
 */
package app.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONObject
import app.model.HealthCheckItem
import app.remote.ApiClientFactory
import app.remote.TicketApi
import app.ui.DrawableUtil
import app.ui.Logger
import app.ui.UiSupport
import app.ui2.HealthCheckAdapter

class AdminHealthCheckFragment : Fragment() {

    private var rootView: View? = null
    /**
     * Guards initViews so only the first onResume binds views and fetches; later loads come only
     * from swipe-to-refresh.
     */
    private var dataLoaded = false
    /**
     * Public so it can be assigned from outside; it is handed to UiSupport.handleApiError as the
     * host for error messages on an unsuccessful response.
     */
    var coordinatorLayout: CoordinatorLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var emptyView: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null

    private fun showHealthData(json: JSONObject) {
        val healthCheckItems = ArrayList<HealthCheckItem>()

        // An exception on any key ends the loop, but rows collected before it are still displayed.
        try {
            val keys: Iterator<String> = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = json.getString(key)
                healthCheckItems.add(HealthCheckItem(key, value))
            }
        } catch (e: Exception) {
            Logger.log("" + e.message)
        }

        // For example, a body of {} yields no rows, so the preset "no health check data" view is
        // shown instead of the list.
        if (healthCheckItems.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE

            val adapter = HealthCheckAdapter(healthCheckItems)
            recyclerView?.adapter = adapter
        }
    }

    private fun fetchHealthCheck() {
        // Hidden while loading, but its icon and text are set in advance so that any later switch
        // to VISIBLE shows the no-data message.
        emptyView?.visibility = View.GONE
        DrawableUtil.setDrawable(
            emptyView,
            R.drawable.resource_health_check_empty,
            2
        )
        emptyView?.text = context?.getString(R.string.error_keine_health_check_daten_gefunden)
        // Dropping the old adapter keeps stale rows from showing while the new request is pending
        // or after it fails.
        recyclerView?.adapter = null

        ApiClientFactory.instance.getApiClient(context)
            .create(TicketApi::class.java)
            .healthCheck
            .enqueue(object : Callback<JsonObject> {
                // On a network failure both views are hidden and no message is shown; only the
                // spinner is stopped.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    emptyView?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    swipeRefresh?.isRefreshing = false
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // Gson serializes its JsonObject to text and org.json parses it again,
                        // because showHealthData takes an org.json JSONObject.
                        val json = JSONObject(Gson().toJson(response.body()))
                        showHealthData(json)
                    } else {
                        emptyView?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                        UiSupport.handleApiError(
                            response.message(),
                            context?.getString(R.string.error_health_check),
                            coordinatorLayout
                        )
                    }

                    // The spinner is stopped after both the success and the error branch.
                    swipeRefresh?.isRefreshing = false
                }
            })
    }

    private fun initViews() {
        emptyView = rootView?.findViewById(R.id.admin_health_check_empty)
        recyclerView = rootView?.findViewById(R.id.admin_health_check_recycler_view)

        swipeRefresh =
            rootView?.findViewById(R.id.admin_health_check_swipe_refresh_layout)
        UiSupport.setRefreshAction(swipeRefresh) { loadHealthData() }

        loadHealthData()
    }

    private fun loadHealthData() {
        // The request is made only when UiSupport.isOnlineQuiet() is true; otherwise the empty
        // view becomes an offline warning and the spinner is stopped.
        if (UiSupport.isOnlineQuiet()) {
            swipeRefresh?.isRefreshing = true
            fetchHealthCheck()
        } else {
            DrawableUtil.setDrawable(
                emptyView,
                R.drawable.resource_warnung,
                2
            )
            emptyView?.text = context?.getString(R.string.error_no_internet_connection)
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            swipeRefresh?.isRefreshing = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cached view is reused when the view is recreated, so the references found in
        // initViews stay tied to the same layout.
        if (rootView == null) {
            rootView =
                inflater.inflate(R.layout.fragment_admin_health_check, container, false)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        if (!dataLoaded) {
            initViews()
            dataLoaded = true
        }
    }
}
