/*
 * Shows the call history of one API as a collapsible list, with a dashboard card above it that
 * holds the counts of successful and failed calls and the average response time. The caller fills
 * the companion's static fields through its setters before starting the activity. onCreate then
 * inflates the layout, and initViews reads those fields. With no entries only the empty text is
 * shown. Otherwise the list adapter is bound and setupDashboard builds two summary rows from the
 * same entries.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiHistoryEntry
import app.model.ContactDetail
import app.ui.UiSupport
import app.ui2.ApiHistoryAdapter
import app.ui2.ContactDetailsAdapter
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class ApiHistoryActivity : AppCompatActivity() {

    private var coordinatorLayout: CoordinatorLayout? = null
    private var subtitleView: MaterialTextView? = null
    private var backArrow: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: MaterialTextView? = null
    private var dashboardHolder: LinearLayout? = null

    /**
     * Static holder for the screen's data. It outlives any one activity instance, so values set
     * for one launch stay until the setters are called again.
     */
    companion object ApiHistoryCompanion {
        private var historyEntries: ArrayList<ApiHistoryEntry> = arrayListOf()
        /**
         * Stays -1 until setApiIndex is called, and reaches the list adapter as a string, so an
         * unset index arrives as "-1".
         */
        private var apiIndex: Int = -1
        private var timeRange: Int = 0
        private var subtitle: String? = null

        fun setHistoryEntries(entries: ArrayList<ApiHistoryEntry>) { historyEntries = entries }
        fun setApiIndex(index: Int) { apiIndex = index }
        fun setTimeRange(range: Int) { timeRange = range }
        fun setSubtitle(subtitle: String?) { ApiHistoryCompanion.subtitle = subtitle }
    }

    /**
     * Counts a null response time as 0 but still counts that entry in the divisor: times 120, null
     * and 300 give 420 / 3 = 140.0. It is called only from setupDashboard, which runs only for a
     * non-empty list, so the size here is never zero. The result is the plain Float string, with
     * no rounding.
     */
    private fun calculateAverageResponseTime(): String {
        var total = 0f
        for (entry in historyEntries) total += entry.responseTime ?: 0f
        return (total / historyEntries.size).toString()
    }

    /**
     * Counts entries whose successful flag equals the argument. Calling it with true and then
     * false gives the two halves of the dashboard's first value.
     */
    private fun countByStatus(success: Boolean): String {
        var count = 0
        for (entry in historyEntries) if (entry.successful == success) count++
        return count.toString()
    }

    private fun initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)

        // The subtitle row is hidden when the static subtitle is blank according to
        // UiSupport.isBlank.
        subtitleView = findViewById<MaterialTextView>(R.id.api_history_activity_sub_title)?.apply {
            text = subtitle
            visibility = if (UiSupport.isBlank(subtitle)) View.GONE else View.VISIBLE
        }

        backArrow = findViewById<ImageView>(R.id.api_history_activity_back_arrow)?.apply {
                setOnClickListener { onBackPressed() }
            }

        recyclerView = findViewById(R.id.api_history_recycler_view)
        dashboardHolder = findViewById(R.id.api_history_dashboard_holder)
        emptyView = findViewById<MaterialTextView>(R.id.api_history_leer)

        // With an empty history neither the list nor the dashboard is set up, so the average is
        // never computed over zero entries.
        if (historyEntries.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
            dashboardHolder?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE

            recyclerView?.adapter = ApiHistoryAdapter(historyEntries, coordinatorLayout, subtitle, apiIndex.toString(), timeRange)

            val toggleHeader: MaterialTextView? = findViewById(R.id.api_history_recycler_view_toggle)
            toggleHeader?.apply {
                visibility = View.VISIBLE
                text = getString(R.string.api_history_titel_2, historyEntries.size)
            }
            // The header toggles the list open and closed, and the list starts expanded.
            UiSupport.setToggleListener(toggleHeader, recyclerView)
            UiSupport.setExpandedState(true, toggleHeader, recyclerView)

            dashboardHolder?.visibility = View.VISIBLE
            setupDashboard()
        }
    }

    private fun setupDashboard() {
        val dashboardHeader: MaterialTextView? = findViewById(R.id.api_history_dashboard_toggle)
        val dashboardContainer: MaterialCardView? = findViewById(R.id.api_history_dashboard_card)
        val dashboardRecycler: RecyclerView? = findViewById(R.id.api_history_dashboard_recycler_view)

        UiSupport.setToggleListener(dashboardHeader, dashboardContainer)
        UiSupport.setExpandedState(true, dashboardHeader, dashboardContainer)

        // Dashboard: successful | failed calls, then the average response time
        val items = ArrayList<ContactDetail>().apply {
            // The value is written as successful | failed, so 7 successful and 2 failed calls show
            // "7 | 2".
            add(
                ContactDetail(
                    "",
                    getString(R.string.api_history_dashboard_erfolgreich),
                    "${countByStatus(true)} | ${countByStatus(false)}",
                    R.drawable.resource_successful,
                    null
                )
            )
            add(
                ContactDetail(
                    "",
                    getString(R.string.api_history_dashboard_reaktionszeit),
                    "${calculateAverageResponseTime()}",
                    R.drawable.resource_response_time,
                    null
                )
            )
        }

        dashboardRecycler?.adapter = ContactDetailsAdapter(items, coordinatorLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_api_history)
        initViews()
    }
}
