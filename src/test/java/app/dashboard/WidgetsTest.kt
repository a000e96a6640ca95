/*
 * Places both home-screen widgets through Robolectric's shadow AppWidgetManager and checks what
 * they show and where their clicks lead. The info widget is placed only after the tickets tab has
 * loaded its list, then its ticket count is compared with the open tickets the server assigns to
 * the signed-in email. The menu widget's ticket entry is clicked while a MainActivity already
 * exists, so the test can check that this activity switches to the tickets tab.
 */
package app.dashboard

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.ticket.TicketFragment
import app.ui.AppPrefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.widgets.AppWidgetInfo
import com.telvilor.sitemanTicketSystem.widgets.AppWidgetMenu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.int
import stubs.backend.str

// The two home-screen widgets, placed through their provider's update and used through their click intents
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private lateinit var server: BackendServer
    /**
     * A getter, so every use reads the current application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Creating the widget runs the provider's update for it; getViewFor returns the view inflated
     * from the resulting RemoteViews.
     */
    private fun place(provider: Class<out android.appwidget.AppWidgetProvider>, layout: Int): View {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        return manager.getViewFor(manager.createWidget(provider, layout))
    }

    @Test
    fun theInfoWidgetCountsTheListedTicketsAndOpensTheApp() {
        val main = start()
        // Opening the tickets tab and waiting for its list makes the app load the tickets before
        // the widget is placed and reads its count.
        main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_tickets
        StandIn.idleUntil { (main.findViewById<RecyclerView>(R.id.ticket_recycler_view)?.adapter?.itemCount ?: 0) > 0 }
        // Open means assigned to the test user and closed not equal to 1, so a missing closed
        // field also counts as open.
        val open = server.live.list("tickets") { it.str("assigned_to") == "techniker@siteman.example" && it.int("closed") != 1 }.size

        val widget = place(AppWidgetInfo::class.java, R.layout.widget_app_info)
        assertEquals(open.toString(), widget.findViewById<TextView>(R.id.widgetTickets).text.toString())
        // The maintenance count is compared with the stored preference rather than with server
        // data.
        assertEquals(AppPrefs.getWidgetMaintenances().toString(), widget.findViewById<TextView>(R.id.widgetWartungen).text.toString())
        assertEquals(View.GONE, widget.findViewById<View>(R.id.widgetLoginHolder).visibility)

        // Clicking the root fires the click intent that the provider attached to it.
        widget.findViewById<View>(R.id.widget).performClick()
        StandIn.idleUntil(500)
        // The intent is started from the application context, so it is read from the application's
        // shadow rather than from an activity's.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun theMenuWidgetsTicketEntryShowsTheTicketsTab() {
        // The activity is built before the click so the widget's intent reaches a running
        // MainActivity whose fragments can be inspected.
        val main = start()
        val widget = place(AppWidgetMenu::class.java, R.layout.widget_app_menu)
        widget.findViewById<View>(R.id.widgetMenuTicket).performClick()
        // The switch to the tickets fragment happens asynchronously, so the test waits for it
        // before asserting.
        StandIn.idleUntil { main.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is TicketFragment }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is TicketFragment)
        assertEquals(R.id.menu_tickets, main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId)
    }
}
