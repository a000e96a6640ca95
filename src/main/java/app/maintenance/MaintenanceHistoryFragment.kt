/*
 * Hosts the tabbed history screen for one maintenance entry. The fragment checks the history item
 * in MainActivity's bottom navigation, writes a subtitle from the selected ticket's number and
 * carriedOutAt, and wires the back arrow to the activity's back handling. The pages are built into
 * a list of TabItem in tab order, then handed to a TicketPagerAdapter and TabSetup. The companion
 * fields are static state that must be set before this fragment's view is created; selectedTicket
 * is also read directly by MaintenanceDetailFragment and MaintenanceLogFragment.
 */
package app.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import java.util.ArrayList
import app.history.HistoryCommentsFragment
import app.history.HistoryDocumentsFragment
import app.history.SiteDetailsFragment
import app.history.TicketStatusFragment
import app.model.MaintenanceSummary
import app.model.TabItem
import app.ui.TabSetup
import app.ui.UiSupport
import app.ui2.TicketPagerAdapter

class MaintenanceHistoryFragment : Fragment() {

    private var rootView: View? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated anew on each call, unlike the page fragments, which keep their first view.
        rootView = inflater.inflate(R.layout.fragment_verlauf_wartungen_container, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
    }

    private fun setupTabs() {
        val navigationView = MainActivity.bottomNav
        // Checks the history menu item so the bottom bar highlights it while this screen is shown.
        navigationView?.menu?.findItem(R.id.menu_verlauf)?.isChecked = true

        rootView?.findViewById<MaterialTextView>(R.id.verlauf_details_sub_title)?.text =
            context?.getString(R.string.ticket_steps_sub_title, selectedTicket?.maintenanceNumber, selectedTicket?.carriedOutAt)

        rootView?.findViewById<ImageView>(R.id.verlauf_details_back_arrow)?.setOnClickListener { view -> goBack(view) }

        // List order is tab order. Example: with wartungSelected false there are five tabs
        // starting with details and status; with it true, a sixth site-details tab sits second.
        val tabItems = ArrayList<TabItem>().apply {
            add(TabItem(MaintenanceDetailFragment(), context?.getString(R.string.wartung_step_1)))
            if (wartungSelected) {
                add(TabItem(SiteDetailsFragment().apply { mode = "Wartung" }, context?.getString(R.string.ticket_step_3)))
            }
            add(TabItem(TicketStatusFragment().apply { mode = "Wartung" }, context?.getString(R.string.verlauf_ticket_status)))
            add(TabItem(HistoryCommentsFragment().apply { historyType = "Wartung" }, context?.getString(R.string.kommentar_title)))
            add(TabItem(HistoryDocumentsFragment().apply {
                historyType = "Wartung_Verlauf"
                // Without a selected ticket, the documents page gets entityId 0 and a null
                // ticketNumber.
                entityId = selectedTicket?.maintenanceOwner ?: 0
                ticketNumber = selectedTicket?.maintenanceNumber
            }, context?.getString(R.string.dokumente_title)))
            add(TabItem(MaintenanceLogFragment(), context?.getString(R.string.wartungsprotokoll_title)))
        }

        tabLayout = rootView?.findViewById(R.id.fragment_root_tab_layout)
        viewPager = rootView?.findViewById(R.id.fragment_root_view_pager)

        // The adapter uses this fragment's child fragment manager and lifecycle, so the pages
        // belong to this fragment; without a resolvable activity no tabs are set up and the tab
        // bar stays hidden.
        UiSupport.getActivityFromContext(context)?.let { activity ->
            viewPager?.adapter = TicketPagerAdapter(childFragmentManager, lifecycle, tabItems)
            // Runs after the adapter is assigned, so TabSetup receives a pager that already has
            // its pages.
            TabSetup().setupTabs(tabLayout, viewPager, tabItems)
            tabLayout?.visibility = View.VISIBLE
        }
    }

    private fun goBack(view: View) {
        (activity as MainActivity?)?.onBackPressed()
    }

    companion object {
        /**
         * Companion state lives as long as the process, so it carries over into later instances of
         * this fragment until a caller overwrites it.
         */
        var selectedTicket: MaintenanceSummary? = null
        /**
         * Only decides whether the site-details tab is added when the tabs are built.
         */
        var wartungSelected = false
    }
}
