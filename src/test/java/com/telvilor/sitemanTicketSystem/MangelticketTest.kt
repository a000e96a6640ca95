/*
 * Drives the defect-ticket form for ticket 1 from MainActivity, checks its ticket-only fields and
 * priority hint, sends it, and reads the result back through the app's own TicketService client.
 * It then reaches the same defect ticket through the ticket's action menu and defect list. The
 * details must show the ticket's site, which create_mga_ticket in BackendServer copies from the
 * ticket. Each test gets a fresh BackendServer from StandIn.start and stops it in tearDown.
 */
package com.telvilor.sitemanTicketSystem

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.Screens
import app.StandIn
import app.remote.ApiClientFactory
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
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.str

// Creating a defect ticket: the form as the ticket menu opens it, filled and sent
@RunWith(RobolectricTestRunner::class)
class MangelticketTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // MangelticketActivity keeps its input in static fields, so they are reset before each
        // test. Values left by another test would otherwise carry into this form.
        MangelticketActivity.itemId = -1
        MangelticketActivity.headings.clear()
        MangelticketActivity.checklistNumbers.clear()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun aSentDefectTicketIsListedForTheTicket() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intent below carries no extras, so the ticket, mode and subtitle are set on
        // MangelticketActivity before the form is started.
        MangelticketActivity.ticketId = 1
        MangelticketActivity.mode = "Ticket"
        MangelticketActivity.subtitle = "T-1001"
        main.startActivity(Intent(main, MangelticketActivity::class.java))
        // Robolectric only records started activities, so the form is built from the intent that
        // MainActivity recorded.
        val form = Robolectric.buildActivity(MangelticketActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val title = form.findViewById<Spinner>(R.id.mangelticket_dropdown_titel_spinner)
        val region = form.findViewById<Spinner>(R.id.mangelticket_dropdown_telvilor_region_spinner)
        // The region spinner needs a second entry because the test picks index 1 below.
        StandIn.idleUntil { (title.adapter?.count ?: 0) > 0 && (region.adapter?.count ?: 0) > 1 }
        // A ticket's form offers blocking it and "fixed on site"; the priority hint shows for priority 1, not for 5
        assertEquals(listOf(true, true), listOf(R.id.mangelticket_blockieren_checkbox, R.id.mangelticket_zusatzfelder_mga_geloest).map { form.findViewById<View>(it).isShown })
        val hint = form.findViewById<View>(R.id.mangelticket_prio_hinweis_text)
        StandIn.idleUntil { hint.isShown }
        assertTrue(hint.isShown)
        form.findViewById<Spinner>(R.id.mangelticket_dropdown_prioritaet_spinner).setSelection(4)
        StandIn.idleUntil(2_000) { !hint.isShown }
        assertFalse(hint.isShown)
        region.setSelection(1)
        form.findViewById<EditText>(R.id.mangelticket_begruendung_edit_text).setText("Antenne nach Sturm verbogen")
        form.findViewById<View>(R.id.mangelticket_button).performClick()
        // The form finishing is taken as the sign that sending is done.
        StandIn.idleUntil { form.isFinishing }

        // execute() runs the Retrofit call synchronously, and a null body counts as no groups.
        val groups = ApiClientFactory.getClient(main).create(TicketService::class.java).getTicketMga(1).execute().body()
        val created = groups.orEmpty().flatMap { it.mgaList.orEmpty() }.filter { it.description == "Antenne nach Sturm verbogen" }
        // Comparing whole lists means exactly one defect ticket with this description may exist,
        // titled with whatever the title spinner had selected.
        assertEquals(listOf(title.selectedItem.toString()), created.map { it.title })

        // Its details, opened from the ticket's defect list, show the ticket's site
        TicketMenuHelper.showActionMenu(main.findViewById(R.id.main_bottom_navigation), main, 1, "Ticket", 1, "T-1001")
        Screens.pick(main, 8)
        val list = Screens.started<MangelticketsActivity>(main)
        // Ticket 1's defect list must hold just the one defect ticket sent above.
        StandIn.idleUntil { list.findViewById<RecyclerView>(R.id.mga_tab_recycler_view)?.adapter?.itemCount == 1 }
        Screens.row(list.findViewById(R.id.mga_tab_recycler_view), "Antenne nach Sturm verbogen").performClick()
        val details = Screens.started<MangelticketsViewActivity>(list)
        // This is site_id_owner of ticket 1 in the live store, which create_mga_ticket copied into
        // the new defect ticket.
        val site = server.live.find("tickets", "ticket_id", 1)!!.str("site_id_owner")!!
        StandIn.idleUntil { site in Screens.texts(details.window.decorView) }
        // The assertion message lists every text found, so a failure shows what the details held.
        assertTrue(Screens.texts(details.window.decorView).toString(), site in Screens.texts(details.window.decorView))
    }
}
