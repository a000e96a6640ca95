package app.maintenance2

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import stubs.backend.BackendServer
import stubs.backend.int
import java.net.URL

// The maintenance jobs from MainActivity's "Wartungen" and "Verlauf" tabs, on a 360dp screen
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MaintenanceJobsTest {

    private lateinit var server: BackendServer
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        MaintenanceFragment.pendingSelection = -1
        MaintenanceStepsFragment.wartungId = 0
        MaintenanceStepsFragment.wartungItem = null
        MaintenanceStepsFragment.vorOrtAllowed = false
    }

    @After
    fun tearDown() = StandIn.stop(server)

    private fun maintenance(id: Int) = server.live.find("maintenances", "maintenance_id", id)!!

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    // The shown view with this text, found after the looper has run
    private fun shown(text: String): TextView? {
        StandIn.idleUntil { views(activity.window.decorView).any { it is TextView && it.isShown && it.text.toString() == text } }
        return views(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?
    }

    // A tap on the shown text, or on the row that holds it
    private fun tap(text: String) {
        var view: View? = shown(text) ?: throw AssertionError("nicht gezeigt: $text")
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        StandIn.idleUntil(1_000)
    }

    private fun start(tab: Int) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = tab
        StandIn.idleUntil(2_000)
    }

    private fun button() = activity.findViewById<MaterialTextView>(R.id.wartung_steps_navigation_button)

    private fun press(label: Int) {
        val text = activity.getString(label)
        StandIn.idleUntil { button()?.text == text && button().isShown }
        assertEquals(text, button().text.toString())
        button().performClick()
        StandIn.idleUntil { button()?.text != text }
    }

    // An entry of the popup menu shown last (the app's menus are AppCompat popups)
    private fun menuItem(text: String) {
        StandIn.idleUntil(500)
        val list = views(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView).first { it is ListView } as ListView
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title.toString() == text }
        list.performItemClick(null, position, 0)
        StandIn.idleUntil(500)
    }

    private fun title() = activity.findViewById<MaterialTextView>(R.id.wartung_steps_title).text.toString()

    @Test
    fun aMaintenanceIsTakenThroughAllItsStepsToClosed() {
        start(R.id.menu_wartung)
        tap("10000002")
        // W-702: accepted and on the way, so it opens on the sign-in step
        StandIn.idleUntil { title().startsWith("Schritt 3") }
        tap(activity.getString(R.string.ticket_anmelden_vor_ort))
        activity.findViewById<View>(R.id.ticket_anmelden_zugang_radio_ja).performClick()
        press(R.string.ticket_steps_text_auswahl_wartung_durchfuehren)
        assertEquals(1, maintenance(2).int("registered"))
        assertEquals(1, maintenance(2).int("access_possible"))

        // the checklist "Sichtprüfung": both points answered, then confirmed
        StandIn.idleUntil { title().startsWith("Schritt 4") }
        views(activity.window.decorView).filter { it is TextView && it.text.toString() == "i.O." }.forEach { it.performClick() }
        press(R.string.ticket_steps_text_auswahl_wartung_durchgefuehrt)
        StandIn.idleUntil { title().startsWith("Schritt 5") }
        assertEquals(1, maintenance(2).int("maintenance_solved"))

        // the protocol signed on the page the app opens, the list reloaded, then finished
        StandIn.idleUntil { views(activity.window.decorView).any { it.id == R.id.item_wartungsprotokolle_optionen_button } }
        views(activity.window.decorView).first { it.id == R.id.item_wartungsprotokolle_optionen_button }.performClick()
        menuItem(activity.getString(R.string.wartungsprotokolleAdapter_unterschreiben))
        StandIn.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        URL(shadowOf(activity).nextStartedActivity.dataString).readText()
        activity.findViewById<View>(R.id.wartungsprotokoll_neu_laden_button).performClick()
        StandIn.idleUntil(2_000)
        press(R.string.ticket_steps_text_auswahl_wartung_protokoll)
        assertEquals(1, maintenance(2).int("protocols_finished"))

        // the closing step: signed out, then closed
        StandIn.idleUntil { title().startsWith("Schritt 6") }
        activity.findViewById<View>(R.id.wartung_abschluss_abmelden_button).performClick()
        StandIn.idleUntil { maintenance(2).int("registered") == 0 }
        assertEquals(0, maintenance(2).int("registered"))
        press(R.string.ticket_steps_text_auswahl_wartung_abschliessen)
        assertEquals(9, maintenance(2).int("status"))
        assertEquals(MainActivity.Page.WARTUNG, MainActivity.currentPage)
    }
}
