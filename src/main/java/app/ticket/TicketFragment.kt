/*
 * Shows the signed-in user's tickets in a list, fetched from the ticket service, with local
 * sorting, filtering, pull-to-refresh and navigation to ticket details. A load starts in
 * refreshContent, which checks connectivity and calls loadTickets; the Retrofit callback stores
 * the response and applyFiltersAndSortingNow builds a new adapter from it. Sort and filter choices
 * are read from AppPrefs under the key in tag, so the dialogs and this list share them. The
 * companion object holds the selected ticket id and the viewsBound flag; both outlive any single
 * instance, so views and listeners are bound only once until setViewsBoundFlag(false) is called.
 */
package app.ticket

import android.content.Intent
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
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.KarteActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import app.ui2.TicketAdapter
import app.model.Ticket2
import app.remote.ApiClient
import app.remote.TicketService
import app.ui.AppPrefs
import app.ui.DrawableUtil
import app.ui.FilterDialogHelper
import app.ui.GpsTracker
import app.ui.MainActivityHolder as Navigator
import app.ui.PermissionDialogs
import app.ui.TicketViewHelper
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class TicketFragment : Fragment() {

    /**
     * Key under which AppPrefs stores this list's sort and filter choices; the sort and filter
     * dialogs receive the same key.
     */
    private val tag: String = "Ticket"
    private var rootView: View? = null

    private var nestedScrollView: NestedScrollView? = null
    private var emptyText: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var overflowIcon: ImageView? = null
    private var countText: MaterialTextView? = null
    private var refreshFab: FloatingActionButton? = null


    private var filterIcon: ImageView? = null
    private var sortIcon: ImageView? = null

    /**
     * Holds the last response body; allTickets is a separate copy of the same list, so sorting a
     * copy never reorders the other.
     */
    private var tickets: ArrayList<Ticket2> = ArrayList()
    private var allTickets: ArrayList<Ticket2> = ArrayList()

    companion object {
        // Starts at -1, the same value clearSelection writes back, meaning no ticket is selected.
        private var selectedId : Int? = -1
        // Once true, bindViews skips all view lookups and listener setup on later resumes. It
        // stays true across instances until setViewsBoundFlag(false) is called.
        private var viewsBound: Boolean = false

        fun getSelectedId() : Int? {
            return selectedId
        }

        // Sets the stored ticket index and every detail page position back to 0, so detail pages
        // opened next start at their first entry.
        fun resetAllFilters() {
            AppState.setTicketIndex(0)
            TicketInfoPage.setPosition(0)
            TicketHistoryPage.setPosition(0)
            TicketDocumentsPage.setPosition(0)
            TicketNotesPage.setPosition(0)
            TicketMaterialPage.setPosition(0)
            TicketProtocolPage.setPosition(0)
            TicketPhotosPage.setPosition(0)
            TicketContactsPage.setPosition(0)
        }

        fun setViewsBoundFlag(value: Boolean) {
            viewsBound = value
        }
        fun setSelectedId(id: Int?)
        {
            selectedId = id
        }
    }

    /**
     * compareValues puts a null key before any non-null key, so tickets missing the field come
     * first in each of these ascending sorts.
     */
    class SortByPriority : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(o1.severityLevel, o2.severityLevel)
        }
    }
    class SortByPartner : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(o1.ticketOwner, o2.ticketOwner)
        }
    }
    /**
     * Lowercasing makes the order case-insensitive: "berlin", null and "Aachen" sort to null,
     * "Aachen", "berlin", because "aachen" < "berlin" and null comes first.
     */
    class SortByCity : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(o1.city?.lowercase(), o2.city?.lowercase())
        }
    }

    class SortByTicketType : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(o1.ticketType, o2.ticketType)
        }
    }

    class SortByPostcode : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(o1.postalcode, o2.postalcode)
        }
    }

    /**
     * Compares the parsed date values rather than the raw strings; any null result from parseDate
     * sorts first.
     */
    class SortByFixedUntil : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(UiSupport.parseDate(o1.resolvedUntil), UiSupport.parseDate(o2.resolvedUntil))
        }
    }
    class SortByOnSiteUntil : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(UiSupport.parseDate(o1.onSiteUntil), UiSupport.parseDate(o2.onSiteUntil))
        }
    }
    class SortByEta : Comparator<Ticket2> {
        override fun compare(o1: Ticket2, o2: Ticket2) : Int {
            return compareValues(UiSupport.parseDate(o1.assignedToEta), UiSupport.parseDate(o2.assignedToEta))
        }
    }

    /**
     * Runs after a successful non-empty load, so any earlier selection is cleared and the detail
     * page positions are reset.
     */
    private fun clearSelection() {
        MainActivity.ticketId = -1
        selectedId = -1

        resetAllFilters()
    }

    private fun bindViews() {

        // On later resumes only the refresh spinner is stopped; no reload happens here, and the
        // list stays as it was last built.
        if (viewsBound) {
            swipeRefresh?.isRefreshing = false
            return
        }

        nestedScrollView = rootView?.findViewById(R.id.nestedScrollView)
        emptyText = rootView?.findViewById(R.id.ticket_empty)
        recyclerView = rootView?.findViewById(R.id.ticket_recycler_view)
        swipeRefresh = rootView?.findViewById(R.id.ticket_swipe_refresh_layout)
        countText = rootView?.findViewById(R.id.ticket_count)
        refreshFab = rootView?.findViewById(R.id.ticket_refresh_fab)

        // Karte
        rootView?.findViewById<MaterialCardView>(R.id.ticket_telvilor_logo_karte)?.setOnClickListener { onKarteLogoClick(it) }

        // Overflow Menu
        overflowIcon = rootView?.findViewById(R.id.ticket_overflow_icon)
        // The tooltip is set only when the icon exists and the fragment still has a context.
        overflowIcon?.let { TooltipCompat.setTooltipText(it, context?.getString(R.string.karte_titel)) }
        overflowIcon?.setOnClickListener { onOverflowClick(it) }

        // Swipe to Refresh
        UiSupport.setRefreshAction(swipeRefresh) { onSwipeRefresh() }

        // Floating Action Button
        refreshFab?.setOnClickListener { onFabClick(it) }
        refreshFab?.let { TooltipCompat.setTooltipText(it, context?.getString(R.string.wartungsprotokoll_seite_neu_laden)) }

        // Filter
        filterIcon = rootView?.findViewById(R.id.ticket_filter)
        filterIcon?.setOnClickListener { onFilterClick(it) }

        // Sortieren
        sortIcon = rootView?.findViewById(R.id.ticket_sortieren)
        sortIcon?.setOnClickListener { onSortClick(it) }

        // Tickets laden
        refreshContent()
        // Runs on the first bind only, after all listeners are attached; viewsBound is set last,
        // so if a lookup threw first, the next resume would bind again.
        val refreshRunnable = Runnable { onRefreshRequested() }

        viewsBound = true
    }


    private fun onKarteLogoClick(view: View) {
        PermissionDialogs.showInfoDialog(UiSupport.getActivityFromContext(context))
    }

    private fun onSortClick(view: View) {
        PermissionDialogs.showSortDialog(UiSupport.getActivityFromContext(context), tag, { onSortChanged() })
    }

    private fun onSortChanged() {
        applyFiltersAndSortingNow()
    }
    private fun onRefreshRequested() {
        refreshContent()
    }
    private fun onOverflowClick(view: View) {
        // Marks the map as not opened in resubmission mode before starting the activity.
        KarteActivity.open(isWiedervorlage = false)
        context?.startActivity(Intent(context, KarteActivity::class.java))
    }
    private fun onSwipeRefresh() {
        refreshContent()
    }
    private fun onFabClick(view: View) {
        refreshContent()
    }
    private fun onFilterClick(view: View) {
        PermissionDialogs.showFilterDialog(UiSupport.getActivityFromContext(context), tag,
            { onFilterApplied() }, { onFilterCleared() })
    }
    private fun onFilterApplied() {
        applyFiltersAndSortingNow()
    }
    private fun onFilterCleared() {
        // Clearing filters triggers a full reload from the server rather than re-filtering the
        // list already held.
        refreshContent()
    }
    private fun loadTickets() {
        // Resets the header and prepares the empty-state text before the call, so only visibility
        // has to change when the response arrives.
        countText?.text = context?.getString(R.string.meine_tickets)
        emptyText?.visibility = View.GONE
        DrawableUtil.setDrawable(emptyText, R.drawable.resource_empty, 2)
        emptyText?.text = emptyText?.context?.getString(R.string.error_keine_tickets_gefunden)
        // Detaching the adapter clears the old list while loading; on a successful but empty
        // response it stays detached.
        recyclerView?.adapter = null // Entferne alten Adapter

        val api = ApiClient.getClient(context).create(TicketService::class.java)
        // An ETA filter value of 0 means none is set and the request takes no argument; any other
        // value is passed on to the server.
        val call = when (AppPrefs.getFilterEta()) {
            0 -> api.getMyTicket()
            else -> api.getMyTicket(AppPrefs.getFilterEta())
        }

        call.enqueue(callback)
    }

    private fun refreshContent() {
        // The FAB is hidden while loading. On every path it is passed to refreshFab?.show() again:
        // offline, on failure and in onResponse.
        refreshFab?.visibility = View.INVISIBLE

        // When offline, no request is made: the warning icon and text replace the list and the
        // spinner stops.
        when (UiSupport.isOnlineQuiet()) {
            true -> {
                swipeRefresh?.isRefreshing = true
                loadTickets()
            }

            false -> {
                DrawableUtil.setDrawable(emptyText, R.drawable.resource_warnung, 2)
                emptyText?.text = context?.getString(R.string.error_no_internet_connection)
                emptyText?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                swipeRefresh?.isRefreshing = false
                refreshFab?.show()
            }
        }

    }

    private fun updateCountText(count: Int) {
        // The context is checked first, so the non-null assertion cannot fail; a non-zero ETA
        // filter adds its text to the count line.
        if (AppPrefs.getFilterEta() != 0 && context != null) {
            val etaText = FilterDialogHelper.getEtaText(context!!)
            countText?.text = context?.getString(R.string.meine_tickets_count_eta, count, etaText)
        } else {
            countText?.text = context?.getString(R.string.meine_tickets_count, count)
        }
    }

    private fun applyFiltersAndSortingNow() {
        // Despite its getter's name, this value is the chosen sort key: it is matched against the
        // sort option strings below and switches the sort icon.
        val filter: Boolean = AppPrefs.getFilter(tag).isNotEmpty()
        val filterStationNumber: Boolean = AppPrefs.getFilterStationNumber(tag).isNotEmpty()
        val filterTypeList: Boolean = AppPrefs.getFilterList(tag).isNotEmpty()
        val filterEta: Boolean = (AppPrefs.getFilterEta() != 0)

        sortIcon?.setImageResource(if (filter) R.drawable.resource_sortieren_an else R.drawable.resource_sortieren)
        filterIcon?.setImageResource(if (filterTypeList || filterStationNumber || filterEta) R.drawable.resource_filter_an else R.drawable.resource_filter)

        val sortedTickets = run {
            // Sorting works on a fresh copy, so neither stored list is reordered. A stored key
            // that matches no option string leaves the server order.
            val ticketsToSort = if (filter) ArrayList(tickets) else ArrayList(allTickets)
            if (filter) {
                when (AppPrefs.getFilter(tag)) {
                    // Each key is compared with a localized string, so the stored key has to match
                    // the current language's text. Kotlin's sortWith keeps equal tickets in server
                    // order.
                    context?.getString(R.string.sortieren_nach_prioritaet) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByPriority()) }
                    context?.getString(R.string.sortieren_nach_partner) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByPartner()) }
                    context?.getString(R.string.sortieren_nach_stadt) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByCity()) }
                    context?.getString(R.string.sortieren_nach_ticketart) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByTicketType()) }
                    context?.getString(R.string.sortieren_nach_plz) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByPostcode()) }
                    context?.getString(R.string.sortieren_nach_behoben_bis) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByFixedUntil()) }
                    context?.getString(R.string.sortieren_nach_vor_ort_bis) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByOnSiteUntil()) }
                    context?.getString(R.string.ticket_details_geplante_ankunft_eta) -> { if (ticketsToSort.size > 1) ticketsToSort.sortWith(SortByEta()) }
                }
            }
            ticketsToSort
        }
        var filteredTickets = ArrayList(sortedTickets)
        if (filterTypeList || filterStationNumber) {
            // Missing fields default to -1 for status and "" for site id before they are checked.
            // When both filters are active, a ticket must pass both.
            filteredTickets = ArrayList(sortedTickets.filter { ticket ->
                when {
                    filterTypeList && filterStationNumber -> {
                        (TicketViewHelper.isInTypeList(ticket.status ?: -1, tag) && TicketViewHelper.matchesSite(ticket.siteIdOwner ?: "", tag))
                    }
                    filterTypeList -> TicketViewHelper.isInTypeList(ticket.status ?: -1, tag)
                    else -> TicketViewHelper.matchesSite(ticket.siteIdOwner ?: "", tag)
                }
            })
        }

        // A new adapter is built on every call rather than updating the old one; the listeners are
        // attached again each time.
        val adapter = TicketAdapter(filteredTickets, false).apply {
            setOnItemClickListener(itemClickListener)
            setOnItemLongClickListener(longClickListener)
        }
        recyclerView?.adapter = adapter

        updateCountText(filteredTickets.size)

        // The empty state reflects the filtered result, so filters that hide every ticket show the
        // no-tickets message even though tickets were loaded.
        if (emptyText != null) {
            if (filteredTickets.isEmpty()) {
                DrawableUtil.setDrawable(emptyText, R.drawable.resource_empty, 2)
                emptyText?.text = emptyText?.context?.getString(R.string.error_keine_tickets_gefunden)
                emptyText?.visibility = View.VISIBLE
            } else {
                emptyText?.visibility = View.GONE
            }
        }
    }

    private val itemClickListener = object : TicketAdapter.OnItemClickListener {
        override fun onItemClick(ticketsModel: Ticket2) {
            // When checkUpdate returns true, the tap is ignored and nothing is stored or opened.
            if (UiSupport.checkUpdate(UiSupport.getActivityFromContext(context))) {
                return
            }
            val gpsTracker = GpsTracker.getInstance(context)
            // Location updates are stopped before the detail screen opens.
            gpsTracker?.stopUpdates()

            // Selected ticket model
            AppState.setSelectedTicket(ticketsModel)

            // Selected ticket id
            setSelectedId(ticketsModel.ticketId)
            // Page positions are reset only when the tapped ticket differs from the ticket id in
            // AppState; reopening the same ticket keeps the pages where they were.
            if (getSelectedId() != AppState.getTicketId()) {
                resetAllFilters()
            }
            // Ticket Fragment
            Navigator.openTicketDetails()
        }
    }

    private val longClickListener = object : TicketAdapter.OnItemLongClickListener {
        override fun onItemLongClick(ticketsModel: Ticket2) {
            if (UiSupport.checkUpdate(UiSupport.getActivityFromContext(context))) {
                return
            }

            // Missing values fall back to defaults: id -1, status 0 from ticketOwner, and empty
            // strings for the number, use case and type.
            TicketViewHelper.showQuickAccessSheet(
                UiSupport.getActivityFromContext(context),
                typ = "Ticket",
                id = ticketsModel.ticketId ?: -1,
                status = ticketsModel.ticketOwner ?: 0,
                ticketNumber = ticketsModel.ticketNumber ?: "",
                wartungAnytime = false,
                manuell = false,
                usecase = ticketsModel.usecase ?: "",
                ticketType = ticketsModel.ticketType ?: ""
            )
        }
    }

    // API
    private val callback = object : Callback<ArrayList<Ticket2>> {
        override fun onFailure(call: Call<ArrayList<Ticket2>>, throwable: Throwable) {
            // On a failed request both the list and the empty text are hidden, so only the header
            // remains.
            refreshFab?.show()
            emptyText?.visibility = View.GONE
            recyclerView?.visibility = View.GONE
            swipeRefresh?.isRefreshing = false
        }

        override fun onResponse(call: Call<ArrayList<Ticket2>>, response: Response<ArrayList<Ticket2>>) {
            // A null body becomes an empty list. The widget count is stored before the success
            // check, so a failed response with no body records 0.
            tickets = response.body() ?: ArrayList()
            allTickets = ArrayList(tickets)
            AppPrefs.setWidgetTickets(tickets.size)

            if (response.isSuccessful()) {
                if (tickets.isEmpty()) {
                    emptyText?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                    // With no tickets, only the count is updated; the adapter stays detached from
                    // loadTickets, and the empty text set there is shown.
                    updateCountText(tickets.size)
                } else {
                    emptyText?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                    applyFiltersAndSortingNow()
                    // Runs after the adapter is built, so it does not change the list just shown.
                    clearSelection()
                }
            } else {
                emptyText?.visibility = View.GONE
                recyclerView?.visibility = View.GONE
                // Error responses hide both list and empty text and pass the server message to
                // handleApiError with the tickets error text.
                UiSupport.handleApiError(response.message(), context?.getString(R.string.error_tickets))
            }
            swipeRefresh?.isRefreshing = false

            // show() is posted to the button's message queue, so it runs after the current layout
            // work.
            refreshFab?.post { refreshFab?.show() }
        }
    }
    // End API


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept and returned again when the view is recreated; the references
        // found in bindViews come from this same view and stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Binding happens on resume rather than creation, so returning to this screen also stops
        // any spinner left running.
        bindViews()

        // Bottom Navigation Bar
        MainActivity.getBottomNav()?.menu?.findItem(R.id.menu_tickets)?.isChecked = true
    }

    fun canScrollUp(): Boolean {
        // Returns whatever scrollToTopIfScrollable reports for the scroll container; callers can
        // use it to decide whether the scroll to top happened.
        return UiSupport.scrollToTopIfScrollable(nestedScrollView)
    }

}
