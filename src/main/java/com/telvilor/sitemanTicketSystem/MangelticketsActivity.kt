/*
 * Shows the defect items of one ticket or maintenance item, one tab per event group, for an item
 * chosen through the companion setters before the activity starts. onCreate inflates the layout
 * and initViews wires the views, then loadTickets sends a Retrofit request that ticketsCallback
 * answers. That callback either shows the empty or error text, or hands the groups to
 * populatePager to build the pager and tabs. The refresh runnable kept in the companion resets the
 * screen to its loading state and reloads, and other screens can run it through getRefreshAction.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity
import app.model.EventGroup
import app.model.TabItem
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.TabSetup
import app.ui.UiSupport
import app.ui2.TicketPagerAdapter
import h8.MgaTabContent

class MangelticketsActivity : AppCompatActivity() {

    private var appBar: AppBarLayout? = null
    private var progressBar: ProgressBar? = null
    private var emptyView: MaterialTextView? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    private var backArrow: ImageView? = null
    private var refreshIcon: ImageView? = null
    private var subTitleView: MaterialTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_mangeltickets)
        initViews()
    }

    private fun initViews() {
        appBar = findViewById(R.id.mangeltickets_activity_appBarLayout)
        progressBar = findViewById(R.id.mangeltickets_activity_progress_bar)
        emptyView = findViewById(R.id.mangeltickets_activity_empty)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        tabLayout = findViewById(R.id.fragment_root_tab_layout)
        viewPager = findViewById(R.id.fragment_root_view_pager)
        backArrow = findViewById(R.id.mangeltickets_activity_back_arrow)
        refreshIcon = findViewById(R.id.mangeltickets_activity_refresh_icon)

        backArrow?.setOnClickListener { onBackPressed() }

        // Stored in the companion so other activities can trigger a reload here. getRefreshAction
        // returns null until initViews has run at least once.
        refreshAction = Runnable {
            progressBar?.visibility = View.VISIBLE
            emptyView?.text = getString(R.string.mangeltickets_nicht_gefunden)
            emptyView?.visibility = View.GONE
            tabLayout?.visibility = View.GONE
            viewPager?.visibility = View.GONE
            // Elevation is raised while loading. populatePager posts it back to 0 once the tabs
            // are shown.
            appBar?.post { appBar?.elevation = UiSupport.helper.getDimensionFloat(R.dimen.margin_4) }
            loadTickets()
        }
        refreshIcon?.setOnClickListener { refreshAction?.run() }

        subTitleView = findViewById(R.id.mangeltickets_activity_sub_title)
        subTitleView?.text = subtitle
        // A blank or null subtitle hides the view, so it takes no space.
        subTitleView?.visibility =
            if (UiSupport.helper.isBlank(subtitle)) View.GONE else View.VISIBLE

        loadTickets()
    }

    private fun loadTickets() {
        // "Ticket" uses TicketService.getTicketMga and "Wartung" uses
        // MaintenanceApi.getMaintenanceMga, and both report to the same callback. Any other value,
        // including the empty default, sends no request.
        when (itemType) {
            "Ticket" -> ApiClientFactory.Instance.get(this)
                .create(TicketService::class.java)
                .getTicketMga(itemId)
                .enqueue(ticketsCallback)

            "Wartung" -> ApiClientFactory.Instance.get(this)
                .create(MaintenanceApi::class.java)
                .getMaintenanceMga(itemId)
                .enqueue(ticketsCallback)
        }
    }

    private val ticketsCallback = object : Callback<ArrayList<EventGroup>> {
        override fun onResponse(call: Call<ArrayList<EventGroup>>, response: Response<ArrayList<EventGroup>>) {
            // A null body, as Retrofit gives for non-2xx responses, counts as an empty list, so
            // such responses show the not-found text rather than the error text.
            val eventGroups = response.body() ?: ArrayList()
            // Counts items across all groups. For example, groups holding 0 and 3 items give 3, so
            // both become tabs, including the empty one. Groups whose lists are all null or empty
            // give 0.
            val totalMgas  = eventGroups.sumOf { it.mgaList?.size ?: 0 }
            if (totalMgas == 0) {
                progressBar?.visibility = View.GONE
                emptyView?.text = getString(R.string.mangeltickets_nicht_gefunden)
                emptyView?.visibility = View.VISIBLE
            } else {
                populatePager(eventGroups)
            }
        }

        // Reached on transport or conversion failures and shows the error text instead of the
        // not-found text.
        override fun onFailure(call: Call<ArrayList<EventGroup>>, t: Throwable) {
            progressBar?.visibility = View.GONE
            emptyView?.text = getString(R.string.error_mangeltickets)
            emptyView?.visibility = View.VISIBLE
        }
    }

    private fun postResetElevation() {
        appBar?.post { appBar?.elevation = 0f }
    }

    private fun populatePager(eventGroups: ArrayList<EventGroup>) {
        // Builds one tab per event group, in response order, titled by eventGroupName. A null
        // mgaList becomes an empty list.
        val tabItems = eventGroups.mapTo(ArrayList()) { eg ->
            TabItem(
                MgaTabContent().apply {
                    setLayout(coordinatorLayout)
                    setMgaList(eg.mgaList ?: ArrayList())
                    setItemType(itemType)
                    setEventId(eg.eventId)
                },
                eg.eventGroupName
            )
        }
        // Each load sets a new adapter, replacing the tabs of any earlier load.
        viewPager?.adapter = TicketPagerAdapter(supportFragmentManager, lifecycle, tabItems)
        TabSetup().setupTabs(tabLayout, viewPager, tabItems)
        postResetElevation()
        tabLayout?.visibility = View.VISIBLE
        viewPager?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
    }

    /**
     * This state is shared by every instance and outlives any single activity, so callers set it
     * before launching. itemId stays -1 and itemType stays empty until they are set.
     */
    companion object {
        private var itemId: Int = -1
        private var subtitle: String? = null
        private var itemType: String = ""
        private var refreshAction: Runnable? = null

        // Static accessors for use in other activities
        fun setItemId(id: Int) { itemId = id }
        fun setSubtitle(s: String?) { subtitle = s }
        fun setItemType(type: String) { itemType = type }
        fun getRefreshAction(): Runnable? = refreshAction
    }
}
