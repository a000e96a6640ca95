/*
 * Builds the tabbed history screen for one ticket kept in shared companion state. When the view is
 * created, setupTabs marks the history item in the main activity's bottom navigation, fills the
 * subtitle and back arrow, and builds the list of tab pages with their titles. That list goes to a
 * pager adapter and to TabSetup, which links the tab strip with the pager. Child pages read the
 * same shared ticket, so currentTicket and showStep3 must be set before this fragment's view is
 * created.
 */
package app.ticket.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import app.history.HistoryCommentsFragment
import app.history.HistoryDocumentsFragment
import app.history.SiteDetailsFragment
import app.history.TicketStatusFragment
import app.model.TabItem
import app.model.Ticket2
import app.ui.TabSetup
import app.ui.UiSupport
import app.ui2.TicketPagerAdapter

class TicketHistoryFragment2 : Fragment() {

    private var rootView: View? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    /**
     * Static fields shared with TicketDetailsFragment and set outside this class; they outlive any
     * one fragment, so assigning a new ticket changes what every reader sees.
     */
    companion object {
        var currentTicket: Ticket2? = null
        var showStep3: Boolean = false
    }

    private fun setupTabs() {
        val navigationView = MainActivity.bottomNav
        val item = navigationView?.menu?.findItem(R.id.menu_verlauf)
        item?.isChecked = true

        val subTitleView = rootView?.findViewById<MaterialTextView>(R.id.verlauf_details_sub_title)
        // Formats the subtitle from the ticket number and resolution time; both are null when no
        // ticket is set.
        subTitleView?.text = context?.getString(R.string.ticket_steps_sub_title, currentTicket?.ticketNumber, currentTicket?.resolvedAt)

        val backArrow = rootView?.findViewById<ImageView>(R.id.verlauf_details_back_arrow)
        backArrow?.setOnClickListener { onBackClicked(it) }

        // Tab order is details, the optional site tab, status, comments, documents; e.g. showStep3
        // true gives five tabs and false gives four.
        val tabs = ArrayList<TabItem>()

        val detailsFragment: Fragment = TicketDetailsFragment()
        val detailsTitle = context?.getString(R.string.ticket_step_1)
        tabs.add(TabItem(detailsFragment, detailsTitle))

        if (showStep3) {
            val siteFragment: Fragment = SiteDetailsFragment()
            (siteFragment as SiteDetailsFragment).mode = "Ticket"
            val siteTitle = context?.getString(R.string.ticket_step_3)
            tabs.add(TabItem(siteFragment, siteTitle))
        }

        val statusFragment: Fragment = TicketStatusFragment()
        (statusFragment as TicketStatusFragment).mode = "Ticket"
        val statusTitle = context?.getString(R.string.verlauf_ticket_status)
        tabs.add(TabItem(statusFragment, statusTitle))

        val commentsFragment: Fragment = HistoryCommentsFragment()
        (commentsFragment as HistoryCommentsFragment).historyType = "Ticket"
        val commentsTitle = context?.getString(R.string.kommentar_title)
        tabs.add(TabItem(commentsFragment, commentsTitle))

        val documentsFragment: Fragment = HistoryDocumentsFragment()
        val documents = documentsFragment as HistoryDocumentsFragment
        documents.historyType = "Ticket_Verlauf"
        // The documents tab is keyed by the ticket owner, falling back to 0 when there is no
        // current ticket or owner.
        val ownerId = currentTicket?.ticketOwner ?: 0
        documents.entityId = ownerId
        documents.ticketNumber = currentTicket?.ticketNumber
        val documentsTitle = context?.getString(R.string.dokumente_title)
        tabs.add(TabItem(documentsFragment, documentsTitle))

        tabLayout = rootView?.findViewById<TabLayout>(R.id.fragment_root_tab_layout)
        viewPager = rootView?.findViewById<ViewPager2>(R.id.fragment_root_view_pager)
        // When no activity can be found behind the context, no adapter is set and the tab strip
        // keeps the visibility from the layout.
        val hostActivity = UiSupport.helper.getActivityFromContext(context)
        if (hostActivity != null) {
            val fragmentManager = childFragmentManager
            val hostLifecycle = viewLifecycleOwner.lifecycle
            // The adapter is tied to this fragment's child fragment manager and view lifecycle,
            // so the pages follow this view.
            val pagerAdapter = TicketPagerAdapter(fragmentManager, hostLifecycle, tabs)
            viewPager?.adapter = pagerAdapter
            TabSetup().attach(tabLayout, viewPager, tabs)
            tabLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The cast expects the host to be MainActivity; when the fragment is detached, activity is
     * null and the click does nothing.
     */
    private fun onBackClicked(view: View?) {
        val mainActivity = activity as MainActivity?
        mainActivity?.onBackPressed()
    }

    /**
     * Unlike TicketDetailsFragment, a new view is inflated on every call, so setupTabs builds all
     * pages again for it.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        rootView = layoutInflater.inflate(R.layout.fragment_verlauf_ticket_container, viewGroup, false)
        return rootView
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupTabs()
    }
}
