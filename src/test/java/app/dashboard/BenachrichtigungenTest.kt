/*
 * Drives the notification screens under Robolectric against the BackendServer that StandIn.start
 * returns, then checks that server's live "notifications" table. Each test builds MainActivity and
 * taps the bell. It builds the list activity from the intent MainActivity recorded. Detail tests
 * then build the detail activity from the intent the list recorded. Confirmations go through the
 * AlertDialog's positive button, and each test waits with StandIn.idleUntil before asserting.
 * setUp resets MainActivity and the class-level ticket fields of TicketStepsFragment before every
 * test, and tearDown stops the server.
 */
package app.dashboard

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.ticket.TicketFragment
import app.ticket.TicketStepsFragment
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.BenachrichtigungenActivity
import com.telvilor.sitemanTicketSystem.BenachrichtigungenViewActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.str

// Notifications from the dashboard's bell: reading one, deleting one and all, opening the ticket one names
@RunWith(RobolectricTestRunner::class)
class BenachrichtigungenTest {

    private lateinit var server: BackendServer
    /**
     * Assigned only in openFromTheBell, so a test must call that before it reads main's fragment
     * manager.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // Both ticket fields are cleared so that the assertion ticketId == 1 can only pass through
        // this test's own open button, not through a value left by an earlier test.
        TicketStepsFragment.ticketId = 0
        TicketStepsFragment.currentTicket = null
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * Keeps only rows whose user column equals the signed-in technician's address, so other users'
     * rows never count in sizes or id lists.
     */
    private fun mine() = server.live.list("notifications") { it.str("user") == "techniker@siteman.example" }

    private fun openFromTheBell(): BenachrichtigungenActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.dashboard_benachrichtigungen_icon).performClick()
        // nextStartedActivity takes the intent recorded by the bell click, so the list activity
        // gets the same extras MainActivity sent.
        val screen = Robolectric.buildActivity(BenachrichtigungenActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.benachrichtigungen_recycler_view)
        // Waits until the adapter holds at least one loaded row; without it the list would be laid
        // out empty and openRow would find no child.
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // An explicit measure at exactly 720 wide and at most 4000 high, followed by layout, gives
        // the RecyclerView a size so it binds child views; only rows that fit are children openRow
        // can search.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        return screen
    }

    // Opens the row showing [subject] and returns its detail screen
    private fun openRow(screen: BenachrichtigungenActivity, subject: String): BenachrichtigungenViewActivity {
        // first throws if no laid-out row shows the subject, which fails the test at the tap
        // rather than later.
        val list = screen.findViewById<RecyclerView>(R.id.benachrichtigungen_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.benachrichtigungen_item_subject).text == subject }.performClick()
        return Robolectric.buildActivity(BenachrichtigungenViewActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
    }

    @Test
    fun openingAnUnreadNotificationMarksItRead() {
        openRow(openFromTheBell(), "Neues Ticket")
        // The seen flag reaches the server asynchronously, so the test waits for "1"; the
        // assertion after the wait fails the test if the wait ends without it.
        StandIn.idleUntil { mine().first { it.str("id") == "1" }.str("seen") == "1" }
        assertEquals("1", mine().first { it.str("id") == "1" }.str("seen"))
    }

    @Test
    fun deletingOneFromItsDetailScreenRemovesItOnly() {
        val detail = openRow(openFromTheBell(), "Wartung geplant")
        detail.findViewById<View>(R.id.benachrichtigungen_view_loeschen_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting on the count alone could pass early, so the ids are checked next: "1" and "4"
        // remaining shows which row went and that the others stayed.
        StandIn.idleUntil { mine().size == 2 }
        assertEquals(listOf("1", "4"), mine().map { it.str("id") })
    }

    @Test
    fun deletingAllEmptiesTheList() {
        val screen = openFromTheBell()
        screen.findViewById<View>(R.id.benachrichtigungen_activity_alle_loeschen).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val empty = screen.findViewById<View>(R.id.benachrichtigungen_empty)
        StandIn.idleUntil { empty.visibility == View.VISIBLE }
        // The empty text stands above the list, clear of the snackbar that confirms the deletion
        val bar = screen.findViewById<View>(com.google.android.material.R.id.snackbar_text)
        // getLocationInWindow fills [x, y] and [1] keeps y, so text and snackbar are the top
        // edges; e.g. empty text at 300 with height 50 and snackbar at 1200 passes as 350 <= 1200.
        val (text, snackbar) = listOf(empty, bar).map { IntArray(2).also { at -> it.getLocationInWindow(at) }[1] }
        assertTrue(bar.isShown)
        assertTrue("$text + ${empty.height} > $snackbar", text + empty.height <= snackbar)
        assertTrue(mine().isEmpty())
        // One row stays in the whole table while mine() is empty, so delete-all removed the user's
        // rows and left another user's row.
        assertEquals(1, server.live.list("notifications").size)
    }

    @Test
    fun theOpenButtonShowsTheTicketTheNotificationNames() {
        val detail = openRow(openFromTheBell(), "Neues Ticket")
        detail.findViewById<View>(R.id.benachrichtigungen_view_oeffnen_button).performClick()
        // Both conditions are awaited together so the assertions below see the fragment and the
        // ticket id after the button's work has finished.
        StandIn.idleUntil { main.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is TicketStepsFragment && TicketStepsFragment.ticketId == 1 }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is TicketStepsFragment)
        assertEquals(1, TicketStepsFragment.ticketId)
        // After handing the ticket to MainActivity, the detail screen is expected to be finishing.
        assertTrue(detail.isFinishing)
    }
}
