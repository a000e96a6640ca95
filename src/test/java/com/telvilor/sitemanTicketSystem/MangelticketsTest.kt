/*
 * Tests defect tickets of maintenances, checking both the screens and what BackendServer's live
 * store holds. Two tests create a defect ticket: once from maintenance W-701's action menu, and
 * once from a checklist item reached by signing in on site. Both compare the stored object type,
 * object id, title, priority and item id through stored. The others open maintenance W-702's list
 * through openList and follow the row menu to comments, the details to the API history and
 * clipboard, and the option menu to a priority change. setUp resets the activities' static state
 * and builds MainActivity before each test.
 */
package com.telvilor.sitemanTicketSystem

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.Screens
import app.StandIn
import app.maintenance2.MaintenanceFragment
import app.maintenance2.MaintenanceStepsFragment
import app.ui.AppPrefs
import app.ui.TicketMenuHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.telvilor.SitemanTicketSystem.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.backend.int
import stubs.backend.str

// Defect tickets of a maintenance: created from its menu and from a checklist item, their list with the row menu,
// the details with the API history, a priority change
@RunWith(RobolectricTestRunner::class)
class MangelticketsTest {

    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // MaintenanceFragment, MaintenanceStepsFragment and MangelticketActivity keep state in
        // static fields. Each test resets them so that no earlier test's selection, maintenance or
        // checklist item leaks in.
        MaintenanceFragment.pendingSelection = -1
        MaintenanceStepsFragment.wartungId = 0
        MaintenanceStepsFragment.wartungItem = null
        MangelticketActivity.itemId = -1
        MangelticketActivity.headings.clear()
        MangelticketActivity.checklistNumbers.clear()
        // Every test starts from a freshly built MainActivity.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * Fills in what every form needs and sends it: waits until the title spinner has entries and
     * the region spinner a second one, picks that region, types the description and waits for the
     * form to finish. Title and priority stay as the form set them.
     */
    private fun sendForm(form: MangelticketActivity, description: String) {
        val region = form.findViewById<Spinner>(R.id.mangelticket_dropdown_telvilor_region_spinner)
        StandIn.idleUntil { (form.findViewById<Spinner>(R.id.mangelticket_dropdown_titel_spinner).adapter?.count ?: 0) > 0 && (region.adapter?.count ?: 0) > 1 }
        region.setSelection(1)
        form.findViewById<EditText>(R.id.mangelticket_begruendung_edit_text).setText(description)
        form.findViewById<View>(R.id.mangelticket_button).performClick()
        StandIn.idleUntil { form.isFinishing }
    }

    /**
     * Finds defect tickets in the live store with this description and reduces each to
     * object_type, object_id, title, severity_level and item_id, so one assert compares them all.
     * A second match would show up as an extra row.
     */
    private fun stored(description: String) = server.live.list("mga") { it.str("description") == description }
        .map { listOf(it.str("object_type"), it.str("object_id"), it.str("title"), it.int("severity_level"), it.int("item_id")) }

    @Test
    fun aDefectTicketForAMaintenanceIsStoredWithIt() {
        // The third argument is the maintenance id, 1 for W-701. The entry picked next starts the
        // defect-ticket form, as the line after it expects.
        TicketMenuHelper.showActionMenu(main.findViewById(R.id.main_bottom_navigation), main, 1, "Wartung", 1, "W-701")
        Screens.pick(main, 7)
        val form = Screens.started<MangelticketActivity>(main)
        // A maintenance's form has no ticket categories, no blocking and no "fixed on site"
        assertEquals(listOf(false, false, false), listOf(R.id.mangelticket_dropdown_kategorie_spinner, R.id.mangelticket_blockieren_checkbox, R.id.mangelticket_zusatzfelder_mga_geloest).map { form.findViewById<View>(it).isShown })
        sendForm(form, "Schrank undicht")

        // object_type is maintenance because the request carries no ticket_id, so target() takes
        // the maintenance. A null item_id means the form sent no item id, since i() gives null for
        // a missing parameter.
        assertEquals(listOf(listOf("maintenance", "1", "Rost", 4, null)), stored("Schrank undicht"))
    }

