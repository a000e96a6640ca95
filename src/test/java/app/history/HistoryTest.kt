/*
 * Tests the Verlauf tab of MainActivity against a backend server. setUp resets the static state of
 * TicketHistoryFragment2 so a ticket opened in one test does not show in the next. The tests
 * switch rights through AppPrefs before opening the tab, open a past ticket and step through its
 * pages, and apply the own-tickets filter, comparing the narrowed list with the server's own
 * answer.
 */
package app.history

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ticket.ui.TicketHistoryFragment2
import app.ui.AppPrefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer

// The "Verlauf" tab: its tabs by the user's rights, a past ticket's pages, the history's own-tickets filter
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // These are static fields, so their values would otherwise carry over between tests.
        TicketHistoryFragment2.currentTicket = null
        TicketHistoryFragment2.showStep3 = false
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * Each call builds a fresh MainActivity, so rights changed in AppPrefs in between take effect
     * on the next call.
     */
    private fun history(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_verlauf
        // Idles a fixed second for the tab's fragments to settle, since nothing specific is
        // awaited.
        StandIn.idleUntil(1_000)
        return main
    }

    private fun pastTickets(main: MainActivity): RecyclerView {
        val list = main.findViewById<RecyclerView>(R.id.ticket_verlauf_recycler_view)
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /**
     * Null when the view is not in the hierarchy, e.g. while its page is not yet shown, so a wait
     * on it keeps polling.
     */
    private fun text(main: MainActivity, id: Int) = main.findViewById<MaterialTextView>(id)?.text?.toString()

    @Test
    fun theTabsFollowTheUsersRights() {
        // With maintenance hidden, only the ticket history tab remains.
        AppPrefs.setMaintenanceVisible(false)
        val tickets = history()
        val tabs = tickets.findViewById<TabLayout>(R.id.fragment_root_tab_layout)
        assertEquals(listOf(tickets.getString(R.string.verlauf_ticket_verlauf)), (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text.toString() })
        assertEquals(View.GONE, tickets.findViewById<View>(R.id.fragment_root_empty).visibility)

        // Maintenance stays hidden from the earlier call, so now neither tab is allowed and the
        // no-rights text replaces them.
        AppPrefs.setTicketsVisible(false)
        val none = history()
        val empty = none.findViewById<MaterialTextView>(R.id.fragment_root_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(none.getString(R.string.verlauf_keine_rechte), empty.text.toString())
    }

    @Test
    fun aPastTicketFillsEachPage() {
        val main = history()
        val service = ApiClientFactory.getClient(main).create(TicketService::class.java)
        // One comment and one uploaded file on ticket 4 give the counts of 1 expected on the
        // comments and documents pages.
        service.setTicketComment(4, "Allgemein", "Abgeschlossen", 1, 1).execute()
        val part = MultipartBody.Part.createFormData("file", "Bericht.pdf", "%PDF".toByteArray().toRequestBody())
        service.uploadTicketFile("Bericht.pdf", 4, 1, "", part).execute()

        val list = pastTickets(main)
        // The past ticket is chosen by its site number; first throws if no row shows it.
        Screens.rows(list).first { it.findViewById<MaterialTextView>(R.id.item_tickets_standortnummer).text == "10000004" }.performClick()
        // Waits for both the static current ticket and the details view, because the pages read
        // the ticket once it is set.
        StandIn.idleUntil { TicketHistoryFragment2.currentTicket?.ticketId == 4 && main.findViewById<View>(R.id.verlauf_details_sub_title) != null }
        val tabs = main.findViewById<TabLayout>(R.id.fragment_root_tab_layout)
        val shown = ArrayList<String?>()
        val expected = listOf(
            R.id.verlauf_ticket_details_name to "Störung Standort 104",
            R.id.verlauf_site_details_standortname to main.getString(R.string.ticket_standortdetails_standort, "10000004", "Berlin"),
            R.id.ticket_verlauf_status_info_text to main.getString(R.string.verlauf_ticket_status_info_text, 2),
            R.id.ticket_verlauf_kommentare_info_text to main.getString(R.string.verlauf_ticket_kommentare_info_text, 1),
            R.id.ticket_verlauf_dokumente_info_text to main.getString(R.string.verlauf_ticket_dokumente_info_text, 1))
        // Page i of expected belongs to tab i, so the order of expected must follow the order of
        // the tabs.
        expected.forEachIndexed { page, (id, value) ->
            tabs.getTabAt(page)?.select()
            StandIn.idleUntil { text(main, id) == value }
            shown.add(text(main, id))
        }
        // Comparing the whole list at once reports every page's text on a mismatch.
        assertEquals(expected.map { it.second }, shown)
    }

    @Test
    fun ownTicketsOnlyNarrowsThePastTickets() {
        val main = history()
        val list = pastTickets(main)
        val all = list.adapter!!.itemCount
        main.findViewById<View>(R.id.ticket_verlauf_filter).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Collects every CheckBox in the dialog depth first; single() then requires that the
        // dialog holds exactly one.
        fun boxes(v: View): List<CheckBox> = if (v is CheckBox) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { boxes(v.getChildAt(it)) } else emptyList()
        boxes(dialog.window!!.decorView).single().isChecked = true
        Screens.confirm()
        // Waits for the item count to change, and for the adapter to exist, since the filtered
        // list may be reloaded.
        StandIn.idleUntil { list.adapter?.itemCount != all && list.adapter != null }

        // The own-tickets choice is stored as a count of 1.
        assertEquals(1, AppPrefs.getTechnicianHistoryCount())
        // The narrowed history is fetched directly from the server, so its size is the count the
        // list must show.
        val own = ApiClientFactory.getClient(main).create(TicketService::class.java).getTicketsHistoryByType(25, 1).execute().body().orEmpty()
        assertEquals(own.size, list.adapter?.itemCount)
        // The filter must really narrow the list: strictly fewer items than before.
        assertEquals(true, own.size < all)
    }
}
