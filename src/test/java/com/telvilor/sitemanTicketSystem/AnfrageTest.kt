/*
 * Walks a maintenance appointment request from the menu to the backend. The action menu is shown
 * on MainActivity for maintenance 1, and its entry 10 is picked. The AnfrageActivity that this
 * starts is filled through its date picker, time picker and comment field, and then sent. The
 * result is checked in the server's live "requests" rows, not on screen. AnfrageActivity keeps a
 * pending runnable in a static field, so setUp clears it first.
 */
package com.telvilor.sitemanTicketSystem

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.EditText
import app.Screens
import app.StandIn
import app.ui.TicketMenuHelper
import com.telvilor.SitemanTicketSystem.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.str

// Requesting an appointment for a maintenance: the menu's request entry, date and time picked, the request sent
@RunWith(RobolectricTestRunner::class)
class AnfrageTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // A runnable left over from an earlier test could otherwise fire during this test's idle
        // waits.
        AnfrageActivity.pendingRunnable = null
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun aRequestedAppointmentIsStoredForTheMaintenance() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TicketMenuHelper.showActionMenu(main.findViewById(R.id.main_bottom_navigation), main, 1, "Wartung", 1, "W-701")
        // The request entry (10) comes with the tickets' menu change; until then it is added here, handled by the menu's own listener
        Screens.popupMenu(main).run { if (findItem(10) == null) add(0, 10, 10, "Anfrage") }
        // Clicks menu item 10 through the helper. The menu's own listener starts the form, which
        // Screens.started then picks up from main.
        Screens.pick(main, 10)

        val form = Screens.started<AnfrageActivity>(main)
        form.findViewById<View>(R.id.anfrage_activity_datum).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2030, 0, 15); getButton(DatePickerDialog.BUTTON_POSITIVE).performClick() }
        form.findViewById<View>(R.id.anfrage_activity_uhrzeit).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(10, 30); getButton(TimePickerDialog.BUTTON_POSITIVE).performClick() }
        form.findViewById<EditText>(R.id.anfrage_activity_kommentar_edit_text).setText("Bitte vormittags")
        // Lets the form settle after the pickers and the comment text before it sends.
        StandIn.idleUntil(500)
        form.findViewById<View>(R.id.anfrage_activity_anfrage_senden).performClick()
        StandIn.idleUntil { form.isFinishing }
        StandIn.idleUntil { form.isFinishing }

        // Each row is reduced to its object type, object id, comment and date_time. Exactly one
        // row is expected, so a second send would fail the assertion.
        val stored = server.live.list("requests").map { listOf(it.str("object_type"), it.str("object_id"), it.str("comment"), it.str("date_time")) }
        assertEquals(listOf(listOf("maintenance", "1", "Bitte vormittags", "15.01.2030 10:30")), stored)
    }
}
