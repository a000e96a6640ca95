/*
 * Checks the defect-ticket form's rules through MangelticketActivity. The form reads its inputs
 * from static fields, so open() writes all of them before starting it, and setUp clears the static
 * headings. The first test checks the message each missing field shows. The second sends one form
 * per mode and compares the "mga" rows the server stored. The third checks which priorities a
 * checklist item offers and which one is sent.
 */
package com.telvilor.sitemanTicketSystem

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import app.Screens
import app.StandIn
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

// The defect-ticket form's rules: required fields, the create call each case takes, a checklist item's priorities
@RunWith(RobolectricTestRunner::class)
class MangelticketRulesTest {

    private lateinit var server: BackendServer
    /**
     * Built fresh in setUp and used only to start the form.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // The headings are static, so they would otherwise keep an earlier form's values.
        MangelticketActivity.headings.clear()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * Every static is written, with subtitle null and itemId -1 by default, so nothing leaks in
     * from the previous open. The form is returned only after the titles have loaded and the
     * region spinner holds more than one entry.
     */
    private fun open(mode: String, id: Int, itemId: Int = -1, priorities: List<Int> = emptyList()): MangelticketActivity {
        MangelticketActivity.ticketId = id
        MangelticketActivity.mode = mode
        MangelticketActivity.subtitle = null
        MangelticketActivity.itemId = itemId
        MangelticketActivity.checklistNumbers = ArrayList(priorities)
        main.startActivity(Intent(main, MangelticketActivity::class.java))
        val form = Screens.started<MangelticketActivity>(main)
        StandIn.idleUntil { spinner(form, R.id.mangelticket_dropdown_titel_spinner).count > 0 && spinner(form, R.id.mangelticket_dropdown_telvilor_region_spinner).count > 1 }
        return form
    }

    private fun spinner(form: MangelticketActivity, id: Int) = form.findViewById<Spinner>(id)

    private fun send(form: MangelticketActivity, description: String, region: Int = 1) {
        // Index 1 is the default, because the validation test shows that the untouched region
        // selection yields the region error.
        spinner(form, R.id.mangelticket_dropdown_telvilor_region_spinner).setSelection(region)
        form.findViewById<EditText>(R.id.mangelticket_begruendung_edit_text).setText(description)
        form.findViewById<View>(R.id.mangelticket_button).performClick()
        // Sending goes to the backend, so the wait allows up to 10000 ms for the form to finish.
        StandIn.idleUntil(10_000) { form.isFinishing }
    }

    @Test
    fun theDescriptionAndTheRegionAreRequiredEachWithItsMessage() {
        val form = open("Wartung", 1)
        // Waits up to 5000 ms for the message anywhere in the window, then returns whether it is
        // there at that point.
        fun shown(message: Int) = form.getString(message).let { text -> StandIn.idleUntil(5_000) { text in Screens.texts(form.window.decorView) }; text in Screens.texts(form.window.decorView) }
        form.findViewById<View>(R.id.mangelticket_button).performClick()
        // An empty description shows the first message. With a description but the region
        // untouched, the region message shows instead.
        assertTrue(shown(R.string.mangelticket_text_1))

        form.findViewById<EditText>(R.id.mangelticket_begruendung_edit_text).setText("Tür klemmt")
        form.findViewById<View>(R.id.mangelticket_button).performClick()
        assertTrue(shown(R.string.mangelticket_telvilor_region_auswahl_fehler))
        // Neither failed click may have created an "mga" row.
        assertEquals(emptyList<Any>(), server.live.list("mga") { it.str("description") == "Tür klemmt" })
    }

    @Test
    fun aTicketAMaintenanceAndAChecklistItemEachTakeTheirOwnCreateCall() {
        send(open("Ticket", 1), "Fall Ticket")
        send(open("Wartung", 1), "Fall Wartung")
        send(open("Wartung_Checkliste", 2, itemId = 12), "Fall Checkliste")

        // Rows are looked up per case by description. A ticket stores "ticket", id 1 and block
        // "false". A maintenance stores "maintenance" and id 1. A checklist item stores
        // "maintenance", id 2 and item 12.
        val stored = listOf("Ticket", "Wartung", "Checkliste").map { case ->
            server.live.list("mga") { it.str("description") == "Fall $case" }.map { listOf(it.str("object_type"), it.str("object_id"), it.str("block"), it.int("item_id")) }
        }
        assertEquals(listOf(listOf(listOf("ticket", "1", "false", null)), listOf(listOf("maintenance", "1", null, null)), listOf(listOf("maintenance", "2", null, 12))), stored)
    }

    @Test
    fun aChecklistItemOffersOnlyItsPrioritiesPresetsThemFromTheTitleAndSendsTheOneShown() {
        // The item offers only priorities 2 and 3, so the spinner lists exactly those.
        val form = open("Wartung_Checkliste", 2, itemId = 11, priorities = listOf(2, 3))
        val priority = spinner(form, R.id.mangelticket_dropdown_prioritaet_spinner)
        val title = spinner(form, R.id.mangelticket_dropdown_titel_spinner)
        assertEquals(listOf("2", "3"), (0 until priority.count).map { priority.getItemAtPosition(it).toString() })

        // "Zaun beschädigt" defaults to 3, which the item offers; "Rost" defaults to 4, which it doesn't
        title.setSelection(1)
        StandIn.idleUntil(300)
        assertEquals("3", priority.selectedItem.toString())
        title.setSelection(0)
        StandIn.idleUntil(300)
        // Going back to index 0 keeps 3, because its default of 4 is not on offer.
        assertEquals("3", priority.selectedItem.toString())

        send(form, "Rost am Zaun")
        // The sent row carries the selected title "Rost", the shown priority 3 and item 11.
        assertEquals(listOf(listOf("Rost", 3, 11)), server.live.list("mga") { it.str("description") == "Rost am Zaun" }
            .map { listOf(it.str("title"), it.int("severity_level"), it.int("item_id")) })
    }
}
