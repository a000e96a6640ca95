/*
 * Tests the admin screen end to end against the BackendServer that StandIn starts. Each test opens
 * MainActivity, waits for the dashboard, taps the admin tile, and builds AdminActivity from the
 * intent that MainActivity started. The tests then check opening a ticket by id, looking up an id
 * by external number, starting and ending a simulation, switching to the test system, and the
 * three ViewPager2 pages. Static state of the screens is reset in setUp because it outlives each
 * test in the same process.
 */
package app.dashboard

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.StandIn
import app.ticket.TicketStepsFragment
import app.ui.AppPrefs
import app.ui.UiSupport
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AdminActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.int

// The admin screen from its dashboard tile: open by id, find by external number, simulation, live/test, API calls, health, outage mail
@RunWith(RobolectricTestRunner::class)
class AdminTest {

    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        // Lists under app.admins the email that StandIn.start stored as the user's. tearDown
        // clears it again.
        System.setProperty("app.admins", "techniker@siteman.example")
        // MainActivity keeps its page in a static field, so without this a test could start on the
        // page where the previous test left it.
        MainActivity.refresh()
        AdminActivity.pendingRunnable = null
        // aTicketOpenedByIdShowsItsSteps waits for ticketId == 2, so a 2 left over from an earlier
        // test would let it pass without the admin screen doing anything.
        TicketStepsFragment.ticketId = 0
        TicketStepsFragment.currentTicket = null
    }

    @After
    fun tearDown() {
        System.clearProperty("app.admins")
        // The property is removed before the server stops, so late callbacks run without it.
        StandIn.stop(server)
    }

    private fun openAdmin(): AdminActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to the default 10 s for the dashboard to become visible before its tiles are
        // searched.
        StandIn.idleUntil { main.findViewById<View>(R.id.dashboard_holder).visibility == View.VISIBLE }
        // Taps the tile whose title equals the admin string. If no such tile is listed, first
        // throws and the test fails there.
        Screens.rows(main.findViewById(R.id.dashboard_funktionen_recycler_view))
            .first { it.findViewById<MaterialTextView>(R.id.dashboard_item_titel).text == main.getString(R.string.dashboard_admin) }
            .performClick()
        // Robolectric records the started intent but does not launch the activity, so the test
        // builds AdminActivity from that intent itself.
        val admin = Robolectric.buildActivity(AdminActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        StandIn.idleUntil(1_000)
        return admin
    }

    private fun page(admin: AdminActivity, index: Int) {
        // Page indexes as these tests use them: 1 is API calls, 2 is health, and 3 is the outage
        // mail.
        admin.findViewById<ViewPager2>(R.id.admin_activity_view_pager).currentItem = index
        StandIn.idleUntil(1_000)
    }

    @Test
    fun aTicketOpenedByIdShowsItsSteps() {
        val admin = openAdmin()
        admin.findViewById<EditText>(R.id.admin_ticket_wartung_id).setText("2")
        admin.findViewById<View>(R.id.admin_ticket_wartung_button).performClick()
        // The lambda reads the container again on every check, so it sees the fragment that show()
        // swapped in.
        val page = { main.supportFragmentManager.findFragmentById(R.id.main_fragment_container) }
        StandIn.idleUntil { page() is TicketStepsFragment && TicketStepsFragment.ticketId == 2 }
        assertEquals(2, TicketStepsFragment.ticketId)
        assertTrue(admin.isFinishing)
    }

    @Test
    fun anExternalNumberFindsItsTicketId() {
        val admin = openAdmin()
        admin.findViewById<EditText>(R.id.admin_ticket_vodafone_ticketnummer).setText("EXT-5002")
        admin.findViewById<View>(R.id.admin_ticket_vodafone_ticketnummer_button).performClick()
        val id = admin.findViewById<EditText>(R.id.admin_ticket_wartung_id)
        StandIn.idleUntil { id.text.isNotEmpty() }
        // The expected id comes from the server's live tickets data, and is compared as text
        // because it is read from an EditText.
        assertEquals(server.live.find("tickets", "ticket_number_creator", "EXT-5002")!!.int("ticket_id").toString(), id.text.toString())
    }

    @Test
    fun aSimulationRunsUnderItsTokenAndEndingItRestoresTheSession() {
        val admin = openAdmin()
        admin.findViewById<EditText>(R.id.admin_simulation_token).setText("sim-token-1")
        val button = admin.findViewById<MaterialButton>(R.id.admin_simulation_button)
        button.performClick()
        // Starting a simulation waits for the server, so the test idles until the mode switches
        // on. The session token then becomes the simulation token, and the button switches to its
        // end label.
        StandIn.idleUntil { AppPrefs.isSimulationMode() }
        assertEquals("sim-token-1", AppPrefs.getLocationToken())
        assertEquals(admin.getString(R.string.admin_simulation_button_beenden), button.text.toString())
        // Ending needs no idling: the following checks run straight away and find the original
        // token restored.
        button.performClick()
        assertFalse(AppPrefs.isSimulationMode())
        assertEquals("tech-token-1", AppPrefs.getLocationToken())
    }

    @Test
    fun aMissingOrRefusedSimulationTokenLeavesTheSessionAsItWas() {
        val admin = openAdmin()
        val button = admin.findViewById<MaterialButton>(R.id.admin_simulation_button)
        // With an empty token field, the click stores no simulation token.
        button.performClick()
        assertEquals(null, AppPrefs.getSimulationToken())
        admin.findViewById<EditText>(R.id.admin_simulation_token).setText("other-token-1")
        button.performClick()
        // With a token the server refuses, the simulation token ends up null again, and the
        // session, token and button label stay as StandIn set them.
        StandIn.idleUntil { AppPrefs.getSimulationToken() == null }
        assertEquals(null, AppPrefs.getSimulationToken())
        assertFalse(AppPrefs.isSimulationMode())
        assertEquals("tech-token-1", AppPrefs.getLocationToken())
        assertEquals(admin.getString(R.string.admin_simulation_button), button.text.toString())
    }

    @Test
    fun switchingToTheTestSystemSignsOutAndRestartsTheApp() {
        val admin = openAdmin()
        val system = admin.findViewById<MaterialButton>(R.id.admin_system_button)
        assertEquals(admin.getString(R.string.login_admin_test), system.text.toString())
        system.performClick()
        assertTrue(UiSupport.shouldUseTestSystem())
        assertEquals(null, AppPrefs.getLocationToken())
        assertTrue(main.isFinishing)
        // The restart is looked up on main's intents, not admin's, because MainActivity starts the
        // new instance.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun theApiCallsPageListsTheCallsTheServiceCounted() {
        val admin = openAdmin()
        page(admin, 1)
        val shown = Screens.listed(admin.findViewById<RecyclerView>(R.id.admin_noa_calls_recycler_view))
        // shown.toString() is the failure message, so a failing run prints everything that was
        // listed.
        assertTrue(shown.toString(), shown.any { it.contains("get_unread_notification_count") })
        assertTrue(shown.toString(), shown.any { it.contains("get_ticket") })
    }

    @Test
    fun theHealthPageListsEachService() {
        val admin = openAdmin()
        page(admin, 2)
        val shown = Screens.listed(admin.findViewById<RecyclerView>(R.id.admin_health_check_recycler_view))
        assertTrue(shown.toString(), shown.containsAll(listOf("Datenbank", "Mailserver")))
    }

    @Test
    fun theOutageReportMailsWhatTheSpinnersSay() {
        val admin = openAdmin()
        page(admin, 3)
        val subject = admin.findViewById<EditText>(R.id.admin_stoerung_betreff_edit_text)
        // With both spinners at their first entries, the subject reads Live and API. After
        // selecting entries 1 and 2 it reads Test and Database.
        assertEquals("# Noa / Environment: Live / Service: API", subject.text.toString())
        admin.findViewById<AppCompatSpinner>(R.id.admin_stoerung_environment_spinner).setSelection(1)
        admin.findViewById<AppCompatSpinner>(R.id.admin_stoerung_service_spinner).setSelection(2)
        // The spinner selection callbacks are posted to the looper, so the subject only changes
        // after idling.
        StandIn.idleUntil(500)
        assertEquals("# Noa / Environment: Test / Service: Database", subject.text.toString())
        admin.findViewById<EditText>(R.id.admin_stoerung_nachricht_edit_text_2).setText("Issue: Login fails\nDescription: 500 on every call")
        admin.findViewById<View>(R.id.admin_stoerung_e_mail_button).performClick()
        // The mail button starts an ACTION_SENDTO intent carrying the subject, one fixed
        // recipient, and a body built from the spinners and the message.
        val mail = shadowOf(admin).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("# Noa / Environment: Test / Service: Database", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(listOf("noc-team@operator.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // Trace: with Test, Database and the message Issue: Login fails, the body starts with an
        // Environment line, a Service line, then the outage line followed directly by the
        // message's first line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Environment: Test\nService: Database\nOutage / no outage: Outage Issue: Login fails"))
    }
}
