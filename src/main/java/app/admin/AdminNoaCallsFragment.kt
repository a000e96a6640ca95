/*
 * Shows grouped call records fetched from the server for a chosen number of past hours, with
 * pull-to-refresh and a message when the list is empty or the device is offline. Views are looked
 * up and wired once, on the first onResume. After that, both the hours spinner and the swipe
 * gesture go through triggerRefresh, which checks connectivity before loadCalls enqueues an
 * asynchronous request. The callback switches between the empty text and the list, installs a new
 * adapter and stops the refresh indicator.
 */
package app.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.model.ApiCallGroup
import app.remote.ApiClientFactory
import app.remote.TicketApi
import app.ui.DrawableUtil
import app.ui.UiSupport
import app.ui2.NoaCallAdapter

class AdminNoaCallsFragment : Fragment() {
    /**
     * Guards initViews so that listeners are attached once, even though onResume runs every time
     * the fragment returns to the foreground.
     */
    private var initialized = false
    /**
     * Time window passed to getNoaCalls. It stays 0 until the spinner's first onItemSelected
     * stores the selected value.
     */
    private var hours = 0

    private var rootView: View? = null

    private var emptyText: MaterialTextView? = null
    private var hoursSpinner: AppCompatSpinner? = null

    private var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    var coordinatorLayout: CoordinatorLayout? = null

    private fun setupHoursSpinner(spinner: AppCompatSpinner?) {
        // Hour counts offered to the user; the selected item is read back through
        // UiSupport.getSpinnerNumber.
        val options = arrayListOf(1, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24)
        // With a null spinner no adapter is installed.
        val context = spinner?.context ?: return

        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, options)
        adapter.setDropDownViewResource(R.layout.item_spinner)
        spinner.adapter = adapter
    }

    private fun loadCalls() {
        // The empty text is hidden but already loaded with the no-data icon and message, so
        // onResponse only has to change its visibility. Clearing the adapter removes the previous
        // window's rows while the request runs.
        emptyText?.visibility = View.GONE
        DrawableUtil.setDrawable(emptyText, R.drawable.resource_health_check_empty, 2)
        emptyText?.text = context?.getString(R.string.error_keine_noa_calls_daten_gefunden)
        recyclerView?.adapter = null

        ApiClientFactory.getClient(context)
            .create(TicketApi::class.java)
            .getNoaCalls(hours)
            .enqueue(object : Callback<ArrayList<ApiCallGroup>> {
                override fun onFailure(call: Call<ArrayList<ApiCallGroup>>, t: Throwable) {
                    // On failure both the empty text and the list are hidden, and only the refresh
                    // indicator is stopped.
                    emptyText?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    swipeRefresh?.setRefreshing(false)
                }

                override fun onResponse(
                    call: Call<ArrayList<ApiCallGroup>>,
                    response: Response<ArrayList<ApiCallGroup>>
                ) {
                    // A null body, which Retrofit returns for non-2xx responses, is treated as an
                    // empty list and shows the no-data message.
                    val data = response.body() ?: ArrayList()

                    if (data.isEmpty()) {
                        emptyText?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    } else {
                        emptyText?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE

                        // A new adapter is built for each response. coordinatorLayout is a public
                        // property that this class never assigns.
                        val listAdapter = NoaCallAdapter(data, coordinatorLayout)
                        recyclerView?.adapter = listAdapter
                    }

                    swipeRefresh?.setRefreshing(false)
                }
            })
    }

    private fun initViews() {
        emptyText = rootView?.findViewById(R.id.admin_noa_calls_empty)

        recyclerView = rootView?.findViewById(R.id.admin_noa_calls_recycler_view)
        // Keeps up to 1000 off-screen item views cached, so scrolling back does not rebind them.
        recyclerView?.setItemViewCacheSize(1000)

        swipeRefresh = rootView?.findViewById(R.id.admin_noa_calls_swipe_refresh_layout)

        hoursSpinner = rootView?.findViewById(R.id.admin_noa_calls_spinner)
        setupHoursSpinner(hoursSpinner)

        // Android reports the initial selection once the adapter is laid out, so this listener
        // also triggers the first load, with hours taken from the first option (1).
        hoursSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                hours = UiSupport.getSpinnerNumber(hoursSpinner)
                triggerRefresh()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        UiSupport.setRefreshAction(swipeRefresh) {
            triggerRefresh()
        }
    }

    private fun triggerRefresh() {
        // When offline, no request is sent; the empty text instead shows a warning icon and the
        // no-connection message.
        if (UiSupport.isOnlineQuiet()) {
            swipeRefresh?.isRefreshing = true
            loadCalls()
        } else {
            DrawableUtil.setDrawable(emptyText, R.drawable.resource_warnung, 2)
            emptyText?.text = context?.getString(R.string.error_no_internet_connection)
            emptyText?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            swipeRefresh?.isRefreshing = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only on the first call; later calls return the same cached view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_admin_noa_calls, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // initViews relies on rootView, so it runs after onCreateView and only on the first
        // resume.
        if (!initialized) {
            initViews()
            initialized = true
        }
    }
}
