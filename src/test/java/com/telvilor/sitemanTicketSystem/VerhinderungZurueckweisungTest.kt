/*
 * Opens the action menu of a ticket or maintenance through openFromMenu and works the prevention
 * and rejection forms it leads to. A prevention is checked as the comment BackendServer stores on
 * ticket 1. A rejection is checked through the app's own client: reject_ticket and
 * reject_maintenance clear assigned_to, and the list routes return only items assigned to the
 * user.
 */
package com.telvilor.sitemanTicketSystem

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import app.Screens
import app.StandIn
import app.remote.ApiClientFactory
import app.remote.MaintenanceListApi
import app.remote.TicketService
import app.ui.TicketMenuHelper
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
import stubs.backend.BackendServer
import stubs.backend.str

// Reporting a prevented visit and rejecting a ticket or a maintenance, from the item's action menu
@RunWith(RobolectricTestRunner::class)
class VerhinderungZurueckweisungTest {

    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * id is the ticket or maintenance id and entry the menu entry picked; the caller takes the
     * started form from main.
     */
    private fun openFromMenu(id: Int, mode: String, number: String, entry: Int) {
        TicketMenuHelper.showActionMenu(main.findViewById(R.id.main_bottom_navigation), main, id, mode, 1, number)
        Screens.pick(main, entry)
    }

    @Test
    fun aPreventedVisitIsStoredAsTheTicketsComment() {
        openFromMenu(1, "Ticket", "T-1001", 4)
        val form = Screens.started<VerhinderungActivity>(main)
        // More than one entry is needed because the second reason is picked.
        StandIn.idleUntil { (form.findViewById<Spinner>(R.id.verhinderung_dropdown_title_spinner).adapter?.count ?: 0) > 1 }
        form.findViewById<Spinner>(R.id.verhinderung_dropdown_title_spinner).setSelection(1)
        form.findViewById<EditText>(R.id.verhinderung_begruendung_edit_text).setText("Tor verschlossen")
        form.findViewById<View>(R.id.verhinderung_button).performClick()
        StandIn.idleUntil { form.isFinishing }

        val stored = server.live.list("comments") { it.str("object_type") == "ticket" && it.str("object_id") == "1" && it.str("comment") == "Tor verschlossen" }
        // The stored comment's title is the text of the chosen prevention reason, and
        // set_ticket_prevention leaves assigned_to untouched.
        assertEquals(listOf("Wetter"), stored.map { it.str("title") })
    }

    @Test
    fun aRejectedTicketLeavesTheTicketList() {
        openFromMenu(1, "Ticket", "T-1001", 5)
        reject(Screens.started(main), "Falscher Standort")

        val mine = ApiClientFactory.getClient(main).create(TicketService::class.java).getMyTicket().execute().body().orEmpty()
        // The non-empty check keeps the test from passing on a failed or empty call, since other
        // tickets stay assigned to the user.
        assertFalse(mine.any { it.ticketId == 1 })
        assertTrue(mine.isNotEmpty())
    }

    @Test
    fun aRejectedMaintenanceLeavesTheMaintenanceList() {
        openFromMenu(1, "Wartung", "W-701", 5)
        reject(Screens.started(main), "Nicht zuständig")

        val mine = ApiClientFactory.getClient(main).create(MaintenanceListApi::class.java).getMaintenances().execute().body().orEmpty()
            .flatMap { it.maintenances.orEmpty() }
        // get_my_maintenances groups maintenances by planned week, so they are flattened before
        // the check; again the list must not be empty.
        assertFalse(mine.any { it.maintenanceId == 1 })
        assertTrue(mine.isNotEmpty())
    }

    private fun reject(form: ZurueckweisungActivity, reason: String) {
        // One entry suffices since the reason stays at the spinner's first entry. BackendServer
        // answers 406 for a title_id it does not find among the reject titles.
        StandIn.idleUntil { (form.findViewById<Spinner>(R.id.zurueckweisung_dropdown_title_spinner).adapter?.count ?: 0) > 0 }
        form.findViewById<EditText>(R.id.zurueckweisung_begruendung_edit_text).setText(reason)
        form.findViewById<View>(R.id.zurueckweisung_button).performClick()
        StandIn.idleUntil { form.isFinishing }
    }
}
