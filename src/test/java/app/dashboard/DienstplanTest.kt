/*
 * Exercises DienstplanActivity and DienstplanAbwesenheitActivity from the dashboard tile, checking
 * the rendered shift plan and the server's live "absences" rows. openPlan builds MainActivity and
 * gives a test a hook before the tile tap. It then builds the plan from the recorded intent and
 * selects a ViewPager2 page; the tests use page 0 for the shift plan and page 1 for absences.
 * Forms are built from the intent the plan recorded, with dates and times set through the shadowed
 * picker dialogs. save waits for the form to finish. setUp resets the form's class-level mode and
 * selected absence.
 */
package app.dashboard

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.StandIn
import app.config.AppConfig
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.DienstplanAbwesenheitActivity
import com.telvilor.sitemanTicketSystem.DienstplanActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

// The duty plan from its dashboard tile: the shift plan's rows, an absence created, edited and deleted
@RunWith(RobolectricTestRunner::class)
class DienstplanTest {

    private lateinit var server: BackendServer
    /**
     * Set by openPlan and read by entry and openForm, so both only work after openPlan has run.
     */
    private lateinit var plan: DienstplanActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        DienstplanAbwesenheitActivity.mode = "New"
        DienstplanAbwesenheitActivity.selectedAbsence = null
    }

    @After
    fun tearDown() = StandIn.stop(server)

    private fun openPlan(page: Int, beforeTap: () -> Unit = {}) {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.idleUntil { main.findViewById<View>(R.id.dashboard_holder).visibility == View.VISIBLE }
        // Runs once the dashboard has loaded but before the tile tap, so a setting changed here
        // affects the plan's requests and not the dashboard's.
        beforeTap()
        Screens.rows(main.findViewById(R.id.dashboard_funktionen_recycler_view))
            .first { it.findViewById<MaterialTextView>(R.id.dashboard_item_titel).text == main.getString(R.string.dienstplan_titel) }
            .performClick()
        plan = Robolectric.buildActivity(DienstplanActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        plan.findViewById<ViewPager2>(R.id.fragment_root_view_pager).currentItem = page
        // A fixed idle rather than a condition, since a page may end with either rows or an error
        // text.
        StandIn.idleUntil(1_000)
    }

    // The row of one entry (a card in its day's list) showing [time]
    private fun entry(list: Int, time: String): View =
        Screens.rows(plan.findViewById<RecyclerView>(list)).flatMap { Screens.rows(it.findViewById(R.id.abwesenheit_item_child_recycler_view)) }
            .first { Screens.texts(it).contains(time) }

    private fun openForm(click: () -> Unit): DienstplanAbwesenheitActivity {
        click()
        return Robolectric.buildActivity(DienstplanAbwesenheitActivity::class.java, shadowOf(plan).nextStartedActivity).setup().get()
    }

    private fun pickTime(form: DienstplanAbwesenheitActivity, button: Int, hour: Int, minute: Int) {
        form.findViewById<View>(button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        // updateTime sets the picker's values; the positive button then hands them to the form's
        // listener.
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A short idle lets the form show the picked time before the next step.
        StandIn.idleUntil(200)
    }

    private fun save(form: DienstplanAbwesenheitActivity) {
        form.findViewById<View>(R.id.dienstplan_abwesenheit_speichern_button).performClick()
        StandIn.idleUntil { form.isFinishing }
    }

    @Test
    fun theShiftPlanShowsEachDayWithItsShifts() {
        openPlan(0)
        val days = Screens.rows(plan.findViewById(R.id.schichtplan_recycler_view))
        // The expected count comes from the server rows for that date, so the header is checked
        // against the data; three rows would give "05.01.2030 (Einträge: 3)".
        val count = server.live.list("shift_plan") { it.str("date") == "05.01.2030" }.size
        assertEquals("05.01.2030 (Einträge: $count)", days[0].findViewById<MaterialTextView>(R.id.abwesenheit_item_date).text.toString())
        val early = entry(R.id.schichtplan_recycler_view, "06:00 – 14:00 Uhr")
        val letter = early.findViewById<MaterialTextView>(R.id.item_abwesenheit_service_short)
        assertEquals("F", letter.text.toString())
        // Positive measured heights show the color bar and the letter were laid out rather than
        // collapsed to nothing.
        assertTrue(early.findViewById<View>(R.id.item_abwesenheit_service_color).measuredHeight > 0)
        assertTrue(letter.measuredHeight > 0)
    }

    @Test
    fun withoutAConnectionEachPageSaysItCouldNotLoad() {
        // the backend setting points at a server of this machine that no longer answers
        openPlan(0) { System.setProperty(AppConfig.BACKEND_PROPERTY, BackendServer.start().also { it.stop() }.url) }
        // A hidden view reads as "", so an error text that never appears cannot match the expected
        // message.
        fun shown(id: Int) = plan.findViewById<MaterialTextView>(id).let { if (it.isShown) it.text.toString() else "" }
        val shiftPlan = shown(R.id.schichtplan_empty)
        // Page 0's text is read first, then the pager moves to the absence page and idles for its
        // load.
        plan.findViewById<ViewPager2>(R.id.fragment_root_view_pager).currentItem = 1
        StandIn.idleUntil(1_000)
        assertEquals(listOf(R.string.schichtplan_fehler, R.string.error_abwesenheit).map { plan.getString(it) }, listOf(shiftPlan, shown(R.id.abwesenheit_index_empty)))
    }

    @Test
    fun aNewAbsenceIsStoredWithItsDateAndTimes() {
        openPlan(1)
        val form = openForm { plan.findViewById<View>(R.id.abwesenheit_fab).performClick() }
        form.findViewById<EditText>(R.id.dienstplan_abwesenheit_titel).setText("Arzttermin")
        form.findViewById<View>(R.id.dienstplan_abwesenheit_datum).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 1, 10) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil(200)
        pickTime(form, R.id.dienstplan_abwesenheit_beginn, 7, 30)
        pickTime(form, R.id.dienstplan_abwesenheit_ende, 12, 0)
        save(form)
        // When no row was stored, the failure lists each api_calls entry's name and code to show
        // which request went wrong.
        val stored = server.live.find("absences", "title", "Arzttermin") ?: throw AssertionError(server.live.list("api_calls").map { it.str("name") + it.str("code") }.toString())
        // DatePickerDialog months count from zero, so updateDate(2030, 1, 10) is 10 February and
        // is stored as "10.02.2030"; the times come back zero-padded as 07:30 and 12:00.
        assertEquals(listOf("10.02.2030", "07:30", "12:00", "Max Muster"), listOf("date", "start_time", "end_time", "name").map { stored.str(it) })
    }

    @Test
    fun anOwnAbsenceIsEditedAndDeleted() {
        openPlan(1)
        // The entry at 16:00 – 22:00 is expected to be the absence with id 2.
        var form = openForm { entry(R.id.abwesenheit_index_recycler_view, "16:00 – 22:00 Uhr").performClick() }
        form.findViewById<EditText>(R.id.dienstplan_abwesenheit_titel).setText("Rufbereitschaft")
        pickTime(form, R.id.dienstplan_abwesenheit_ende, 23, 0)
        save(form)
        // Only the end time was picked, so the start stays 16:00 while the end becomes 23:00.
        assertEquals(listOf("Rufbereitschaft", "16:00", "23:00"), listOf("title", "start_time", "end_time").map { server.live.find("absences", "id", 2)!!.str(it) })

        // Lets the list reload after the save before the next entry is looked up.
        StandIn.idleUntil(1_000)
        form = openForm { entry(R.id.abwesenheit_index_recycler_view, "09:00 – 12:00 Uhr").performClick() }
        form.findViewById<View>(R.id.dienstplan_abwesenheit_loeschen_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil { form.isFinishing }
        // The 09:00 – 12:00 entry is expected to be id 3, which must be gone after the confirmed
        // delete.
        assertNull(server.live.find("absences", "id", 3))
    }

    @Test
    fun theFormSendsNothingIncompleteAndKeepsOthersEntries() {
        openPlan(1)
        var form = openForm { plan.findViewById<View>(R.id.abwesenheit_fab).performClick() }
        form.findViewById<EditText>(R.id.dienstplan_abwesenheit_titel).setText("Urlaub")
        pickTime(form, R.id.dienstplan_abwesenheit_beginn, 8, 0)
        // Only a title and a start time are set, with no date or end time, so saving must refuse.
        form.findViewById<View>(R.id.dienstplan_abwesenheit_speichern_button).performClick()
        assertTrue(Screens.said(form.findViewById(R.id.coordinatorLayout)).contains(form.getString(R.string.abwesenheit_angaben_fehlen)))
        // The table still holds 3 rows, which shows nothing was sent.
        assertEquals(3, server.live.list("absences").size)

        // A colleague's entry: the service refuses the change, the form stays open with its word
        form = openForm { entry(R.id.abwesenheit_index_recycler_view, "08:00 – 16:00 Uhr").performClick() }
        form.findViewById<EditText>(R.id.dienstplan_abwesenheit_titel).setText("Sonderurlaub")
        form.findViewById<View>(R.id.dienstplan_abwesenheit_speichern_button).performClick()
        // Waits until the update_absence call is logged, so the refusal has come back before the
        // snackbar is read.
        StandIn.idleUntil { server.live.list("api_calls") { it.str("name") == "update_absence" }.isNotEmpty() }
        assertTrue(Screens.said(form.findViewById(R.id.coordinatorLayout)).contains("Fremde Abwesenheit"))
        assertTrue(!form.isFinishing)
        // Row 1 keeps its title rather than the typed "Sonderurlaub".
        assertEquals("Urlaub", server.live.find("absences", "id", 1)!!.str("title"))
    }
}
