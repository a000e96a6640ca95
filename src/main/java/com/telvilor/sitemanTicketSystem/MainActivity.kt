/*
 * Hosts the app's main pages in one fragment container under a bottom navigation. It also
 * publishes shared state that other code reads: the preferences, the current activity, the
 * snackbar host and the navigation view. Tab taps and back presses all go through show(), which
 * swaps the fragment, records the page and marks the tab. currentPage and the ticket and
 * maintenance ids live in the companion, so they survive a new MainActivity instance: onCreate
 * shows whatever page was last recorded. refresh() resets them to a clean dashboard.
 */
package com.telvilor.sitemanTicketSystem

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import app.dashboard.DashboardFragment
import app.history.HistoryTabsFragment
import app.maintenance.MaintenanceHistoryFragment
import app.maintenance2.MaintenanceFragment
import app.maintenance2.MaintenanceStepsFragment
import app.ticket.TicketFragment
import app.ticket.TicketStepsFragment
import app.ticket.ui.TicketHistoryFragment2
import app.ui.AppPrefs
import app.ui.MainActivityHolder
import app.ui.SnackbarHelper
import app.ui.UiSupport
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.widgets.AppWidgetInfo
import com.telvilor.sitemanTicketSystem.widgets.AppWidgetMenu

/**
 * The launcher: hosts the main pages under a bottom navigation (Dashboard, Tickets, Wartungen, Verlauf)
 * and sets up the state every page reads (preferences, current activity, snackbar host).
 */
class MainActivity : AppCompatActivity() {

    enum class Page { DASHBOARD, TICKETS, TICKET_STEPS, WARTUNG, WARTUNG_STEPS, VERLAUF, TICKET_VERLAUF, WARTUNG_VERLAUF }

    companion object {
        /**
         * A property named bottomNav would get a JVM getter named getBottomNav, which clashes with
         * the explicit function below. Renaming the generated getter to bottomNavView lets both
         * exist.
         */
        @get:JvmName("bottomNavView")
        var bottomNav: BottomNavigationView? = null
        fun getBottomNav(): BottomNavigationView? = bottomNav

        var ticketId = -1
        /**
         * ticketIndex is only another name for ticketId: reading or writing either changes the
         * same static value.
         */
        var ticketIndex: Int
            get() = ticketId
            set(value) { ticketId = value }
        fun setLastTicketId(id: Int) { ticketId = id }

        var maintenanceIndex = -1
        fun setLastMaintenanceId(id: Int) { maintenanceIndex = id }

        var CURRENT_LAYOUT_ACCESSOR: View? = null

        /**
         * The setter is private, so only show() and refresh() change the page.
         */
        var currentPage = Page.DASHBOARD
            private set

        /** Resets the static state, so that the next start shows a clean dashboard (after logout). */
        fun refresh() {
            ticketId = -1
            maintenanceIndex = -1
            currentPage = Page.DASHBOARD
            DashboardFragment.setShown(false)
            HistoryTabsFragment.tabLayout = null
        }
    }

    private var currentFragment: Fragment? = null

