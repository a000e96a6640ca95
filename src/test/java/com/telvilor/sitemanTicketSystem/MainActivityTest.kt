/*
 * Checks MainActivity against the BackendServer from StandIn. The tests cover the first page and
 * its unread bell, the tutorial path on first start, every dashboard tile's target, logout, the
 * bottom tabs, and navigation through MainActivityHolder. Robolectric records started intents
 * instead of running them, so each target is read from the activity's shadow and built by hand
 * where it is checked. The helpers page, tiles and tile find the shown fragment and lay out the
 * dashboard list so its tiles exist as child views.
 */
package com.telvilor.sitemanTicketSystem

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.StandIn
import app.config.AppConfig
import app.dashboard.DashboardFragment
import app.history.HistoryTabsFragment
import app.maintenance2.MaintenanceFragment
import app.model.Ticket2
import app.ticket.TicketFragment
import app.ticket.ui.TicketHistoryFragment2
import app.ui.AppPrefs
import app.ui.MainActivityHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.telvilor.SitemanTicketSystem.R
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.str

// The start: MainActivity against the backend's stand-in, its tabs, the dashboard tiles, logout and the navigation facade
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() {
        // One test sets this property, and clearing it keeps the setting from reaching the next
        // test in the same JVM.
        System.clearProperty("app.admins")
        StandIn.stop(server)
    }

    /**
     * setup runs create, start and resume and makes the activity visible.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun page(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    private fun tiles(activity: MainActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.dashboard_funktionen_recycler_view)
        // Waits for the tiles to load and the dashboard holder to become visible. It then lays the
        // list out 720 wide and up to 20000 high, so every tile is a child view, because tile()
        // only scans children.
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 && activity.findViewById<View>(R.id.dashboard_holder).visibility == View.VISIBLE }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        return list
    }

    /**
     * first throws when no laid-out tile carries that title.
     */
    private fun tile(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<MaterialTextView>(R.id.dashboard_item_titel).text == title }

    @Test
    fun startsOnTheDashboardWithTheStandInsUnreadCount() {
        val activity = start()
        assertTrue(page(activity) is DashboardFragment)
        val bell = activity.findViewById<ImageView>(R.id.dashboard_benachrichtigungen_icon)
        // The bell's drawable is set only once the unread state arrives. createdFromResId then
        // shows which resource was used.
        StandIn.idleUntil { bell.drawable != null }
        assertEquals(R.drawable.resource_benachrichtigung_neu, shadowOf(bell.drawable).createdFromResId)
        assertEquals("Version 1.3.0 (37)", activity.findViewById<MaterialTextView>(R.id.version_karte_version).text.toString())
    }

    @Test
    fun firstStartOpensTheTutorialInstead() {
        // In these tests isFirstStart() being false sends MainActivity to the tutorial, and true
        // is what the tutorial's last page and logout leave behind.
        AppPrefs.setFirstStart(false)
        // Only create runs here. By then the tutorial has already been started and the activity is
        // already finishing.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertEquals(TutorialActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theTutorialsLastPageMarksItDoneAndOpensTheApp() {
        AppPrefs.setFirstStart(false)
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val pager = tutorial.findViewById<ViewPager2>(R.id.tutorialViewPager)
        val next = tutorial.findViewById<View>(R.id.tutorialWeiterFab)
        // itemCount - 1 clicks reach the last page with the flag still false. The next click on
        // that page sets the flag and starts MainActivity.
        repeat(pager.adapter!!.itemCount - 1) { next.performClick() }
        assertFalse(AppPrefs.isFirstStart())
        next.performClick()
        assertTrue(AppPrefs.isFirstStart())
        assertEquals(MainActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component?.className)
    }

    @Test
    fun everyTileOpensItsScreen() {
        // Set before start so that the dashboard is built with it. The admin tile is among the
        // targets checked below.
        System.setProperty("app.admins", "techniker@siteman.example")
        val activity = start()
        val list = tiles(activity)
        val targets = mapOf(
            R.string.dashboard_admin to AdminActivity::class.java,
            R.string.dienstplan_titel to DienstplanActivity::class.java,
            R.string.dashboard_change_log to ChangeLogActivity::class.java,
            R.string.zwischenablage_titel to ZwischenablageActivity::class.java,
            R.string.feedback_titel to FeedbackActivity::class.java,
            R.string.dashboard_tutorial to TutorialActivity::class.java
        )
        // nextStartedActivity consumes each intent, so every loop pass reads only its own tile's
        // intent. The screen built from it must not be finishing after 1000 ms.
        for ((title, screen) in targets) {
            tile(list, activity.getString(title)).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component?.className)
            val opened = Robolectric.buildActivity(screen, intent).setup().get()
            StandIn.idleUntil(1_000)
            assertTrue(!opened.isFinishing)
        }
        tile(list, activity.getString(R.string.dashboard_siteshop)).performClick()
        // peek leaves the intent in place for the read below. The URL must be siteshopUrl plus
        // "?token=" and the single token the server stored.
        StandIn.idleUntil { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val token = server.live.list("shop_tokens") { true }.single().str("token")
        assertEquals(AppConfig.siteshopUrl + "?token=" + token, shadowOf(activity).nextStartedActivity.dataString)

        tile(list, activity.getString(R.string.dashboard_meine_daten)).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val rows = sheet.findViewById<RecyclerView>(R.id.dialog_meine_daten_recycler_view)
        // The Screens helpers lay out the sheet's list and collect its texts, and the assertion
        // message prints them when a value is missing.
        val shown = app.Screens.run { layOut(rows); texts(rows) }
        assertTrue(shown.toString(), shown.containsAll(listOf("0170 1234567", "Muster Service GmbH")))
    }

    @Test
    fun logoutClearsTheSessionAndRestartsOnACleanDashboard() {
        val activity = start()
        tiles(activity)
        activity.findViewById<View>(R.id.dashboard_logout_icon).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil(1_000)
        // A null token counts as empty here.
        assertEquals("", AppPrefs.getLocationToken() ?: "")
        assertTrue(AppPrefs.isFirstStart())
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // currentPage is static, and after logout it is back on the dashboard for the restarted
        // activity.
        assertEquals(MainActivity.Page.DASHBOARD, MainActivity.currentPage)
    }

    @Test
    fun tabsShowTheirPages() {
        val activity = start()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation)
        navigation.selectedItemId = R.id.menu_tickets
        StandIn.idleUntil(1_000)
        assertTrue(page(activity) is TicketFragment)
        navigation.selectedItemId = R.id.menu_wartung
        StandIn.idleUntil(1_000)
        assertTrue(page(activity) is MaintenanceFragment)
        navigation.selectedItemId = R.id.menu_verlauf
        StandIn.idleUntil(1_000)
        assertTrue(page(activity) is HistoryTabsFragment)
        // Coming back to the tickets tab, the list has to fill again before the final check.
        navigation.selectedItemId = R.id.menu_tickets
        val shown = { activity.findViewById<RecyclerView>(R.id.ticket_recycler_view)?.adapter?.itemCount ?: 0 }
        StandIn.idleUntil { shown() > 0 }
        assertTrue(shown() > 0)
    }

    @Test
    fun navigationFromAnotherScreenShowsThePageAndBackReturnsToItsList() {
        val activity = start()
        // The static ticket is set before navigating, from JSON that holds only an id and a
        // number.
        TicketHistoryFragment2.currentTicket = Gson().fromJson("""{"ticket_id": 1, "ticket_number": "T-1001"}""", Ticket2::class.java)
        // Navigates without a view reference. The ticket history page must show and the Verlauf
        // tab must become selected.
        MainActivityHolder.openTicketHistory()
        StandIn.idleUntil(1_000)
        assertTrue(page(activity) is TicketHistoryFragment2)
        assertEquals(R.id.menu_verlauf, activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId)
        // Back pops the history page and returns to the tab's list, HistoryTabsFragment.
        activity.onBackPressed()
        StandIn.idleUntil(1_000)
        assertTrue(page(activity) is HistoryTabsFragment)
    }
}
