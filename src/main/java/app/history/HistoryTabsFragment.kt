/*
 * Builds the history screen's tabs: one for ticket history and one for maintenance history, each
 * added only when the matching AppPrefs flags allow it. populateTabs runs once per instance on the
 * first onResume. It puts the tab fragments into a ViewPager2 bound to the TabLayout and reopens
 * the tab whose title was selected in the previously shown instance. That title is read through
 * the companion's static tabLayout before this instance replaces it with its own. The companion
 * also keeps the created tab fragments for other code to fetch, and when no tab is visible an
 * empty view with a raised app bar replaces the pager.
 */
package app.history

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import app.maintenance.MaintenanceHistoryFragment2
import app.model.TabItem
import app.ticket.ui.TicketHistoryFragment
import app.ui.AppPrefs
import app.ui.TabSetup
import app.ui.UiSupport
import app.ui2.TicketPagerAdapter

class HistoryTabsFragment : androidx.fragment.app.Fragment() {

    // views
    private var rootView: View? = null
    /**
     * Guards populateTabs so that returning to the fragment does not rebuild the adapter and tabs
     * or reset the selected page.
     */
    private var initialized = false

    private  var appBarLayout: AppBarLayout? = null
    private  var viewPager: ViewPager2? = null
    private  var emptyView: MaterialTextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_verlauf, container, false)


        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            populateTabs()
            initialized = true
        }
    }

    private fun populateTabs() {

        // Sobald die Liste der Kategorie zusammengestellt ist, wählt die Fragementklasse die dazu
        // benötigten Fragmente aus und bindet diese an den Tab. ViewPager;
        val bottomNav = MainActivity.bottomNav
        val bottomNavItem = bottomNav?.menu?.findItem(R.id.menu_verlauf)
        // Marks the history entry of the bottom navigation as selected whenever the tabs are
        // built.
        bottomNavItem?.isChecked = true
        // Diese Liste wird später Tab-weise fragmentziert (Ticket, Wartung)
        val items = ArrayList<TabItem>()

        val appPrefs = AppPrefs
        if (appPrefs.isTicketsVisible()) {
            val ticketHistoryFragment = TicketHistoryFragment()
            ticketFragment = ticketHistoryFragment
            items.add(
                TabItem(
                    ticketHistoryFragment, context?.getString(R.string.verlauf_ticket_verlauf)
                )
            )
        }

        // A single tab covers both maintenance flags, so it appears when either one is set.
        if (appPrefs.isMaintenanceVisible() || appPrefs.isMaintenanceQmVisible()) {
            val maintenanceHistoryFragment = MaintenanceHistoryFragment2()
            maintenanceFragment = maintenanceHistoryFragment
            items.add(
                TabItem(
                    maintenanceHistoryFragment, context?.getString(R.string.verlauf_wartungen_verlauf)
                )
            )
        }

        // the tab the history was left on (a history page goes back to it)
        val lastTitle = getSelectedTabTitle()
        appBarLayout = rootView?.findViewById(R.id.appBarLayout)
        // Assigned only after getSelectedTabTitle has read the static field, so the remembered
        // title comes from the tab layout of the previous instance and not from this one.
        tabLayout = rootView?.findViewById(R.id.fragment_root_tab_layout)
        viewPager = rootView?.findViewById(R.id.fragment_root_view_pager)
        emptyView = rootView?.findViewById(R.id.fragment_root_empty)


        if (items.isNotEmpty()) {
            // Pager Adapter setzten

            val hostActivity = UiSupport.helper.getActivityFromContext(context)
            // The adapter and the tab binding are set only when an activity can be resolved from
            // the context. Otherwise the pager is left without an adapter.
            if (hostActivity != null) {
                val adapter = TicketPagerAdapter(
                    childFragmentManager,
                    lifecycle,
                    items
                )
                viewPager?.adapter = adapter

                // TabLayout an ViewPager binden. TabSetup()
                TabSetup().setupTabs(tabLayout,viewPager,items)
                // Example: with tabs [ticket, maintenance] and lastTitle "", indexOfFirst gives
                // -1, which is coerced to 0, so the first tab opens. Passing false jumps to the
                // page without a scroll animation.
                viewPager?.setCurrentItem(items.indexOfFirst { it.title == lastTitle }.coerceAtLeast(0), false)
                tabLayout?.visibility = View.VISIBLE
            }
        } else {
            tabLayout?.visibility = View.GONE
            viewPager?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
            // Posted to the app bar so the elevation is applied after the current layout pass. The
            // value is the pixel size of the margin_4 dimension.
            appBarLayout?.post { raiseAppBarElevation(this@HistoryTabsFragment) }

        }



    }



    @SuppressLint("StaticFieldLeak")
    companion object TabHelper{

        // the tab layout of the instance shown last; its selected tab is the one a new instance opens on
        var tabLayout: TabLayout? = null
        private var ticketFragment: Fragment? = null
        private var maintenanceFragment: Fragment? = null
        /**
         * Returns "" when no tab is selected (position -1), when getTabAt yields null, or on any
         * exception. Without a tabLayout the position falls back to 0, and the null lookup then
         * also gives "".
         */
        fun getSelectedTabTitle(): String {
            return try {
                val selectedIndex = tabLayout?.selectedTabPosition ?: 0
                if (selectedIndex == -1){return ""}
                val selectedTab = tabLayout?.getTabAt(selectedIndex) ?: return ""
                selectedTab.text.toString()
            } catch (e: Exception) {
                return ""
            }
        }

        /**
         * Returns the fragment created by the most recent populateTabs call of any instance, or
         * null if that tab was never created.
         */
        fun getTicketFragment(): Fragment? {
            return ticketFragment
        }

        fun getMaintenanceFragment(): Fragment? {
            return maintenanceFragment
        }

        private fun raiseAppBarElevation(fragment: HistoryTabsFragment) {
            val elevation =
                UiSupport.helper
                    .getDimensionPixels(R.dimen.margin_4).toFloat()
            fragment.appBarLayout?.elevation = elevation
        }
    }

}