    // TicketFragment keeps its view and binds it once (the flag is shared by all its instances), so the tickets
    // list stays one instance for the activity's life, bound anew for each new activity.
    private val ticketFragment by lazy { TicketFragment().also { TicketFragment.setViewsBoundFlag(false) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        // AppPrefs must be initialised before the first-start check below reads it.
        AppPrefs.init(getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE))
        // When isFirstStart() is false, the tutorial opens and this activity ends before any
        // layout or static is set up.
        if (!AppPrefs.isFirstStart()) {
            startActivity(Intent(this, TutorialActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        UiSupport.setActivity(this)
        MainActivityHolder.activity = this

        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        CURRENT_LAYOUT_ACCESSOR = coordinatorLayout
        SnackbarHelper.host = coordinatorLayout

        val navigation = findViewById<BottomNavigationView>(R.id.main_bottom_navigation)
        bottomNav = navigation
        navigation.menu.findItem(R.id.menu_tickets)?.isVisible = AppPrefs.isTicketsVisible()
        // The maintenance tab appears when either the maintenance flag or the QM flag is on.
        navigation.menu.findItem(R.id.menu_wartung)?.isVisible = AppPrefs.isMaintenanceVisible() || AppPrefs.isMaintenanceQmVisible()
        navigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_dashboard -> show(Page.DASHBOARD)
                R.id.menu_tickets -> show(Page.TICKETS)
                R.id.menu_wartung -> show(Page.WARTUNG)
                R.id.menu_verlauf -> show(Page.VERLAUF)
            }
            // Returning true marks the tapped item as selected for every id, including ids matched
            // by no branch above.
            true
        }
        navigation.setOnItemReselectedListener { item ->
            when (item.itemId) {
                // A second tap on the current tab is handed to the shown page, but only when that
                // page is the matching fragment type. Otherwise nothing happens.
                R.id.menu_dashboard -> (currentFragment as? DashboardFragment)?.canScrollDashboard()
                R.id.menu_tickets -> (currentFragment as? TicketFragment)?.canScrollUp()
            }
        }
        // currentPage is static, so a recreated activity returns to the last page rather than
        // always to the dashboard.
        show(currentPage)
    }

    override fun onResume() {
        super.onResume()
        // These are set again on every resume, not only in onCreate, so they name this instance
        // whenever it is in front.
        UiSupport.setActivity(this)
        MainActivityHolder.activity = this
        AppWidgetInfo.onResume(this)
        AppWidgetMenu.onResume(this)
    }

    override fun onStop() {
        super.onStop()
        AppWidgetInfo.onStop(this)
        AppWidgetMenu.onStop(this)
    }

    override fun onDestroy() {
        // The shared references are cleared only while they still point at this instance. A newer
        // MainActivity that has already registered keeps its own.
        if (MainActivityHolder.activity === this) MainActivityHolder.activity = null
        if (bottomNav?.context === this) bottomNav = null
        super.onDestroy()
    }

    /** Shows one of the main pages and marks its tab. */
    fun show(page: Page) {
        currentPage = page
        val fragment: Fragment = when (page) {
            Page.DASHBOARD -> DashboardFragment()
            // Only the tickets page reuses one instance. Every other page gets a new fragment on
            // each call.
            Page.TICKETS -> ticketFragment
            // Static state of the steps pages is reset before they are shown. For example,
            // MaintenanceStepsFragment.wartungId goes back to 0.
            Page.TICKET_STEPS -> TicketStepsFragment().also { TicketStepsFragment.refresh() }
            Page.WARTUNG -> MaintenanceFragment()
            Page.WARTUNG_STEPS -> MaintenanceStepsFragment().also { MaintenanceStepsFragment.wartungId = 0 }
            Page.VERLAUF -> HistoryTabsFragment()
            Page.TICKET_VERLAUF -> TicketHistoryFragment2()
            Page.WARTUNG_VERLAUF -> MaintenanceHistoryFragment()
        }
        if (page == Page.DASHBOARD) DashboardFragment.setShown(false)
        // Sub-pages light their parent tab. For example, TICKET_STEPS checks the Tickets tab, and
        // both history-detail pages check Verlauf.
        val tab = when (page) {
            Page.DASHBOARD -> R.id.menu_dashboard
            Page.TICKETS, Page.TICKET_STEPS -> R.id.menu_tickets
            Page.WARTUNG, Page.WARTUNG_STEPS -> R.id.menu_wartung
            else -> R.id.menu_verlauf
        }
        bottomNav?.menu?.findItem(tab)?.isChecked = true
        currentFragment = fragment
        // commitAllowingStateLoss does not throw when show() runs after the state has been saved.
        // Such a change may then be lost if the activity is restored.
        supportFragmentManager.beginTransaction().replace(R.id.main_fragment_container, fragment).commitAllowingStateLoss()
    }

    /**
     * Returns null unless the page currently shown is a MaintenanceStepsFragment.
     */
    fun getMaintenanceStepsFragment(): Fragment? = currentFragment as? MaintenanceStepsFragment

    /** A steps or history-detail page goes back to its list; a list page leaves the app. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // For example, back on TICKET_VERLAUF shows VERLAUF, and back on VERLAUF falls through to
        // the default behaviour, which leaves the activity.
        when (currentPage) {
            Page.TICKET_STEPS -> show(Page.TICKETS)
            Page.WARTUNG_STEPS -> show(Page.WARTUNG)
            Page.TICKET_VERLAUF, Page.WARTUNG_VERLAUF -> show(Page.VERLAUF)
            else -> super.onBackPressed()
        }
    }
}
