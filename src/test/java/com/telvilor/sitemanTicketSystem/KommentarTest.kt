package com.telvilor.sitemanTicketSystem

import android.view.View
import android.widget.EditText
import android.widget.Spinner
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
        ActivityLauncher().startKommentarActivity(main, KommentarActivityParcelable(1, "Ticket", 1, "T-1001"))
        val list = Robolectric.buildActivity(KommentarActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val online = list.findViewById<RecyclerView>(R.id.kommentar_online_recycler_view)
        StandIn.idleUntil { (online.adapter?.itemCount ?: 0) > 0 }
        val before = online.adapter!!.itemCount
        list.findViewById<View>(R.id.kommentar_karte_erstellen).performClick()

        val form = Robolectric.buildActivity(KommentarErstellenActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        StandIn.idleUntil { (form.findViewById<Spinner>(R.id.kommentar_erstellen_betreff_spinner).adapter?.count ?: 0) > 0 }
        StandIn.idleUntil(2_000) { form.findViewById<EditText>(R.id.kommentar_erstellen_comment_type_edit_text).text.isNotEmpty() }
        form.findViewById<EditText>(R.id.kommentar_erstellen_edit_text).setText("Kabel im Schacht getauscht")
        form.findViewById<View>(R.id.kommentar_erstellen_kommentar_absenden).performClick()
        StandIn.idleUntil { form.isFinishing && online.adapter?.itemCount == before + 1 }
        assertEquals(list.getString(R.string.kommentare_online_content, before + 1), list.findViewById<MaterialTextView>(R.id.kommentar_toggle_button_kommentare_online).text.toString())

        val comments = ApiClientFactory.getClient(main).create(TicketService::class.java).getTicketComments(1).execute().body()
        assertEquals(listOf("Allgemein" to "Kabel im Schacht getauscht"), comments?.filter { it.comment == "Kabel im Schacht getauscht" }?.map { it.title to it.comment })
    }
}
