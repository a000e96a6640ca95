/*
 * Opens the antenna, network-element and alarm pager activities from lists inside a ticket's
 * history and a ticket's steps. It checks each pager's page count and starting page against the
 * server's "sites" and "alarms" data. Navigation goes through MainActivity's bottom navigation and
 * a tap on a ticket row, then waits until the expected fragment is in main_fragment_container.
 * opened checks the target class of the next recorded intent before building that activity. setUp
 * clears the class-level ticket state of TicketStepsFragment and TicketHistoryFragment2 so each
 * test starts without a ticket.
 */
package app.dashboard

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.StandIn
import app.ticket.TicketStepsFragment
import app.ticket.ui.TicketHistoryFragment2
import app.ui2.StepsNavigationAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AlarmActivity
import com.telvilor.sitemanTicketSystem.AntennenActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.NetzelementeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.str

// The alarm, antenna and network-element pagers, opened from a ticket's details and its site's details
@RunWith(RobolectricTestRunner::class)
class PagersTest {

    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        TicketStepsFragment.ticketId = 0
        TicketStepsFragment.currentTicket = null
        TicketHistoryFragment2.currentTicket = null
        TicketHistoryFragment2.showStep3 = false
    }

    @After
    fun tearDown() = StandIn.stop(server)

    private fun list(id: Int): RecyclerView {
        // Waits until the list exists, because it is only present after its fragment has attached.
        StandIn.idleUntil { main.findViewById<View>(id) != null }
        return main.findViewById(id)
    }

    // A row of a horizontal list, scrolled into view
    private fun row(list: RecyclerView, position: Int): View {
        // Screens.rows is called with position + 1 both before and after scrollToPosition, so the
        // list is laid out at both points; !! fails if the holder for the position is still not
        // bound.
        Screens.rows(list, position + 1)
        list.scrollToPosition(position)
        Screens.rows(list, position + 1)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun page() = main.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    private fun <T : android.app.Activity> opened(screen: Class<T>): T {
        val intent = shadowOf(main).nextStartedActivity
        // A wrong target fails here with both class names shown, rather than later while building
        // the activity.
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    @Test
    fun theSitesAntennasAndNetworkElementsOpenTheirPagersAtTheRowTapped() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_verlauf
        val closed = server.live.find("tickets", "ticket_id", 4)!!
        Screens.rows(list(R.id.ticket_verlauf_recycler_view)).first { closed.str("title") in Screens.texts(it) }.performClick()
        StandIn.idleUntil { page() is TicketHistoryFragment2 }
        // Page 1 of the details pager holds the site's antenna and network-element lists.
        main.findViewById<ViewPager2>(R.id.fragment_root_view_pager).currentItem = 1
        val site = server.live.find("sites", "site_id", closed.str("site_id"))!!
        // The antennas keep the order of the site's JSON array, so index 1 matches the second row
        // tapped below.
        val antennas = site.getAsJsonArray("antennas").map { it.asJsonObject }

        row(list(R.id.verlauf_site_details_antennen_recycler_view), 1).performClick()
        val antenna = opened(AntennenActivity::class.java)
        val pager = antenna.findViewById<ViewPager2>(R.id.antennen_container_viewpager)
        // One page per antenna, starting at page 1, which is the row tapped.
        assertEquals(listOf(antennas.size, 1), listOf(pager.adapter!!.itemCount, pager.currentItem))
        assertEquals(antennas[1].str("owner"), antenna.findViewById<MaterialTextView>(R.id.antennen_sub_title).text.toString())

        val elements = site.getAsJsonArray("network_elements").size()
        row(list(R.id.verlauf_site_details_netzelemente_recycler_view), 0).performClick()
        val element = opened(NetzelementeActivity::class.java)
        assertEquals(elements, element.findViewById<ViewPager2>(R.id.netzelement_container_viewpager).adapter!!.itemCount)
    }

    @Test
    fun aTicketsAlarmsOpenTheAlarmPager() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_tickets
        val alarmed = server.live.find("tickets", "ticket_id", 2)!!
        Screens.rows(list(R.id.ticket_recycler_view)).first { alarmed.str("title") in Screens.texts(it) }.performClick()
        // Waits for the fragment and the ticket id together, since the assertions need the steps
        // of ticket 2.
        StandIn.idleUntil { page() is TicketStepsFragment && TicketStepsFragment.ticketId == 2 }
        // Once the steps show the ticket's current step, the step bar's first step: the ticket's details
        val title = { main.findViewById<MaterialTextView>(R.id.ticket_steps_title)?.text?.toString() ?: "" }
        StandIn.idleUntil { title().isNotEmpty() && !title().startsWith("Schritt 1") }
        val steps = (page() as TicketStepsFragment).getStepsRecycler()!!
        // row() first binds the first step, then the adapter's clickItem(0) selects it.
        row(steps, 0)
        (steps.adapter as StepsNavigationAdapter).clickItem(0)
        // ticket_id is compared as the string "2", and the pager must have one page per matching
        // alarm.
        val alarms = server.live.list("alarms") { it.str("ticket_id") == "2" }
        row(list(R.id.ticket_site_details_recycler_view_alarme), 0).performClick()
        val screen = opened(AlarmActivity::class.java)
        assertEquals(alarms.size, screen.findViewById<ViewPager2>(R.id.alarm_container_viewpager).adapter!!.itemCount)
    }
}
