/*
 * Shows the admin screen: a back arrow, a subtitle that is visible only when the helper reports
 * that the test system is in use, and four fragment pages in a ViewPager2 driven by a TabLayout.
 * setupViews looks up the coordinator layout before it builds the tabs, so each page fragment can
 * receive that view. setupTabs then wraps the fragments in TabItem entries, gives them to
 * TicketPagerAdapter and connects the TabLayout through TabSetup.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import app.admin.AdminHealthCheckFragment
import app.admin.AdminNoaCallsFragment
import app.admin.AdminOptionsFragment
import app.admin.AdminOutageFragment
import app.model.TabItem
import app.ui.TabSetup
import app.ui.UiSupport
import app.ui2.TicketPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

@Suppress("DEPRECATION")
class AdminActivity : AppCompatActivity() {

    /**
     * Assigned in setupViews before setupTabs runs; each tab fragment is given this reference, so
     * swapping those two calls would pass null to every fragment.
     */
    private var coordinatorLayout: CoordinatorLayout? = null
    private var backArrow: ImageView? = null

    companion object {
        var pendingRunnable: Runnable? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_admin)

        setupViews()
    }

    private fun setupViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)

        backArrow = findViewById(R.id.admin_activity_back_arrow)
        backArrow?.setOnClickListener { view ->
            onBackPressed()
        }

        updateSubtitle()
        setupTabs()
    }

    private fun updateSubtitle() {
        val subtitle = findViewById<MaterialTextView>(R.id.admin_activity_sub_title)
        // GONE rather than INVISIBLE, so the hidden subtitle takes no room in the layout.
        subtitle?.visibility = if (UiSupport.helper.shouldUseTestSystem()) View.VISIBLE else View.GONE
    }

    private fun setupTabs() {
        val tabItems = ArrayList<TabItem>()

        val optionsFragment = AdminOptionsFragment()
        optionsFragment.coordinatorLayout = coordinatorLayout
        // When the options page invokes this callback, the admin screen closes through the normal
        // back handling.
        optionsFragment.refreshCallback = Runnable {
            onBackPressed()
        }
        // The order of the add calls sets the tab order: options, NOA calls, health check, outage.
        tabItems.add(TabItem(optionsFragment, getString(R.string.admin_page_option)))

        val noaCallsFragment = AdminNoaCallsFragment()
        noaCallsFragment.coordinatorLayout = coordinatorLayout
        tabItems.add(TabItem(noaCallsFragment, getString(R.string.admin_page_noa_calls)))

        val healthCheckFragment = AdminHealthCheckFragment()
        healthCheckFragment.coordinatorLayout = coordinatorLayout
        tabItems.add(TabItem(healthCheckFragment, getString(R.string.admin_page_health_check)))

        val outageReportFragment = AdminOutageFragment()
        outageReportFragment.coordinatorLayout = coordinatorLayout
        tabItems.add(TabItem(outageReportFragment, getString(R.string.admin_page_stoerung)))

        val tabLayout = findViewById<TabLayout>(R.id.admin_activity_tab_layout)
        val viewPager = findViewById<ViewPager2>(R.id.admin_activity_view_pager)
        val activity = UiSupport.helper.getActivityFromContext(this)
        // The adapter and tabs are set up only if the helper resolves an activity from this
        // context. On null, the pager has no adapter and the tab layout keeps its layout-defined
        // visibility.
        activity?.let {
            val adapter = TicketPagerAdapter(it.supportFragmentManager, it.lifecycle, tabItems)
            viewPager?.adapter = adapter

            TabSetup().setupTabs(tabLayout, viewPager, tabItems)
            tabLayout?.visibility = View.VISIBLE
        }

    }

}
