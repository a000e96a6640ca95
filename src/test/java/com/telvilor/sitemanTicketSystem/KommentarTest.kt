/*
 * Exercises the comment form that the ticket menu reaches. The menu opens KommentarActivity for
 * ticket 1, and that screen's create card opens KommentarErstellenActivity. Robolectric only
 * records started intents, so each next screen is built from the previous activity's shadow. The
 * tests check which form fields each subject shows, that the bold button wraps a selection made
 * backwards, and that sent comments come back from TicketService with the expected title and text.
 * A BackendServer is started per test and stopped after it.
 */
package com.telvilor.sitemanTicketSystem

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.ActivityLauncher
import app.model.KommentarActivityParcelable
import app.remote.ApiClientFactory
import app.remote.TicketService
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

// Writing a comment: the comment screen as the ticket menu opens it, its create card, the form's send button
@RunWith(RobolectricTestRunner::class)
class KommentarTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun aWrittenCommentReachesTheTicket() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The launcher only issues an intent from main. The comment screen is therefore built by
        // hand from main's next started intent.
        ActivityLauncher().startKommentarActivity(main, KommentarActivityParcelable(1, "Ticket", 1, "T-1001"))
        val list = Robolectric.buildActivity(KommentarActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val online = list.findViewById<RecyclerView>(R.id.kommentar_online_recycler_view)
        // The existing comments load asynchronously, and before records their count so the new
        // comment can be seen as one more.
        StandIn.idleUntil { (online.adapter?.itemCount ?: 0) > 0 }
        val before = online.adapter!!.itemCount
        list.findViewById<View>(R.id.kommentar_karte_erstellen).performClick()

        val form = Robolectric.buildActivity(KommentarErstellenActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The subject spinner fills from the backend first. The comment type field is filled after
        // that, which is why the second wait, of up to 2000 ms, has to pass before visibility is
        // checked.
        StandIn.idleUntil { (form.findViewById<Spinner>(R.id.kommentar_erstellen_betreff_spinner).adapter?.count ?: 0) > 0 }
        StandIn.idleUntil(2_000) { form.findViewById<EditText>(R.id.kommentar_erstellen_comment_type_edit_text).text.isNotEmpty() }
        // A plain subject shows the comment field only, and not the comment type the form keeps for itself
        assertEquals(listOf(true, false, false), listOf(R.id.kommentar_erstellen_edit_text, R.id.kommentar_erstellen_kontaktperson_edit_text, R.id.kommentar_erstellen_comment_type_edit_text).map { form.findViewById<View>(it).isShown })
        form.findViewById<EditText>(R.id.kommentar_erstellen_edit_text).setText("Kabel im Schacht getauscht")
        form.findViewById<View>(R.id.kommentar_erstellen_kommentar_absenden).performClick()
        // A finishing form alone is not enough. The list must also have reloaded with one more
        // comment before the toggle text, formatted with the new count, is compared.
        StandIn.idleUntil { form.isFinishing && online.adapter?.itemCount == before + 1 }
        assertEquals(list.getString(R.string.kommentare_online_content, before + 1), list.findViewById<MaterialTextView>(R.id.kommentar_toggle_button_kommentare_online).text.toString())

        // Read back for ticket 1 and filtered on the sent text. "Allgemein" is the title the
        // form's first subject produces.
        val comments = ApiClientFactory.getClient(main).create(TicketService::class.java).getTicketComments(1).execute().body()
        assertEquals(listOf("Allgemein" to "Kabel im Schacht getauscht"), comments?.filter { it.comment == "Kabel im Schacht getauscht" }?.map { it.title to it.comment })
    }

    /** The comment form as the ticket menu's comment screen opens it from its create card. */
    private fun openForm(): KommentarErstellenActivity {
        // Unlike the first test, this does not wait for the comment list, because only the form is
        // needed.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ActivityLauncher().startKommentarActivity(main, KommentarActivityParcelable(1, "Ticket", 1, "T-1001"))
        val list = Robolectric.buildActivity(KommentarActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        list.findViewById<View>(R.id.kommentar_karte_erstellen).performClick()
        return Robolectric.buildActivity(KommentarErstellenActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    @Test
    fun aTextMarkedBackwardsIsSetInBold() {
        val form = openForm()
        val comment = form.findViewById<EditText>(R.id.kommentar_erstellen_edit_text)
        comment.setText("Hallo Welt")
        // The anchor sits after the last character and the cursor sits before "Welt", so the
        // selection runs backwards. The bold action must still wrap characters 6 to 10, which
        // gives "Hallo <b>Welt</b>".
        comment.setSelection(10, 6)
        form.findViewById<View>(R.id.kommentar_erstellen_style_holder_b).performClick()
        assertEquals("Hallo <b>Welt</b>", comment.text.toString())
    }

    @Test
    fun anAppointmentSubjectShowsTheAppointmentFormWhoseEntriesAreSent() {
        val form = openForm()
        val subjects = form.findViewById<Spinner>(R.id.kommentar_erstellen_betreff_spinner)
        // At least two subjects must be loaded, because index 1 is selected next.
        StandIn.idleUntil { (subjects.adapter?.count ?: 0) > 1 }
        subjects.setSelection(1)
        val contact = form.findViewById<EditText>(R.id.kommentar_erstellen_kontaktperson_edit_text)
        // Changing the subject switches the fields asynchronously, so the contact field's
        // visibility is awaited for up to 2000 ms.
        StandIn.idleUntil(2_000) { contact.isShown }
        assertEquals(listOf(true, false), listOf(contact, form.findViewById<View>(R.id.kommentar_erstellen_edit_text)).map { it.isShown })
        contact.setText("Frau Berg")
        // Date and time are written straight into the text views, bypassing the pickers. The sent
        // comment must read "Termin <date> <time>, Kontakt <contact>" and carry the title
        // "Terminvereinbarung".
        form.findViewById<TextView>(R.id.kommentar_erstellen_neuer_termin_datum).text = "20.12.2026"
        form.findViewById<TextView>(R.id.kommentar_erstellen_neuer_termin_uhrzeit).text = "09:30"
        form.findViewById<View>(R.id.kommentar_erstellen_kommentar_absenden).performClick()
        StandIn.idleUntil { form.isFinishing }

        val comments = ApiClientFactory.getClient(form).create(TicketService::class.java).getTicketComments(1).execute().body()
        assertEquals(listOf("Terminvereinbarung"), comments?.filter { it.comment == "Termin 20.12.2026 09:30, Kontakt Frau Berg" }?.map { it.title })
    }
}
