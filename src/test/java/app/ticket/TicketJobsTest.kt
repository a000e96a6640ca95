/*
 * Drives the tickets tab of MainActivity under Robolectric on a 360x640 dp screen, against a
 * BackendServer started through StandIn. The tests edit the server's live JSON records before
 * opening a screen and read them back afterwards to check what the app sent. Small helpers open
 * the tab and find a list row by the title it shows. Others press the step button once it reads a
 * given label and wait for the next step's title, or collect the last snackbar or toast as the
 * warning shown. toRepairStep chains these through steps 1 to 4, while other tests set progress
 * flags directly so the screen opens at a later step. Lists are measured and laid out by hand
 * before their rows are read.
 */
package app.ticket

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AnfrageActivity
import com.telvilor.sitemanTicketSystem.DokumentActivity
import com.telvilor.sitemanTicketSystem.FotoActivity
import com.telvilor.sitemanTicketSystem.KarteActivity
import com.telvilor.sitemanTicketSystem.KeinFehlerActivity
import com.telvilor.sitemanTicketSystem.KommentarActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.int
import stubs.backend.str

// The ticket jobs from MainActivity's tickets tab at the app's normal width, against the stand-in
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class TicketJobsTest {

    private lateinit var server: BackendServer
    private lateinit var activity: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // MainActivity, TicketFragment and TicketStepsFragment keep state in members reached
        // through their class names, so each test clears it; otherwise a current ticket or bound
        // views from an earlier test could carry over.
        server = StandIn.start()
        MainActivity.refresh()
        TicketFragment.setViewsBoundFlag(false)
        TicketStepsFragment.refresh()
        TicketStepsFragment.currentTicket = null
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * The server's live record of ticket id; tests edit this object in place to seed the data the
     * app will load, and the !! fails the test at once if the ticket does not exist.
     */
    private fun ticket(id: Int) = server.live.find("tickets", "ticket_id", id)!!

    private fun list() = activity.findViewById<RecyclerView>(R.id.ticket_recycler_view)

    private fun openTicketsTab() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_tickets
        // Tickets arrive asynchronously from the server, so the tab counts as open only once the
        // adapter holds rows.
        StandIn.idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * True if this view, or any view below it, is a TextView whose text contains text; rows and
     * dialog entries are recognised by what they show this way.
     */
    private fun View.shows(text: String): Boolean =
        this is TextView && this.text.toString().contains(text) || this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }

    /** The list's row of ticket [id], found by the title the row shows. */
    private fun row(id: Int): View {
        // The list is measured at 720 px wide and up to 8000 px tall and laid out so the
        // RecyclerView creates its rows; first throws if no created row shows the title, for
        // example when the ticket is filtered out.
        val title = ticket(id).str("title")!!
        val list = list()
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.shows(title) }
    }

    /**
     * Depth-first, so the fields come back in layout order; the access description test relies on
     * this to pair seven fields with seven texts.
     */
    private fun editTexts(v: View): List<EditText> =
        if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) } else listOf()

    private fun button() = activity.findViewById<MaterialTextView>(R.id.ticket_steps_navigation_button)

    private fun title() = activity.findViewById<MaterialTextView>(R.id.ticket_steps_title)?.text?.toString()

    /**
     * Expected title of a step from the string resource, e.g. step(2, "Material") for the material
     * step.
     */
    private fun step(number: Int, key: String) = activity.getString(R.string.ticket_steps_schritt, number, key)

    /** The last warning shown, as snackbar or toast. */
    private fun message(): String? = snackbars(activity.window.decorView).lastOrNull() ?: ShadowToast.getTextOfLatestToast()

    /**
     * Searches the whole window tree for the snackbar text view; message() takes the last one
     * found and falls back to the latest toast only when no snackbar is present.
     */
    private fun snackbars(v: View): List<String> = if (v.id == com.google.android.material.R.id.snackbar_text) listOf((v as TextView).text.toString())
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { snackbars(g.getChildAt(it)) } } ?: listOf()

    /** Presses the step button once it reads [label], then waits for step [next]. */
    private fun press(label: Int, next: Int, key: String) {
        StandIn.idleUntil { button()?.text == activity.getString(label) }
        assertEquals(activity.getString(label), button().text.toString())
        button().performClick()
        StandIn.idleUntil { title() == step(next, key) }
        // message() is passed as the failure text, so a step that did not change reports the
        // warning the app showed instead.
        assertEquals(message(), step(next, key), title())
    }

    /**
     * Looks only at dialogs still showing and takes the last match, so an earlier dismissed dialog
     * with the same button id is ignored.
     */
    private fun dialogButton(id: Int): View? =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<View>(id) }.lastOrNull()

    private fun tap(id: Int) {
        // Clicking a view that is not yet shown would have no effect on the flow, so the tap waits
        // for it and then idles once more so the click's requests and visibility changes can
        // settle.
        StandIn.idleUntil { activity.findViewById<View>(id)?.isShown == true }
        activity.findViewById<View>(id).performClick()
        StandIn.idleUntil(300)
    }

    /** Steps 1 to 4 as far as the fault clearing or activity step. */
    private fun toRepairStep(id: Int, partsOrMaterial: () -> Unit, label: Int, key: String) {
        openTicketsTab()
        row(id).performClick()
        // key picks the branch: "Tätigkeit" means the material path with step 2 titled "Material",
        // any other key the spare parts path with "Ersatzteile"; the send label at step 2 follows
        // the same choice.
        press(R.string.ticket_steps_text_ticket_annehmen, 2, if (key == "Tätigkeit") "Material" else "Ersatzteile")
        partsOrMaterial()
        press(if (key == "Tätigkeit") R.string.ticket_steps_text_auswahl_material_senden else R.string.ticket_steps_text_auswahl_ersatzteile_senden, 3, "Standortdetails")
        StandIn.idleUntil { activity.findViewById<View>(R.id.ticket_site_details_holder)?.isShown == true }
        // On step 3 the button must read the start of the drive; pressing it opens a choice dialog
        // whose negative button the test presses before expecting step 4.
        assertEquals(activity.getString(R.string.ticket_steps_text_start_anfahrt), button().text.toString())
        button().performClick()
        StandIn.idleUntil { dialogButton(R.id.dialog_custom_choose_button_negative) != null }
        dialogButton(R.id.dialog_custom_choose_button_negative)!!.performClick()
        StandIn.idleUntil { title() == step(4, "Anmelden") }
        // Signing in on site and answering access with yes clear step 4; label is the button text
        // expected then, and key the title of step 5.
        tap(R.id.ticket_anmelden_vor_ort_button)
        tap(R.id.ticket_anmelden_zugang_radio_ja)
        press(label, 5, key)
    }

    @Test
    fun nonInmTicketOfPriorityTwoGoesThroughAllSixStepsToClosedAndLeavesTheList() {
        // Owner 2 and a fixed date are written before the screen loads, so the activity step
        // offers the fixed-date choice used below.
        ticket(1).apply { addProperty("ticket_owner", 2); addProperty("fixed_date", "2026-12-20") }
        toRepairStep(1, { tap(R.id.ticket_material_vollstaendig_radio_ja) }, R.string.ticket_steps_text_auswahl_taetigkeit_ausfuehren, "Tätigkeit")
        // A fixed date that is still needed holds the step; none needed lets it go on
        StandIn.idleUntil { activity.findViewById<View>(R.id.ticket_taetigkeit_fixtermin_button)?.isShown == true }
        // Choosing that a fixed date is still required and then pressing on must warn and keep the
        // question group hidden.
        chooseFixtermin("Fixtermin erforderlich")
        warns(activity.getString(R.string.ticket_steps_warnung_fixtermin_angabe))
        assertFalse(activity.findViewById<View>(R.id.ticket_taetigkeit_moeglich_radio_group).isShown)
        // Sending that no fixed date is required unhides the question group that the next two taps
        // answer.
        chooseFixtermin("Kein Fixtermin erforderlich")
        tap(R.id.ticket_taetigkeit_moeglich_radio_ja)
        tap(R.id.ticket_taetigkeit_auftrag_radio_ja)
        // Both "yes": the remark, not the reason why the order is not done
        assertEquals(listOf(true, false), listOf(R.id.ticket_taetigkeit_anmerkung_edit_text, R.id.ticket_taetigkeit_not_resolved_edit_text).map { activity.findViewById<View>(it).isShown })
        activity.findViewById<EditText>(R.id.ticket_taetigkeit_anmerkung_edit_text).setText("Baugruppe getauscht")
        // Techniker vor Ort: Ja, DNOC angerufen: Nein, NAVIEW erledigt: Ja
        listOf(R.id.ticket_taetigkeit_techniker_on_site_spinner to 1, R.id.ticket_taetigkeit_dnoc_call_spinner to 2, R.id.ticket_taetigkeit_naview_done_spinner to 1)
            .forEach { (id, choice) -> activity.findViewById<Spinner>(id).setSelection(choice) }
        // The spinners are given their positions before the press, so the activity step is sent
        // with them.
        press(R.string.ticket_steps_text_auswahl_auftrag_erledigt, 6, "Abschluss")
        // The closing questions are answered yes and no and sent with their own button; the main
        // button afterwards closes the ticket.
        tap(R.id.ticket_abschluss_frage_1_ja)
        tap(R.id.ticket_abschluss_frage_2_nein)
        tap(R.id.ticket_abschluss_nokia_fragen_button)
        button().performClick()
        // Polls the server's record rather than the screen: closed becomes 1 once the close
        // request has been handled.
        StandIn.idleUntil { ticket(1).int("closed") == 1 }

        val t = ticket(1)
        // Mapping the names to 1s lets a single assertEquals report every progress flag of the
        // material path at once.
        val stored = listOf("ticket_accepted", "set_material_complete", "material_complete", "drive_started", "on_site", "access_possible", "solving_started", "ticket_solved")
        assertEquals(stored.map { 1 }, stored.map { t.int(it) })
        assertEquals(listOf("true", "false"), listOf(t.get("answer_1").asString, t.get("answer_2").asString))
        // The closed ticket must store status 9 and drop out of the list once it is visible again.
        assertEquals(9, t.int("status"))
        StandIn.idleUntil { list()?.isShown == true && !list().shows(t.str("title")!!) }
        assertEquals(false, list().shows(t.str("title")!!))
    }

    @Test
    fun theDetailsStepShowsTheSectionsTheTicketHasDataForAndHidesTheOthersWithTheirViews() {
        // Only network element data is added; the assertion below expects that section and the
        // history card shown, and customer details and admin contact info hidden.
        ticket(1).add("ne_data", JsonObject().apply { addProperty("identifier", "NE-101") })
        openTicketsTab()
        row(1).performClick()
        StandIn.idleUntil { activity.findViewById<View>(R.id.ticket_details_holder)?.isShown == true }
        val shown = listOf(R.id.netzelementdaten_recycler_view, R.id.api_history_karte, R.id.kunde_details_recycler_view, R.id.kontakt_details_adm_info_text_toggle)
            .map { activity.findViewById<View>(it).isShown }
        assertEquals(listOf(true, true, false, false), shown)
    }

    /**
     * Picks the spinner entry whose adapter item equals label, sends it with the fixed-date button
     * and waits for the success toast, so the next step starts only after the choice was
     * confirmed.
     */
    private fun chooseFixtermin(label: String) {
        val spinner = activity.findViewById<Spinner>(R.id.ticket_taetigkeit_fixtermin_spinner)
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == label })
        tap(R.id.ticket_taetigkeit_fixtermin_button)
        StandIn.idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ticket_entstoerung_fixtermin_senden_erfolg) }
    }

    @Test
    fun workaroundTicketReopensAtTheClosureAndCloses() {
        // Type INM, severity 1 and owner 2 take the ticket down the spare parts and fault clearing
        // path.
        ticket(1).apply { addProperty("ticket_type", "INM"); addProperty("severity_level", 1); addProperty("ticket_owner", 2) }
        toRepairStep(1, { tap(R.id.ticket_ersatzteile_noetig_radio_nein) }, R.string.ticket_steps_text_auswahl_entstoerung_durchfuehren, "Entstörung")
        // Fault not fixed but bypassed: both the workaround and the planned solution are filled,
        // which lets step 5 be sent.
        tap(R.id.ticket_stoerung_behoben_radio_nein)
        tap(R.id.ticket_stoerung_workaround_radio_ja)
        activity.findViewById<EditText>(R.id.ticket_stoerung_workaround_edit_text).setText("Umgeschaltet auf Ersatzstrecke")
        activity.findViewById<EditText>(R.id.ticket_stoerung_workaround_loesung_edit_text).setText("Baugruppe wird bestellt")
        press(R.string.ticket_steps_text_auswahl_entstoerung_durchgefuehrt, 6, "Abschluss")
        // Leaving and reopening the ticket from the list must bring back step 6 rather than step
        // 1.
        activity.findViewById<View>(R.id.ticket_steps_back_arrow).performClick()
        StandIn.idleUntil(300)
        row(1).performClick()
        StandIn.idleUntil { title() == step(6, "Abschluss") }
        assertEquals(step(6, "Abschluss"), title())
        button().performClick()
        StandIn.idleUntil { ticket(1).int("closed") == 1 }
        // Both the workaround flag and status 9 must be stored after closing.
        assertEquals(listOf(1, 9), listOf(ticket(1).int("ticket_workaround"), ticket(1).int("status")))
    }

    @Test
    fun inmTicketOfPriorityOneGoesThroughAllSixStepsToClosed() {
        ticket(1).apply { addProperty("ticket_type", "INM"); addProperty("severity_level", 1); addProperty("ticket_owner", 2) }
        toRepairStep(1, { tap(R.id.ticket_ersatzteile_noetig_radio_nein) }, R.string.ticket_steps_text_auswahl_entstoerung_durchfuehren, "Entstörung")
        // The fault is fixed this time, so only the solution text is filled.
        tap(R.id.ticket_stoerung_behoben_radio_ja)
        activity.findViewById<EditText>(R.id.ticket_stoerung_loesung_edit_text).setText("Netzteil getauscht")
        press(R.string.ticket_steps_text_auswahl_entstoerung_durchgefuehrt, 6, "Abschluss")
        // Priority one: no closing questions are asked
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ticket_abschluss_nokia_fragen_holder).visibility)
        button().performClick()
        StandIn.idleUntil { ticket(1).int("closed") == 1 }

        val t = ticket(1)
        // Flags of the spare parts path; needed_spare_parts must be 0 after answering that no
        // parts are needed.
        val stored = listOf("ticket_accepted", "set_needed_spare_parts", "drive_started", "on_site", "access_possible", "solving_started", "ticket_solved")
        assertEquals(stored.map { 1 }, stored.map { t.int(it) })
        assertEquals(0, t.int("needed_spare_parts"))
        assertEquals(9, t.int("status"))
    }

    /**
     * Lays out the list and maps each created row to the first of tickets 1 to 6 whose title it
     * shows; a row showing none of them makes first throw.
     */
    private fun rowTitles(): List<String> {
        val list = list()
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        return (1..6).map { ticket(it).str("title")!! }.let { titles ->
            (0 until list.childCount).map { r -> titles.first { list.getChildAt(r).shows(it) } }
        }
    }

    /**
     * The latest dialog must be an AlertDialog; any other kind fails the cast.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Chooses [label] in the sort dialog, offered as list items or as rows with their own click. */
    private fun chooseInDialog(label: String) {
        StandIn.idleUntil(300)
        val listView = alert().listView
        // An item list is clicked through performItemClick at the position whose item reads label;
        // otherwise the last clickable view showing label is clicked, which in pre-order is the
        // innermost one.
        if (listView?.adapter != null) {
            val position = (0 until listView.adapter.count).first { listView.adapter.getItem(it).toString() == label }
            listView.performItemClick(listView.getChildAt(position), position, listView.adapter.getItemId(position))
        } else clickables(alert().window!!.decorView).last { it.shows(label) }.performClick()
    }

    /**
     * Pre-order list of views with a click listener, so a parent always comes before the children
     * it contains.
     */
    private fun clickables(v: View): List<View> = (if (v.hasOnClickListeners()) listOf(v) else listOf<View>()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { clickables(g.getChildAt(it)) } } ?: listOf())

    /**
     * Takes the first ScrollView in the dialog and, among the direct children of its content, the
     * CheckBox whose text equals label; the assertion also requires the positive button to have a
     * laid-out height, so both can be reached.
     */
    private fun checkInDialog(label: String) {
        StandIn.idleUntil(300)
        val box = find(alert().window!!.decorView, android.widget.ScrollView::class.java)!!.let { scroll ->
            val boxes = scroll.getChildAt(0) as ViewGroup
            (0 until boxes.childCount).map { boxes.getChildAt(it) }.filterIsInstance<CheckBox>().first { it.text.toString() == label }
        }
        assertTrue(box.isShown && alert().getButton(DialogInterface.BUTTON_POSITIVE).height > 0)
        box.performClick()
    }

    @Test
    fun listSortsAndFiltersByStatusAndEta() {
        openTicketsTab()
        val title = { id: Int -> ticket(id).str("title")!! }
        // Before sorting only tickets 1, 2 and 3 are listed, in that order.
        assertEquals(listOf(title(1), title(2), title(3)), rowTitles())

        activity.findViewById<View>(R.id.ticket_sortieren).performClick()
        chooseInDialog(activity.getString(R.string.sortieren_nach_ticketart))
        StandIn.idleUntil(300)
        // Sorting by ticket kind moves ticket 1 behind tickets 2 and 3.
        assertEquals(listOf(title(2), title(3), title(1)), rowTitles())

        activity.findViewById<View>(R.id.ticket_filter).performClick()
        // Filtering by the accepted status leaves only ticket 3.
        checkInDialog(activity.getString(R.string.ticket_adapter_status_akzeptiert))
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil(300)
        assertEquals(listOf(title(3)), rowTitles())

        // The filter dialog is opened again, the same checkbox clicked once more and 3 typed into
        // the dialog's last EditText; only ticket 2 remains, and the count text shows one ticket
        // with the ETA label for 3.
        activity.findViewById<View>(R.id.ticket_filter).performClick()
        checkInDialog(activity.getString(R.string.ticket_adapter_status_akzeptiert))
        editTexts(alert().window!!.decorView).last().setText("3")
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil { rowTitles() == listOf(title(2)) }
        assertEquals(listOf(title(2)), rowTitles())
        assertEquals(activity.getString(R.string.meine_tickets_count_eta, 1, activity.getString(R.string.helpers_eta_filter, 3)),
            activity.findViewById<TextView>(R.id.ticket_count).text.toString())
    }

    @Test
    fun mapShowsAMarkerPerOpenTicket() {
        openTicketsTab()
        // Robolectric records started activities instead of launching them, so the test checks the
        // intent and builds KarteActivity from it.
        activity.findViewById<View>(R.id.ticket_overflow_icon).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(KarteActivity::class.java.name, intent.component?.className)
        val karte = Robolectric.buildActivity(KarteActivity::class.java, intent).setup().get()
        karte.findViewById<View>(R.id.karte_tickets_anzeigen).performClick()
        val map = karte.findViewById<MapView>(R.id.karte_map_view)
        // Only markers whose title starts with "T-" are counted, sorted, so other overlays and
        // marker order do not matter; one marker per open ticket gives three.
        val numbers = { map.overlays.filterIsInstance<Marker>().map { it.title }.filter { it.startsWith("T-") }.sorted() }
        StandIn.idleUntil { numbers().isNotEmpty() }
        assertEquals(listOf("T-1001", "T-1002", "T-1003"), numbers())
    }

    @Test
    fun reopeningATicketRestoresItsStep() {
        // Status 4 with the flags up to solving_started must open this ticket at step 5.
        ticket(1).apply {
            addProperty("ticket_type", "INM"); addProperty("status", 4)
            listOf("ticket_accepted", "set_needed_spare_parts", "drive_started", "on_site", "solving_started").forEach { addProperty(it, 1) }
        }
        openTicketsTab()
        // The first resolution spinner is filled with the step's data, so a count above 0 shows
        // the step was loaded and not only titled.
        val titles = { (activity.findViewById<Spinner>(R.id.ticket_stoerung_dropdown_resolved_spinner_1)?.adapter?.count ?: 0) }
        // A second opening must restore the same step and its data, not only the first.
        repeat(2) { time ->
            row(1).performClick()
            StandIn.idleUntil { title() == step(5, "Entstörung") && titles() > 0 }
            assertEquals("opening ${time + 1}", step(5, "Entstörung"), title())
            assertEquals(activity.getString(R.string.ticket_steps_text_auswahl_entstoerung_durchgefuehrt), button().text.toString())
            assertTrue(titles() > 0)
            activity.findViewById<View>(R.id.ticket_steps_back_arrow).performClick()
            StandIn.idleUntil(300)
        }
    }

    /** Opens ticket [id]'s steps and chooses [entry] in the steps screen's overflow menu. */
    private fun chooseInStepsMenu(id: Int, entry: Int) {
        openTicketsTab()
        row(id).performClick()
        StandIn.idleUntil { button()?.text == activity.getString(R.string.ticket_steps_text_ticket_annehmen) }
        activity.findViewById<View>(R.id.ticket_steps_overflow_icon).performClick()
        StandIn.idleUntil(300)
        // The overflow menu is a popup in a window of its own, outside the activity's view tree,
        // so the test reads WindowManagerGlobal's private mViews list by reflection and takes the
        // last window holding a ListView.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        val menu = windows.filterIsInstance<View>().mapNotNull { find(it, ListView::class.java) }.last()
        val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == activity.getString(entry) }
        // performItemClick is given no view, only the position found by the entry's text and the
        // adapter's id for it.
        menu.performItemClick(null, position, menu.adapter.getItemId(position))
    }

    /**
     * Depth-first search returning the first view of type, or null if there is none.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? =
        if (type.isInstance(v)) type.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    @Test
    fun keinFehlerIsSentFromTheStepsMenu() {
        // The screen is built from the recorded intent; the comment sent must be the only one on
        // object "1" with the title "Kein Fehler" and carry the text typed.
        chooseInStepsMenu(1, R.string.kein_fehler)
        val screen = Robolectric.buildActivity(KeinFehlerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.kein_fehler_edit_text).setText("Alles in Ordnung")
        screen.findViewById<View>(R.id.kein_fehler_button).performClick()
        StandIn.idleUntil { server.live.list("comments") { it.str("object_id") == "1" && it.str("title") == "Kein Fehler" }.isNotEmpty() }
        assertEquals("Alles in Ordnung", server.live.list("comments") { it.str("object_id") == "1" && it.str("title") == "Kein Fehler" }.single().str("comment"))
    }

    @Test
    fun aStepsMenuEntryThatOpensNoScreenKeepsTheTicketOfTheStepButton() {
        // This entry starts no screen; afterwards the step button must still act on ticket 1 and
        // store ticket_accepted for it.
        chooseInStepsMenu(1, R.string.neu_laden_vodafone)
        StandIn.idleUntil(300)
        press(R.string.ticket_steps_text_ticket_annehmen, 2, "Material")
        assertEquals(1, ticket(1).int("ticket_accepted"))
    }

    @Test
    fun requestEntryOfTheStepsMenuOpensTheRequestScreen() {
        chooseInStepsMenu(1, R.string.ticket_details_anfrage_ticket)
        assertEquals(AnfrageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The menu entry must leave id 1 and type "Ticket" in AnfrageActivity's members reached
        // through its class name.
        assertEquals(1 to "Ticket", AnfrageActivity.selectedId to AnfrageActivity.requestType)
    }

    @Test
    fun quickAccessSheetEntriesOpenTheirScreens() {
        openTicketsTab()
        // The quick access sheet is opened again by a long press for each entry, and each entry
        // must be shown with a height before it is clicked.
        val opened = listOf(R.id.dialog_schnellzugriff_dokumente, R.id.dialog_schnellzugriff_fotos, R.id.dialog_schnellzugriff_kommentare).map { entry ->
            row(1).performLongClick()
            StandIn.idleUntil(300)
            val card = ShadowDialog.getLatestDialog().findViewById<View>(entry)
            assertTrue(card.isShown && card.height > 0)
            card.performClick()
            shadowOf(activity).nextStartedActivity.component?.className
        }
        assertEquals(listOf(DokumentActivity::class.java.name, FotoActivity::class.java.name, KommentarActivity::class.java.name), opened)
    }

    // Rules of the steps

    /** Sets the stand-in's progress flags of ticket [id] and its status. */
    private fun progress(id: Int, status: Int, vararg flags: String) {
        // Writes straight into the server's record before the screen opens, so a test can start at
        // a later step; the flags given are set to 1 and all others are left unchanged.
        ticket(id).addProperty("status", status)
        flags.forEach { ticket(id).addProperty(it, 1) }
    }

    /**
     * Card of the step navigation row at adapter position index, zero-based, so index 3 is step 4;
     * the !! fails if no view holder exists for it.
     */
    private fun stepRow(index: Int) = activity.findViewById<RecyclerView>(R.id.ticket_steps_navigation_recycler_view)
        .findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.item_ticket_steps_navigation_karte)

    /** Presses the step button and expects warning [text]. */
    private fun warns(text: String) {
        // Waits for all snackbars to disappear first, so the message read after the click is the
        // new warning and not one left over.
        StandIn.idleUntil { snackbars(activity.window.decorView).isEmpty() }
        button().performClick()
        StandIn.idleUntil { message() == text }
        assertEquals(text, message())
    }

    /** The access description shown on ticket [id]'s site step (step 3), its section opened. */
    private fun accessDescription(id: Int): View {
        openTicketsTab()
        row(id).performClick()
        val list = { activity.findViewById<RecyclerView>(R.id.ticket_site_details_zufahrtsbeschreibungen_recycler_view) }
        // Waits for step 3 and for the access descriptions to be loaded; the header toggle then
        // opens their section, and the list is laid out so its first row exists.
        StandIn.idleUntil { title() == step(3, "Standortdetails") && (list()?.adapter?.itemCount ?: 0) > 0 }
        activity.findViewById<View>(R.id.ticket_site_details_header_toggle_button_3).performClick()
        list().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list().layout(0, 0, 720, list().measuredHeight)
        return list().getChildAt(0)
    }

    @Test
    fun anEditableAccessDescriptionIsSavedIntoItsFieldsAndOneThatIsNotStaysLocked() {
        // Accepted and material set, ticket 1 opens at step 3.
        progress(1, 2, "ticket_accepted", "set_material_complete")
        var entry = accessDescription(1)
        val edit = entry.findViewById<TextView>(R.id.zugangsbeschreibung_edit_button)
        // All fields start disabled; the edit button enables them, and a second press saves them
        // and locks them again.
        assertTrue(editTexts(entry).none { it.isEnabled })
        edit.performClick()
        assertTrue(editTexts(entry).all { it.isEnabled })
        // Fields 1 to 7: directions, notes, key safe, access, access road, contact, internal comment
        val texts = listOf("Anfahrt neu", "Hinweis neu", "Safe neu", "Zugang neu", "Zufahrt neu", "Kontakt neu", "Intern neu")
        editTexts(entry).zip(texts).forEach { (field, text) -> field.setText(text) }
        edit.performClick()
        // The button label returning to the edit text marks the end of saving.
        StandIn.idleUntil { edit.text == activity.getString(R.string.dienstplan_abwesenheit_bearbeiten) }
        assertTrue(editTexts(entry).none { it.isEnabled })
        // Read back from the first access description of site 201, in the order of the seven edit
        // fields.
        val stored = server.live.find("sites", "site_id", "201")!!.getAsJsonArray("access_description")[0].asJsonObject
        assertEquals(texts, listOf("directions", "notes", "key_safe", "access", "access_road", "contact", "intern_comment").map { stored.str(it) })

        activity.findViewById<View>(R.id.ticket_steps_back_arrow).performClick()
        StandIn.idleUntil(300)
        // Reopening the ticket must show the saved texts in the same fields.
        entry = accessDescription(1)
        assertEquals(texts, editTexts(entry).map { it.text.toString() })

        activity.findViewById<View>(R.id.ticket_steps_back_arrow).performClick()
        // Ticket 2 gets drive_started cleared and the parts flag set so it also opens at step 3,
        // and every text of its site's access description is emptied.
        ticket(2).addProperty("drive_started", 0)
        progress(2, 2, "set_needed_spare_parts")
        // A read-only entry with no text at all says so
        val locked = server.live.find("sites", "site_id", "202")!!.getAsJsonArray("access_description")[0].asJsonObject
        listOf("directions", "notes", "key_safe", "access", "access_road", "contact", "intern_comment").forEach { locked.addProperty(it, "") }
        entry = accessDescription(2)
        // That entry offers no edit button, keeps every field disabled and shows the empty notice.
        assertEquals(View.GONE, entry.findViewById<View>(R.id.zugangsbeschreibung_edit_button).visibility)
        assertTrue(editTexts(entry).none { it.isEnabled })
        assertEquals(View.VISIBLE, entry.findViewById<View>(R.id.zugangsbeschreibung_info_empty).visibility)
    }

    @Test
    fun anOwnerTwoTicketsSparePartsStepListsItsSparePartsContactWhenPartsAreNeeded() {
        // Accepted but with the drive flag cleared, ticket 2 opens at the spare parts step.
        ticket(2).addProperty("drive_started", 0)
        progress(2, 2, "ticket_accepted")
        openTicketsTab()
        row(2).performClick()
        StandIn.idleUntil { title() == step(2, "Ersatzteile") }
        val details = { activity.findViewById<View>(R.id.ticket_ersatzteile_details_nokia_holder) }
        // The parts details stay hidden until parts are needed; answering yes must show the
        // contact the server supplies.
        assertFalse(details().isShown)
        tap(R.id.ticket_ersatzteile_noetig_radio_ja)
        StandIn.idleUntil { details().shows("Ersatzteillager Nord") }
        assertTrue(details().isShown && details().shows("Ersatzteillager Nord"))
    }

    @Test
    fun laterStepsStayDisabledAndEarlyStepsWarnUntilAccepted() {
        openTicketsTab()
        row(1).performClick()
        StandIn.idleUntil { button()?.text == activity.getString(R.string.ticket_steps_text_ticket_annehmen) }
        // Rows 3 to 5, i.e. steps 4 to 6, are locked before acceptance: a click only shows the
        // disabled message with step number index + 1, and step 1 stays open.
        listOf(3 to "Anmelden", 4 to "Tätigkeit", 5 to "Abschluss").forEach { (index, key) ->
            stepRow(index).performClick()
            StandIn.idleUntil(300)
            assertEquals(activity.getString(R.string.step_text_deaktiviert, index + 1, key), message())
            assertEquals(step(1, "Ticketdetails"), title())
        }
        // Step 2 can be opened, but its button warns that the ticket must be accepted first.
        stepRow(1).performClick()
        warns(activity.getString(R.string.ticket_steps_warnung_ticket_annehmen))
        // After accepting, pressing on at step 2, or at step 3 without the material answer, warns
        // about the material, and the stored status stays 2.
        stepRow(0).performClick()
        press(R.string.ticket_steps_text_ticket_annehmen, 2, "Material")
        warns(activity.getString(R.string.ticket_steps_warnung_material))
        stepRow(2).performClick()
        assertEquals(activity.getString(R.string.ticket_steps_text_start_anfahrt), button().text.toString())
        warns(activity.getString(R.string.ticket_steps_warnung_material))
        assertEquals(2, ticket(1).int("status"))
    }

    @Test
    fun signInAndActivityStepsWarnUntilAnswered() {
        // Status 3 with flags through drive_started opens the ticket at step 4.
        progress(1, 3, "ticket_accepted", "set_material_complete", "material_complete", "drive_started")
        openTicketsTab()
        row(1).performClick()
        StandIn.idleUntil { title() == step(4, "Anmelden") }
        // Each answer given moves the button's warning on to the next missing one; a no on access
        // has its own warning.
        warns(activity.getString(R.string.ticket_steps_warnung_vor_ort))
        tap(R.id.ticket_anmelden_vor_ort_button)
        warns(activity.getString(R.string.ticket_steps_warnung_zugang_angabe))
        tap(R.id.ticket_anmelden_zugang_radio_nein)
        warns(activity.getString(R.string.ticket_steps_warnung_zugang_nicht_moeglich))
        tap(R.id.ticket_anmelden_zugang_radio_ja)
        press(R.string.ticket_steps_text_auswahl_taetigkeit_ausfuehren, 5, "Tätigkeit")
        warns(activity.getString(R.string.ticket_steps_warnung_taetigkeit_angabe))
        // The second question waits for the first
        assertFalse(activity.findViewById<View>(R.id.ticket_taetigkeit_auftrag_radio_group).isShown)
        tap(R.id.ticket_taetigkeit_moeglich_radio_ja)
        warns(activity.getString(R.string.ticket_steps_warnung_auftrag_erledigt_angabe))
        tap(R.id.ticket_taetigkeit_auftrag_radio_nein)
        warns(activity.getString(R.string.ticket_steps_warnung_taetigkeit))
        // ticket_solved may be missing from the record, which the ?: reads as 0.
        assertEquals(0, ticket(1).int("ticket_solved") ?: 0)
    }

    @Test
    fun closingNeedsTheQuestionsOrTheDelayReasonTheTicketsKindAsksFor() {
        // The same flags, with status 4, put both tickets at step 6.
        val solved = arrayOf("ticket_accepted", "set_material_complete", "drive_started", "on_site", "solving_started", "ticket_solved")
        // Priority two of the first client: the two closing questions
        ticket(1).addProperty("ticket_owner", 2)
        progress(1, 4, *solved)
        // Priority one of the second client, delayed: the delay reason
        ticket(3).apply { addProperty("severity_level", 1); addProperty("delayed", true) }
        progress(3, 4, *solved)
        openTicketsTab()
        row(1).performClick()
        StandIn.idleUntil { title() == step(6, "Abschluss") && activity.findViewById<View>(R.id.ticket_abschluss_nokia_fragen_holder)?.isShown == true }
        // Pressing on with the questions unanswered warns; sending them unanswered names the first
        // question.
        warns(activity.getString(R.string.ticket_steps_warnung_lokal_6))
        val unanswered = activity.getString(R.string.ticket_steps_warnung_lokal_4, activity.getString(R.string.ticket_abschluss_fragen_frage_1))
        StandIn.idleUntil { snackbars(activity.window.decorView).isEmpty() }
        tap(R.id.ticket_abschluss_nokia_fragen_button)
        StandIn.idleUntil { message() == unanswered }
        assertEquals(unanswered, message())
        // Nothing must have been stored: no answer_1 and closed still 0.
        assertEquals(listOf(null, 0), listOf(ticket(1).get("answer_1"), ticket(1).int("closed")))

        activity.findViewById<View>(R.id.ticket_steps_back_arrow).performClick()
        StandIn.idleUntil(300)
        row(3).performClick()
        // The delay category spinner must be filled before the priority one ticket's closing step
        // is checked.
        StandIn.idleUntil { title() == step(6, "Abschluss") && (activity.findViewById<Spinner>(R.id.ticket_abschluss_verzoegerung_dropdown_kategorie_spinner)?.adapter?.count ?: 0) > 0 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ticket_abschluss_nokia_fragen_holder).visibility)
        // The delay reason has to be sent first; only then does the main button close the ticket,
        // and closed is compared as the string "1".
        warns(activity.getString(R.string.ticket_steps_warnung_lokal_8))
        activity.findViewById<EditText>(R.id.ticket_abschluss_verzoegerung_begruendung_edit_text).setText("Ersatzteil kam spät")
        tap(R.id.ticket_abschluss_verzoegerung_senden_button)
        StandIn.idleUntil { ticket(3).str("delay_reason") != null }
        button().performClick()
        StandIn.idleUntil { ticket(3).int("closed") == 1 }
        assertEquals(listOf("Ersatzteil kam spät", "1"), listOf(ticket(3).str("delay_reason"), ticket(3).str("closed")))
    }

    @Test
    fun comingBackFromAScreenOfTheStepsMenuLoadsTheStepsAgain() {
        chooseInStepsMenu(1, R.string.dokumente_title)
        assertEquals(DokumentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Meanwhile the ticket was accepted (say on another device)
        progress(1, 2, "ticket_accepted")
        // Pause, stop, restart, start and resume mirror coming back from the started screen, and
        // the steps must be loaded again so the accepted ticket now shows step 2.
        controller.pause().stop().restart().start().resume()
        StandIn.idleUntil { title() == step(2, "Material") }
        assertEquals(step(2, "Material"), title())
    }
}
