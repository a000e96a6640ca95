package app.history

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.ActivityLauncher
import app.model.KommentarActivityParcelable
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.KommentarActivity
import com.telvilor.sitemanTicketSystem.KommentarErstellenActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

// Comments of a ticket as its overflow menu opens them: one written on the form shows in the screen's list
@RunWith(RobolectricTestRunner::class)
class KommentareTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun aWrittenCommentIsListedWithTheOthers() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ActivityLauncher().startKommentarActivity(main, KommentarActivityParcelable(1, "Ticket", 1, "T-1001"))
        val screen = Robolectric.buildActivity(KommentarActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.kommentar_online_recycler_view)
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val before = list.adapter!!.itemCount

        screen.findViewById<View>(R.id.kommentar_karte_erstellen).performClick()
        val form = Robolectric.buildActivity(KommentarErstellenActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        StandIn.idleUntil { (form.findViewById<Spinner>(R.id.kommentar_erstellen_betreff_spinner).adapter?.count ?: 0) > 0 }
        form.findViewById<EditText>(R.id.kommentar_erstellen_edit_text).setText("Antenne neu ausgerichtet")
        form.findViewById<View>(R.id.kommentar_erstellen_kommentar_absenden).performClick()
        StandIn.idleUntil { form.isFinishing && list.adapter?.itemCount == before + 1 }

        assertEquals(screen.getString(R.string.kommentare_online_content, before + 1), screen.findViewById<MaterialTextView>(R.id.kommentar_toggle_button_kommentare_online).text.toString())
        val texts = Screens.rows(list).map { it.findViewById<MaterialTextView>(R.id.kommentare_online_item_nachricht).text.toString() }
        assertEquals(true, "Antenne neu ausgerichtet" in texts)
    }
}
