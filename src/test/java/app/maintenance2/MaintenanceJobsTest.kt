package app.maintenance2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Spinner
import com.google.gson.JsonObject
import stubs.backend.str
import java.io.File
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.history.HistoryTabsFragment
import app.ui.AppPrefs
import app.ui.MainActivityHolder
import app.ui2.StepsNavigationAdapter
import com.google.android.material.tabs.TabLayout
import com.telvilor.sitemanTicketSystem.ChecklistenActivity
import com.telvilor.sitemanTicketSystem.WartungsprotokollActivity
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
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

    // The shown view with this text (in the screen, or in the dialog given), found after the looper has run
    private fun shown(text: String, root: () -> View = { activity.window.decorView }): TextView? {
        StandIn.idleUntil { views(root()).any { it is TextView && it.isShown && it.text.toString() == text } }
        return views(root()).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?
    }

    // A tap on the shown text, or on the row that holds it
    private fun tap(text: String, root: () -> View = { activity.window.decorView }) {
        var view: View? = shown(text, root) ?: throw AssertionError("nicht gezeigt: $text")
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        StandIn.idleUntil(1_000)
    }

    // A row of the maintenance list, scrolled to as a user would
    private fun openFromList(site: String) {
        StandIn.idleUntil { (activity.findViewById<RecyclerView>(R.id.wartung_liste_recycler_view)?.adapter?.itemCount ?: 0) > 0 }
        val list = activity.findViewById<RecyclerView>(R.id.wartung_liste_recycler_view)
        for (i in 0 until list.adapter!!.itemCount) {
            if (views(list).any { it is TextView && it.isShown && it.text.toString() == site }) break
            list.scrollToPosition(i)
            StandIn.idleUntil(300)
        }
        tap(site)
    }

    // Every point of the shown checklist answered "i.O."
    private fun answer(root: View) {
        StandIn.idleUntil { views(root).any { it is TextView && it.isShown && it.text.toString() == "i.O." } }
        views(root).filter { it is TextView && it.isShown && it.isEnabled && it.text.toString() == "i.O." }.forEach { it.performClick() }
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
        openFromList("10000002")
        // W-702: accepted and on the way, so it opens on the sign-in step
        StandIn.idleUntil { title().startsWith("Schritt 3") }
        tap(activity.getString(R.string.ticket_anmelden_vor_ort))
        activity.findViewById<View>(R.id.ticket_anmelden_zugang_radio_ja).performClick()
        press(R.string.ticket_steps_text_auswahl_wartung_durchfuehren)
        assertEquals(1, maintenance(2).int("registered"))
        assertEquals(1, maintenance(2).int("access_possible"))

        // the checklist "Sichtprüfung": both points answered, then confirmed
        StandIn.idleUntil { title().startsWith("Schritt 4") }
        answer(activity.window.decorView)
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
        // The app takes the sign-out as done once its answer has locked the sign-out card
        StandIn.idleUntil { maintenance(2).int("registered") == 0 && !activity.findViewById<View>(R.id.wartung_abschluss_abmelden_button).isEnabled }
        assertEquals(0, maintenance(2).int("registered"))
        press(R.string.ticket_steps_text_auswahl_wartung_abschliessen)
        assertEquals(9, maintenance(2).int("status"))
        assertEquals(MainActivity.Page.WARTUNG, MainActivity.currentPage)
    }

    @Test
    fun theListShowsTheOpenMaintenancesSortedAsChosenAndCountsThemForTheWidget() {
        // W-705 planned in W-701's week, with a lower postcode
        maintenance(5).addProperty("plan_cw", 25)
        maintenance(5).addProperty("postalcode", "10115")
        start(R.id.menu_wartung)
        fun order() = views(activity.window.decorView).map { (it as? TextView)?.text.toString() }.filter { it == "10000001" || it == "10000005" }
        assertEquals(listOf("10000001", "10000005"), order().also { shown("10000005") })
        assertEquals(4, AppPrefs.getWidgetMaintenances())

        activity.findViewById<View>(R.id.wartung_liste_sortieren).performClick()
        tap(activity.getString(R.string.sortieren_nach_plz)) { ShadowDialog.getLatestDialog().window!!.decorView }
        StandIn.idleUntil(1_000)
        assertEquals(activity.getString(R.string.sortieren_nach_plz), AppPrefs.getFilter("Wartung"))
        assertEquals(listOf("10000005", "10000001"), order())
    }

    @Test
    fun aQualityCheckMaintenanceRunsTheShortFlowWithoutSignInAndSignOut() {
        start(R.id.menu_wartung)
        openFromList("10000005")
        StandIn.idleUntil { title().startsWith("Schritt 1") }
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.wartung_steps_navigation_recycler_view).adapter!!.itemCount)
        // the first steps are open without accepting; the check follows the site details
        press(R.string.ticket_steps_text_weiter)
        press(R.string.ticket_steps_text_weiter)
        assertEquals(activity.getString(R.string.ticket_steps_schritt, 3, MainActivityHolder.getStepTitle("Wartung-Check")), title())
        answer(activity.window.decorView)
        press(R.string.ticket_steps_text_auswahl_wartung_durchgefuehrt)
        StandIn.idleUntil { title().startsWith("Schritt 4") }
        press(R.string.ticket_steps_text_auswahl_wartung_protokoll)
        StandIn.idleUntil { title().startsWith("Schritt 5") }

        assertEquals(1, maintenance(5).int("protocols_finished"))
        assertEquals(0, maintenance(5).int("status"))
        assertEquals(View.GONE, button().visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.wartung_abschluss_abmelden_button).visibility)
        assertEquals(activity.getString(R.string.wartung_abschluss_info_text_qm), activity.findViewById<TextView>(R.id.wartung_abschluss_hinweis).text.toString())
    }

    @Test
    fun aChecklistIsAddedThroughChecklistenActivityAndDeleted() {
        start(R.id.menu_wartung)
        openFromList("10000003")
        StandIn.idleUntil { title().startsWith("Schritt 4") }
        shown(activity.getString(R.string.checklisten_leer))
        activity.findViewById<View>(R.id.wartung_check_fab).performClick()
        menuItem(activity.getString(R.string.wartung_checkliste_eintrag_checkliste_hinzufuegen_2))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ChecklistenActivity::class.java.name, intent.component?.className)

        // the template "Sichtprüfung" answered and added
        val screen = Robolectric.buildActivity(ChecklistenActivity::class.java, intent).setup().get()
        StandIn.idleUntil { screen.findViewById<View>(R.id.checklisten_neue_checkliste_hinzufuegen).isEnabled }
        StandIn.idleUntil(1_000)
        answer(screen.window.decorView)
        screen.findViewById<View>(R.id.checklisten_neue_checkliste_hinzufuegen).performClick()
        StandIn.idleUntil { screen.isFinishing }
        assertEquals(listOf("Sichtprüfung"), server.live.list("checklists") { it.int("maintenance_id") == 3 }.map { it.get("title").asString })
        shown("Sichtprüfung")
        assertFalse(activity.findViewById<View>(R.id.wartung_checklist_empty).isShown)

        activity.findViewById<View>(R.id.wartung_check_fab).performClick()
        menuItem(activity.getString(R.string.wartung_checkliste_eintrag_checkliste_loeschen))
        tap(activity.getString(R.string.helpers_loeschen)) { ShadowDialog.getLatestDialog().window!!.decorView }
        StandIn.idleUntil { server.live.list("checklists") { it.int("maintenance_id") == 3 }.isEmpty() }
        assertEquals(0, server.live.list("checklists") { it.int("maintenance_id") == 3 }.size)
        shown(activity.getString(R.string.checklisten_leer))
    }

    @Test
    fun theProtocolScreenListsTheMaintenancesProtocols() {
        start(R.id.menu_wartung)
        openFromList("10000002")
        StandIn.idleUntil { title().startsWith("Schritt 3") }
        activity.findViewById<View>(R.id.wartung_steps_overflow_icon).performClick()
        menuItem(activity.getString(R.string.wartungsprotokoll_title))
        val intent = shadowOf(activity).nextStartedActivity
        val screen = Robolectric.buildActivity(WartungsprotokollActivity::class.java, intent).setup().get()
        StandIn.idleUntil { (screen.findViewById<RecyclerView>(R.id.wartungsprotokoll_recycler_view).adapter?.itemCount ?: 0) > 0 }
        assertEquals("W-702", screen.findViewById<TextView>(R.id.wartungsprotokoll_activity_sub_title).text.toString())
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.wartungsprotokoll_recycler_view).adapter!!.itemCount)
    }

    @Test
    fun aPastMaintenanceOpensWithEachPageFilledAndGoesBackToItsList() {
        start(R.id.menu_verlauf)
        tap(activity.getString(R.string.verlauf_wartungen_verlauf))
        openFromList("10000004")
        val tabs = activity.findViewById<TabLayout>(R.id.fragment_root_tab_layout)
        val expected = listOf("Jahreswartung 4", "10000004", activity.getString(R.string.verlauf_wartung_status_info_text, 2),
            activity.getString(R.string.verlauf_wartung_kommentare_info_text, 1), activity.getString(R.string.verlauf_wartung_dokumente_info_text, 1),
            activity.getString(R.string.verlauf_wartung_protokolle_info_text, 1))
        expected.forEachIndexed { i, text ->
            activity.findViewById<TabLayout>(R.id.fragment_root_tab_layout).getTabAt(i)!!.select()
            assertEquals(text, shown(text)?.text?.toString())
        }
        activity.findViewById<View>(R.id.verlauf_details_back_arrow).performClick()
        StandIn.idleUntil(1_000)
        assertEquals(MainActivity.Page.VERLAUF, MainActivity.currentPage)
        assertEquals(activity.getString(R.string.verlauf_wartungen_verlauf), HistoryTabsFragment.getSelectedTabTitle())
        shown("10000004")
    }

    // Two files picked for the shown attachment point, listed by their numbers, the first opened and deleted
    private fun attach(screen: Activity): List<Int> {
        fun stored() = server.live.list("documents") { it.str("kind") == "checklist_attachment" }.map { it.int("id")!! }
        fun rows(id: Int) = views(screen.window.decorView).filter { it.id == id && it.isShown }
        repeat(2) { n ->
            tap(screen.getString(R.string.wartung_checkliste_anhang_hinzufuegen)) { screen.window.decorView }
            val file = File.createTempFile("anhang", ".txt").apply { writeText("Anhang $n") }
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            StandIn.idleUntil { rows(R.id.item_checklist_attachment_open_button).size == n + 1 }
        }
        val ids = stored()
        assertEquals(ids.map { "$it" }, rows(R.id.item_checklist_attachment_open_button).map { (it as TextView).text.toString() })
        rows(R.id.item_checklist_attachment_open_button)[0].performClick()
        StandIn.idleUntil { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("Anhang 0", URL(shadowOf(screen).nextStartedActivity.dataString).readText())
        rows(R.id.item_checklist_attachment_delete_button)[0].performClick()
        StandIn.idleUntil { rows(R.id.item_checklist_attachment_open_button).size == 1 }
        assertEquals(listOf(ids[1]), stored())
        return ids
    }

    // The value stored for the last point of a checklist (where the seeds put the attachment point)
    private fun lastValue(checklist: JsonObject) =
        checklist.getAsJsonArray("groups").last().asJsonObject.getAsJsonArray("items").last().asJsonObject.str("value")

    // W-702 signed in on site: it opens on its checklist
    private fun openW702OnItsChecklist() {
        maintenance(2).addProperty("solving_started", 1)
        start(R.id.menu_wartung)
        openFromList("10000002")
        StandIn.idleUntil { title().startsWith("Schritt 4") }
    }

    @Test
    fun anAttachmentPointOnTheChecklistStepTakesFilesAndTheSentChecklistListsTheRemainingOne() {
        openW702OnItsChecklist()
        val ids = attach(activity)
        answer(activity.window.decorView)
        press(R.string.ticket_steps_text_auswahl_wartung_durchgefuehrt)
        assertEquals("${ids[1]}", lastValue(server.live.find("checklists", "checklist_id", 1)!!))
    }

    // "Checkliste hinzufügen" of W-703 with the template "Technik", its choices answered
    private fun technik(): ChecklistenActivity {
        start(R.id.menu_wartung)
        openFromList("10000003")
        StandIn.idleUntil { title().startsWith("Schritt 4") }
        activity.findViewById<View>(R.id.wartung_check_fab).performClick()
        menuItem(activity.getString(R.string.wartung_checkliste_eintrag_checkliste_hinzufuegen_2))
        val screen = Robolectric.buildActivity(ChecklistenActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        StandIn.idleUntil { screen.findViewById<View>(R.id.checklisten_neue_checkliste_hinzufuegen).isEnabled }
        screen.findViewById<Spinner>(R.id.checklisten_neue_checkliste_title_spinner).setSelection(1)
        answer(screen.window.decorView)
        return screen
    }

    @Test
    fun anAttachmentPointOfANewChecklistTakesFilesAndTheAddedChecklistListsTheRemainingOne() {
        val screen = technik()
        val ids = attach(screen)
        screen.findViewById<View>(R.id.checklisten_neue_checkliste_hinzufuegen).performClick()
        StandIn.idleUntil { screen.isFinishing }
        assertEquals("${ids[1]}", lastValue(server.live.list("checklists") { it.int("maintenance_id") == 3 }.single()))
    }

    @Test
    fun aRequiredAttachmentPointLeftEmptyStopsAddingTheChecklist() {
        val screen = technik()
        screen.findViewById<View>(R.id.checklisten_neue_checkliste_hinzufuegen).performClick()
        val message = screen.getString(R.string.wartung_checkliste_pflichtfeld_fehlt, "Foto Schrank", "Technik")
        assertEquals(message, shown(message) { screen.window.decorView }?.text?.toString())
        assertTrue(server.live.list("checklists") { it.int("maintenance_id") == 3 }.isEmpty())
    }

    // Step rules

    private fun opened(site: String, step: Int) {
        // back to the list once the shown page has loaded
        if (MainActivity.currentPage == MainActivity.Page.WARTUNG_STEPS) {
            StandIn.idleUntil(1_500)
            activity.onBackPressed()
        }
        openFromList(site)
        StandIn.idleUntil { title().startsWith("Schritt $step:") }
        assertTrue(title(), title().startsWith("Schritt $step:"))
    }

    // Which rows of the step bar open their step when tapped
    private fun enabledSteps(): List<Boolean> {
        val bar = activity.findViewById<RecyclerView>(R.id.wartung_steps_navigation_recycler_view).adapter as StepsNavigationAdapter
        return (0 until bar.itemCount).map { bar.clickItem(it); StandIn.idleUntil(300); title().startsWith("Schritt ${it + 1}:") }
    }

    private fun refused(label: Int, warning: Int) {
        assertEquals(activity.getString(label), button().text.toString())
        button().performClick()
        assertEquals(activity.getString(warning), shown(activity.getString(warning))?.text?.toString())
    }

    @Test
    fun theStepsOpenAndUnlockAsTheStoredProgressSaysInTheFullAndTheShortFlow() {
        maintenance(3).addProperty("maintenance_solved", 1)
        maintenance(3).addProperty("protocols_finished", 1)
        start(R.id.menu_wartung)
        opened("10000001", 1)
        assertEquals(listOf(true, true, false, false, false, false), enabledSteps())
        opened("10000002", 3)
        assertEquals(listOf(true, true, true, false, false, false), enabledSteps())
        // all done but the close: the sixth step is reached
        opened("10000003", 6)
        assertEquals(listOf(true, true, true, true, true, true), enabledSteps())
        // the short flow has no sign-in row and opens its first steps without acceptance
        opened("10000005", 1)
        assertEquals(listOf(true, true, true, false, false), enabledSteps())
    }

    @Test
    fun theStepButtonRefusesWhatTheMaintenanceDoesNotAllowYet() {
        maintenance(3).addProperty("maintenance_solved", 1)
        maintenance(3).addProperty("protocols_finished", 1)
        start(R.id.menu_wartung)
        opened("10000001", 1)
        (activity.findViewById<RecyclerView>(R.id.wartung_steps_navigation_recycler_view).adapter as StepsNavigationAdapter).clickItem(1)
        refused(R.string.ticket_steps_text_start_anfahrt, R.string.ticket_steps_warnung_wartung_annehmen)
        assertEquals(0, maintenance(1).int("status"))
        opened("10000002", 3)
        refused(R.string.ticket_steps_text_auswahl_wartung_durchfuehren, R.string.ticket_steps_warnung_vor_ort)
        assertEquals(0, maintenance(2).int("registered"))
        opened("10000003", 6)
        refused(R.string.ticket_steps_text_auswahl_wartung_abschliessen, R.string.wartung_steps_warnung_abmelden)
        assertEquals(6, maintenance(3).int("status"))
    }

    @Test
    fun theCheckStepLeftAndShownAgainStillListsItsChecklist() {
        openW702OnItsChecklist()
        shown("Zaun")
        val bar = activity.findViewById<RecyclerView>(R.id.wartung_steps_navigation_recycler_view).adapter as StepsNavigationAdapter
        bar.clickItem(1)
        StandIn.idleUntil { title().startsWith("Schritt 2") }
        bar.clickItem(3)
        assertEquals("Zaun", shown("Zaun")?.text?.toString())
    }

    @Test
    fun aReopenedMaintenanceShowsItsStepAgainAndNoOtherMaintenancesChecklist() {
        start(R.id.menu_wartung)
        opened("10000005", 1)
        (activity.findViewById<RecyclerView>(R.id.wartung_steps_navigation_recycler_view).adapter as StepsNavigationAdapter).clickItem(2)
        shown("Sichtprüfung")
        opened("10000005", 1)
        assertEquals("Wartung mit Qualitätsprüfung", shown("Wartung mit Qualitätsprüfung")?.text?.toString())
        opened("10000003", 4)
        shown(activity.getString(R.string.checklisten_leer))
        assertEquals(null, views(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == "Sichtprüfung" })
        assertTrue(MaintenanceChecklistFragment.checklists.isEmpty())
    }
}
