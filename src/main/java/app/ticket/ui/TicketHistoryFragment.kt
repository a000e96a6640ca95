/*
 * Shows a ticket history list fetched from the server, with a locally applied sort and station
 * filter. On view creation, bindViews wires the sort, filter and refresh controls and starts
 * loadTickets. The Retrofit callback stores the response in allTickets and visibleTickets, sets
 * visibility and the count, then hands over to applyFiltersAndSort. applyFiltersAndSort builds a
 * fresh TicketAdapter from the stored list. The static refreshCallback lets outside code rebind
 * and reload this fragment until onDestroyView clears it. Item clicks pass the chosen ticket
 * through static fields of TicketHistoryFragment2 and then call MainActivityHolder.refresh.
 */
package app.ticket.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.model.Ticket2
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.AppPrefs
import app.ui.ConfirmDialogHelper
import app.ui.DrawableUtil
import app.ui.MainActivityHolder
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.ui2.TicketAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketHistoryFragment : Fragment() {
    private var rootView: View? = null
    private var nestedScrollView: NestedScrollView? = null
    private var emptyTextView: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var countTextView: MaterialTextView? = null
    private var refreshFab: FloatingActionButton? = null
    private var filterButton: ImageView? = null
    private var sortButton: ImageView? = null

    /**
     * Serves as the key for the confirm dialogs, for the AppPrefs sort and station lookups, and
     * for TicketViewHelper.matchesSite, so they all read the same stored settings.
     */
    private val ticketKey = "Ticket_Verlauf"
    /**
     * Holds the last server response unfiltered and unsorted; each response replaces both lists
     * with the same elements, and applyFiltersAndSort only reads them.
     */
    private var allTickets = ArrayList<Ticket2>()
    private var visibleTickets = ArrayList<Ticket2>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_verlauf_ticketverlauf, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun onDestroyView() {
        // Cleared before super so the static Runnable no longer captures this fragment and cannot
        // rebind views of a destroyed layout.
        refreshCallback = null
        super.onDestroyView()
    }

    private fun onSortClick(v: View) {
        // Confirming only re-sorts the list already in memory; no new request is made.
        ConfirmDialogHelper.instance.confirm(UiSupport.helper.getActivityFromContext(context), ticketKey) { reloadSorted() }
    }
    private fun reloadSorted() {
        applyFiltersAndSort()
    }
    private fun reloadData() {
        loadTickets()
    }
    private fun onRefreshClick(v: View) {
        loadTickets()
    }
    fun isScrolledToTop(): Boolean {
        // Returns whatever the helper reports for the nested scroll view; a null view is passed
        // through as is.
        return UiSupport.helper.scrollToTopIfScrollable(nestedScrollView)
    }
    private fun bindViews() {
        // Set again on every bind; running it repeats every view lookup and listener setup and
        // starts another fetch.
        refreshCallback = Runnable { rebindViews() }
        nestedScrollView = rootView?.findViewById(R.id.nestedScrollView)
        emptyTextView = rootView?.findViewById(R.id.ticket_verlauf_empty)
        recyclerView = rootView?.findViewById(R.id.ticket_verlauf_recycler_view)
        swipeRefreshLayout = rootView?.findViewById(R.id.ticket_verlauf_swipe_refresh_layout)
        countTextView = rootView?.findViewById(R.id.ticket_verlauf_count)
        refreshFab = rootView?.findViewById(R.id.ticket_verlauf_refresh_fab)
        filterButton = rootView?.findViewById(R.id.ticket_verlauf_filter)
        filterButton?.setOnClickListener { v -> onFilterClick(v) }
        sortButton = rootView?.findViewById(R.id.ticket_verlauf_sortieren)
        sortButton?.setOnClickListener { v -> onSortClick(v) }
        // Pull-to-refresh goes through reloadData to the same loadTickets path as the refresh
        // button.
        UiSupport.helper.setRefreshAction(swipeRefreshLayout) { reloadData() }
        refreshFab?.setOnClickListener { v -> onRefreshClick(v) }
        refreshFab?.let {
            TooltipCompat.setTooltipText(it, context?.getString(R.string.wartungsprotokoll_seite_neu_laden))
        }
        // Each bind fetches, so both the first display and every refreshCallback run hit the
        // network.
        loadTickets()
    }
    private fun rebindViews() {
        bindViews()
    }
    private fun onFilterClick(v: View) {
        // Both the confirm and the cancel action end in loadTickets, so the list is fetched again
        // whichever button is used.
        ConfirmDialogHelper.instance.confirmWithCancel(
            UiSupport.helper.getActivityFromContext(context),
            ticketKey,
            { onFilterApplied() },
            { onFilterCancelled() }
        )
    }

    private val ticketClickListener = object : TicketAdapter.OnItemClickListener {
        override fun onItemClick(ticketsModel: Ticket2) {
            // When checkUpdate returns true, the click is ignored and no selection is stored.
            if (UiSupport.helper.checkUpdate(UiSupport.helper.getActivityFromContext(context))) return
            // The selection reaches the next screen only through these static fields, so they must
            // be set before MainActivityHolder.refresh is called.
            TicketHistoryFragment2.currentTicket = ticketsModel
            TicketHistoryFragment2.showStep3 = true
            MainActivityHolder.refresh()
        }
    }
    // The technician and count filters are applied by the server, so the list is fetched again;
    // the fetch applies the station filter and the sort.
    private fun onFilterApplied() {
        loadTickets()
    }

    private fun onFilterCancelled() {
        // Cancelling refetches exactly as applying does.
        loadTickets()
    }

    private val ticketsCallback = object : Callback<ArrayList<Ticket2>> {

        override fun onResponse(call: Call<ArrayList<Ticket2>>, response: Response<ArrayList<Ticket2>>) {
            // A null body becomes an empty list, so an error response leaves the count showing 0.
            // On success, applyFiltersAndSort later overwrites this count with the filtered one.
            allTickets = response.body() ?: ArrayList()
            visibleTickets = ArrayList(allTickets)
            countTextView?.text = context?.getString(R.string.meine_tickets_count, allTickets.size)
            if (response.isSuccessful) {
                // The empty view's text and icon were already reset to "no tickets found" in
                // fetchTickets, so here only visibility changes.
                if (allTickets.isEmpty()) {
                    emptyTextView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    emptyTextView?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                    applyFiltersAndSort()
                }
            } else {
                // On an error status the list and the empty view are both hidden, and the message
                // goes to handleApiError instead.
                emptyTextView?.visibility = View.GONE
                recyclerView?.visibility = View.GONE
                UiSupport.helper.handleApiError(response.message(), context?.getString(R.string.error_tickets))
            }
            swipeRefreshLayout?.isRefreshing = false
            // Posted to the button's message queue, so show runs after this callback has returned.
            refreshFab?.post { refreshFab?.show() }
        }

        override fun onFailure(call: Call<ArrayList<Ticket2>>, t: Throwable) {
            // A transport failure hides both the list and the empty view without showing any
            // message.
            refreshFab?.show()
            emptyTextView?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    private fun loadTickets() {
        // Hidden for the whole load; every outcome (success, error, failure, offline) shows it
        // again.
        refreshFab?.visibility = View.INVISIBLE
        if (UiSupport.helper.isOnlineQuiet()) {
            swipeRefreshLayout?.isRefreshing = true
            fetchTickets()
        } else {
            // Offline, no request is sent; the empty view is reused for a warning icon and a
            // no-connection text.
            DrawableUtil.instance.setDrawable(emptyTextView, R.drawable.resource_warnung, 2)
            emptyTextView?.text = emptyTextView?.context?.getString(R.string.error_no_internet_connection)
            emptyTextView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            swipeRefreshLayout?.isRefreshing = false
            refreshFab?.show()
        }
    }
    private fun fetchTickets() {
        // Restores the "no tickets" text and icon because the offline branch may have replaced
        // them, and drops the old adapter so stale rows vanish during the request.
        countTextView?.text = context?.getString(R.string.meine_tickets)
        emptyTextView?.visibility = View.GONE
        DrawableUtil.instance.setDrawable(emptyTextView, R.drawable.resource_empty, 2)
        emptyTextView?.text = emptyTextView?.context?.getString(R.string.error_keine_tickets_gefunden)
        recyclerView?.adapter = null
        val service = ApiClientFactory.getInstance().getClient(context).create(TicketService::class.java)
        // A technician count of 0 means no technician filter. For example, history count 50 with
        // technician 0 calls getTicketsHistory(50); technician 3 calls getTicketsHistoryByType(50,
        // 3).
        if (AppPrefs.getTechnicianHistoryCount() == 0) {
            service.getTicketsHistory(AppPrefs.getTicketHistoryCount()).enqueue(ticketsCallback)
        } else {
            service.getTicketsHistoryByType(
                AppPrefs.getTicketHistoryCount(),
                AppPrefs.getTechnicianHistoryCount()
            ).enqueue(ticketsCallback)
        }
    }
    private fun applyFiltersAndSort() {
        // The stored sort option is compared against the localized label strings below; an empty
        // value means no sort. A value that matches no label, or a null context, leaves the order
        // unchanged.
        val sortOption = AppPrefs.getFilter(ticketKey)
        val filterSortActive = sortOption.isNotEmpty()
        val stationSearch = AppPrefs.getFilterStationNumber(ticketKey)
        // The filter icon also lights up for a nonzero technician count, even though that filter
        // is applied by the server and not here.
        val filterActive = stationSearch.isNotEmpty() || AppPrefs.getTechnicianHistoryCount() != 0
        sortButton?.setImageResource(if (filterSortActive) R.drawable.resource_sortieren_an else R.drawable.resource_sortieren)
        filterButton?.setImageResource(if (filterActive) R.drawable.resource_filter_an else R.drawable.resource_filter)
        // Works on a copy, so sorting and filtering never reorder allTickets itself.
        var tickets = if (filterSortActive) ArrayList(allTickets) else ArrayList(visibleTickets)
        if (filterSortActive) {
            when (sortOption) {
                context?.getString(R.string.sortieren_nach_prioritaet) -> if (tickets.size > 1) tickets.sortWith(TicketPriorityComparator())
                context?.getString(R.string.sortieren_nach_partner) -> if (tickets.size > 1) tickets.sortWith(TicketPartnerComparator())
                context?.getString(R.string.sortieren_nach_stadt) -> if (tickets.size > 1) tickets.sortWith(TicketCityComparator())
                context?.getString(R.string.sortieren_nach_ticketart) -> if (tickets.size > 1) tickets.sortWith(TicketTypeComparator())
                context?.getString(R.string.sortieren_nach_plz) -> if (tickets.size > 1) tickets.sortWith(TicketPlzComparator())
                context?.getString(R.string.sortieren_nach_behoben_am) -> if (tickets.size > 1) tickets.sortWith(TicketFixedDateComparator())
            }
        }
        // Keeps only tickets whose siteIdOwner (null treated as "") passes matchesSite for
        // ticketKey. For example, 10 tickets with 3 matches give a 3-row adapter and a count of 3.
        if (stationSearch.isNotEmpty()) {
            var filtered = ArrayList<Ticket2>()
            for (ticket in tickets) {
                val siteId = ticket.siteIdOwner ?: ""
                if (TicketViewHelper.matchesSite(siteId, ticketKey)) filtered.add(ticket)
            }
            tickets = ArrayList(filtered)
        }
        // A new adapter is built on every call, so the click listener must be attached again each
        // time.
        val adapter = TicketAdapter(tickets, true)
        adapter.setOnItemClickListener(ticketClickListener)
        recyclerView?.adapter = adapter
        countTextView?.text = context?.getString(R.string.meine_tickets_count, tickets.size)
        emptyTextView?.let {
            // The "no tickets" text is set again because the list can become empty through
            // filtering alone.
            if (tickets.isEmpty()) {
                DrawableUtil.instance.setDrawable(emptyTextView, R.drawable.resource_empty, 2)
                emptyTextView?.text = emptyTextView?.context?.getString(R.string.error_keine_tickets_gefunden)
            }
            it.visibility = if (tickets.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    class TicketPriorityComparator : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2): Int {
            // compareValues orders null before any non-null value, so tickets without a severity
            // come first.
            return compareValues(o1.severityLevel, o2.severityLevel)
        }
    }

    class TicketPartnerComparator : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2): Int {
            return compareValues(o1.ticketOwner, o2.ticketOwner)
        }
    }
    class TicketCityComparator : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2): Int {
            // Lowercasing makes the city sort case-insensitive; null cities sort first.
            val c1 = o1.city?.lowercase()
            val c2 = o2.city?.lowercase()
            return compareValues(c1, c2)
        }
    }
    class TicketTypeComparator : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2): Int {
            return compareValues(o1.ticketType, o2.ticketType)
        }
    }
    class TicketPlzComparator : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2): Int {
            return compareValues(o1.postalcode, o2.postalcode)
        }
    }

    // Newest resolution date first
    class TicketFixedDateComparator : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2): Int {
            // The arguments are swapped to sort in descending order; if parseDate yields null for
            // a ticket, that ticket sorts after all dated ones.
            val date2 = UiSupport.helper.parseDate(o2.resolvedAt)
            val date1 = UiSupport.helper.parseDate(o1.resolvedAt)
            return compareValues(date2, date1)
        }
    }

    companion object {
        /**
         * Only this fragment can assign the callback; other code can only read and run it.
         */
        var refreshCallback: Runnable? = null
            private set
    }
}