    @Test
    fun aDefectTicketForAChecklistItemIsStoredWithTheItemAndThePriorityShown() {
        // Switches the bottom navigation to the maintenance list and waits until it has more than
        // two rows.
        main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_wartung
        StandIn.idleUntil { (main.findViewById<RecyclerView>(R.id.wartung_liste_recycler_view)?.adapter?.itemCount ?: 0) > 2 }
        val weeks = main.findViewById<RecyclerView>(R.id.wartung_liste_recycler_view)
        // Clicks the first maintenance in the child list of the week row that contains
        // Jahreswartung 2.
        Screens.row(weeks, "Jahreswartung 2").findViewById<RecyclerView>(R.id.wartung_item_child_recycler_view).getChildAt(0).performClick()
        // Signing in on site with access possible leads to the checklists
        StandIn.idleUntil { main.findViewById<View>(R.id.ticket_anmelden_vor_ort_button)?.isEnabled == true }
        main.findViewById<View>(R.id.ticket_anmelden_vor_ort_button).performClick()
        // The button turning disabled marks the sign-in as done, and only then is the access
        // question answered.
        StandIn.idleUntil { !main.findViewById<View>(R.id.ticket_anmelden_vor_ort_button).isEnabled }
        main.findViewById<View>(R.id.ticket_anmelden_zugang_radio_ja).performClick()
        main.findViewById<View>(R.id.wartung_steps_navigation_button).performClick()
        // Lays the window out on every check, so a checklist row's defect-ticket button can be
        // found once it is bound.
        StandIn.idleUntil { Screens.layOut(main.window.decorView); main.findViewById<View>(R.id.checklist_child_item_mangelticket) != null }
        main.findViewById<View>(R.id.checklist_child_item_mangelticket).performClick()

        val form = Screens.started<MangelticketActivity>(main)
        val priority = form.findViewById<Spinner>(R.id.mangelticket_dropdown_prioritaet_spinner)
        // A checklist item's form offers only priorities 2 and 3. Index 1 below therefore picks 3,
        // the level the expectation further down requires.
        assertEquals(listOf("2", "3"), (0 until priority.count).map { priority.getItemAtPosition(it).toString() })
        priority.setSelection(1)
        sendForm(form, "Zaun eingedrückt")

        // Object id 2 and item 11 come from the maintenance and checklist item clicked above, and
        // 3 is the priority picked from the two entries.
        assertEquals(listOf(listOf("maintenance", "2", "Zaun beschädigt", 3, 11)), stored("Zaun eingedrückt"))
    }

    /** The defect-ticket list of maintenance W-702 (one seeded defect ticket, "Rost"), opened from its menu. */
    private fun openList(): MangelticketsActivity {
        // The entry picked next starts MangelticketsActivity, and the list is returned only once
        // it holds exactly one row.
        TicketMenuHelper.showActionMenu(main.findViewById(R.id.main_bottom_navigation), main, 2, "Wartung", 1, "W-702")
        Screens.pick(main, 8)
        val list = Screens.started<MangelticketsActivity>(main)
        StandIn.idleUntil { list.findViewById<RecyclerView>(R.id.mga_tab_recycler_view)?.adapter?.itemCount == 1 }
        return list
    }

    private fun rows(list: MangelticketsActivity) = list.findViewById<RecyclerView>(R.id.mga_tab_recycler_view)

    @Test
    fun theDefectListShowsTheMaintenancesTicketWhoseRowMenuOpensItsComments() {
        val list = openList()
        val row = Screens.row(rows(list), "Rost")
        // The row must show the defect ticket number, its description, and the priority text
        // formatted with the seeded level 4.
        assertTrue(Screens.texts(row).containsAll(listOf("MGA-5002", "Rost am Schrank", list.getString(R.string.mangeltickets_view_prioritaet, 4))))

        row.findViewById<View>(R.id.item_mangeltickets_info).performClick()
        // The info icon opens the row menu. The entry picked next starts KommentarActivity, whose
        // subtitle must be the defect ticket's number.
        Screens.pick(list, 4)
        val comments = Screens.started<KommentarActivity>(list)
        assertEquals("MGA-5002", comments.findViewById<android.widget.TextView>(R.id.kommentar_activity_sub_title).text.toString())
    }

