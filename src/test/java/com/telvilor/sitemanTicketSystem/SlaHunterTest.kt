/*
 * Follows an SLA notice from the dashboard's bell through the notice to SlaHunterActivity, sends a
 * comment there and checks BackendServer's live store. set_sla_comment stores the text as a
 * comment titled SLA on the ticket, which the final filter matches.
 */
package com.telvilor.sitemanTicketSystem

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.Screens
import app.StandIn
import com.telvilor.SitemanTicketSystem.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.backend.str

// Answering an SLA notice: the dashboard's bell, the notice, its button, the SLA comment sent for its ticket
@RunWith(RobolectricTestRunner::class)
class SlaHunterTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun anSlaNoticeOpensTheSlaScreenWhoseCommentReachesTheTicket() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.idleUntil(1_000)
        main.findViewById<View>(R.id.dashboard_benachrichtigungen_icon).performClick()
        val notices = Screens.started<BenachrichtigungenActivity>(main)
        val list = notices.findViewById<RecyclerView>(R.id.benachrichtigungen_recycler_view)
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        Screens.row(list, "SLA gefährdet").performClick()
        val notice = Screens.started<BenachrichtigungenViewActivity>(notices)
        notice.findViewById<View>(R.id.benachrichtigungen_view_oeffnen_button).performClick()

        val sla = Screens.started<SlaHunterActivity>(notice)
        // Each included header's last text is its value: ticket id 1 and the notice's title.
        assertEquals(listOf("1", "SLA gefährdet"), listOf(R.id.activity_sla_hunter_include_ticket_id, R.id.activity_sla_hunter_include_titel)
            .map { Screens.texts(sla.findViewById(it)).last() })
        sla.findViewById<EditText>(R.id.activity_sla_hunter_edit_text).setText("Ersatzteil kommt morgen früh")
        sla.findViewById<View>(R.id.activity_sla_hunter_erstellen_button).performClick()
        // Sending asks for confirmation first, so the test waits for an AlertDialog and confirms
        // it through Screens.confirm.
        StandIn.idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        Screens.confirm()
        // The SLA screen finishing marks the comment as sent.
        StandIn.idleUntil { sla.isFinishing }

        // Only comments on ticket 1 titled SLA count, and comparing whole lists ensures exactly
        // one was stored.
        val stored = server.live.list("comments") { it.str("object_type") == "ticket" && it.str("object_id") == "1" && it.str("title") == "SLA" }
        assertEquals(listOf("Ersatzteil kommt morgen früh"), stored.map { it.str("comment") })
    }
}
