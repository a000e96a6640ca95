/*
 * Drives MainActivity under Robolectric against the BackendServer that StandIn.start returns, and
 * follows one ticket from the tickets tab to its accepted state. The test switches to the tickets
 * tab, waits for the list to fill and clicks its first row. It then waits for the steps screen's
 * navigation button to show the accept label, clicks it, and reads the ticket's status back
 * through the app's own API client. TicketFragment and TicketStepsFragment keep state in companion
 * fields that outlive a single test, so setUp resets them before any activity is built.
 */
package app.ticket

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.remote.ApiClientFactory
import app.remote.TicketService2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

// Accepting a ticket: the tickets tab, its first row, the steps screen's "Ticket annehmen"
@RunWith(RobolectricTestRunner::class)
class TicketStepsTest {

    /**
     * Created fresh in every setUp and handed back to StandIn.stop in tearDown.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // These statics survive between tests in one JVM, and resetting them keeps an earlier
        // test's bound-views flag or chosen ticket from skipping this test's loading.
        TicketFragment.setViewsBoundFlag(false)
        TicketStepsFragment.ticketId = 0
        TicketStepsFragment.currentTicket = null
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun acceptingTheFirstTicketSetsItsStatusAndMovesOn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_tickets
        // Selecting the tab loads asynchronously, and the safe calls cover the moments before the
        // fragment's view or adapter exists, counting them as zero rows.
        StandIn.idleUntil { (activity.findViewById<RecyclerView>(R.id.ticket_recycler_view)?.adapter?.itemCount ?: 0) > 0 }
        val list = activity.findViewById<RecyclerView>(R.id.ticket_recycler_view)
        // Robolectric does not lay out a RecyclerView by itself, so without measure and layout the
        // list has no child views and getChildAt(0) returns null. The width is exactly 720 and the
        // height at most 4000.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        list.getChildAt(0).performClick()

        val accept = activity.getString(R.string.ticket_steps_text_ticket_annehmen)
        StandIn.idleUntil { activity.findViewById<MaterialTextView>(R.id.ticket_steps_navigation_button)?.text == accept }
        val button = activity.findViewById<MaterialTextView>(R.id.ticket_steps_navigation_button)
        // Read before the click, because accepting moves the fragment on to the next step.
        val id = TicketStepsFragment.ticketId
        button.performClick()
        // Both conditions are needed: the flag alone does not show that the screen has already
        // moved away from the accept label.
        StandIn.idleUntil { TicketStepsFragment.ticketAccepted && button.text != accept }

        // A fresh read from the backend rather than the fragment's copy, so the assertions check
        // what was actually stored.
        val status = ApiClientFactory.getClient(activity).create(TicketService2::class.java).getTicketStatus(id).execute().body()
        assertEquals(2, status?.status)
        assertEquals(1, status?.ticketAccepted)
        // The title must be the step string formatted with 2 and "Material", which shows that the
        // screen advanced to the next step.
        assertEquals(activity.getString(R.string.ticket_steps_schritt, 2, "Material"), activity.findViewById<MaterialTextView>(R.id.ticket_steps_title).text.toString())
    }
}