    @Test
    fun theDetailsOpenTheApiHistoryWhoseRowsCopy() {
        val list = openList()
        Screens.row(rows(list), "Rost").performClick()
        val details = Screens.started<MangelticketsViewActivity>(list)
        val info = details.findViewById<android.widget.TextView>(R.id.mangeltickets_view_activity_api_history_info)
        StandIn.idleUntil { info.text.isNotEmpty() }
        // The history card's text is the string formatted with 1, meaning one API history entry
        // for this defect ticket.
        assertEquals(details.getString(R.string.api_history_titel_2, 1), info.text.toString())

        details.findViewById<View>(R.id.mangeltickets_view_activity_api_history_karte).performClick()
        val history = Screens.started<ApiHistoryActivity>(details)
        val entry = Screens.row(history.findViewById(R.id.api_history_recycler_view), "M-5002")
        // Clicks the inner item holding M-5002 within the history entry that contains it.
        Screens.row(entry.findViewById(R.id.item_recycler_view_api_history_item), "M-5002").performClick()
        StandIn.idleUntil(500)
        assertEquals("M-5002", history.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text.toString())
        // Besides the system clipboard, AppPrefs keeps its own list of copies. Here it holds one
        // entry with its type, the defect ticket number as partner, and the copied text.
        assertEquals(listOf(listOf("API History", "MGA-5002", "M-5002")), AppPrefs.getClipboardList().map { listOf(it.typ, it.partnerId, it.text) })
    }

    @Test
    fun aChangedPriorityIsStoredAndShownInTheListAndTheDetails() {
        val list = openList()
        Screens.row(rows(list), "Rost").performClick()
        val details = Screens.started<MangelticketsViewActivity>(list)
        details.findViewById<View>(R.id.mangeltickets_view_activity_option_icon).performClick()
        Screens.pick(details, 1)
        val change = Screens.started<MangelticketsPrioritaetActivity>(details)
        // Selects index 1 of the priority spinner; the assertions below expect level 2 from it.
        change.findViewById<Spinner>(R.id.mangeltickets_prioritaet_aendern_absenden_spinner).setSelection(1)
        change.findViewById<EditText>(R.id.mangeltickets_prioritaet_aendern_absenden_kommentar_erstellen_edit_text).setText("Rost nur oberflächlich")
        change.findViewById<View>(R.id.mangeltickets_prioritaet_aendern_absenden).performClick()
        val shown = list.getString(R.string.mangeltickets_view_prioritaet, 2)
        // The wait ends only when both screens have finished and the refreshed list shows the new
        // priority text.
        StandIn.idleUntil { change.isFinishing && details.isFinishing && rows(list)?.let { shown in Screens.texts(it) } == true }

        // update_mga_severity_level stores the level only after checking that it lies between 1
        // and 5.
        assertEquals(2, server.live.find("mga", "mga_id", 5002)?.int("severity_level"))
        assertTrue(shown in Screens.texts(Screens.row(rows(list), "Rost")))
        Screens.row(rows(list), "Rost").performClick()
        val again = Screens.started<MangelticketsViewActivity>(list)
        val label = again.getString(R.string.ticket_details_prioritaet)
        // Re-finds the details list and lays it out on every call, so each read sees rows bound
        // since the last one.
        val detailList = { again.findViewById<View>(R.id.mangeltickets_view_activity_details_recycler_view).also { Screens.layOut(it) } }
        StandIn.idleUntil { again.findViewById<View>(R.id.mangeltickets_view_activity_details_holder).visibility == View.VISIBLE && label in Screens.texts(detailList()) }
        val info = Screens.texts(detailList())
        // The details list shows each value right after its label, so the value is the text that
        // follows the priority label.
        assertEquals("2", info[info.indexOf(label) + 1])
    }
}
