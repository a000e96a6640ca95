/*
 * Exercises the documents screen of ticket 1 against a backend server. open goes through
 * ActivityLauncher and builds DokumentActivity from the intent it starts, so each call is a fresh
 * screen that must restore its state. The local list counts documents kept on the device. online
 * asks the server directly for the ticket's files, so uploads and deletions are checked on the
 * server rather than only in the UI.
 */
package app.history

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.ActivityLauncher
import app.model.DokumenteActivityParcelable
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.AppPrefs
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.DokumentActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

// Documents of a ticket as its overflow menu opens them: picked, kept locally, opened, uploaded one and all, deleted online
@RunWith(RobolectricTestRunner::class)
class DokumentTest {

    private lateinit var server: BackendServer
    /**
     * Only serves as the context that starts DokumentActivity and builds the API client.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // Runs before MainActivity is built, as FotoTest's setUp also does.
        Screens.resetFileProvider()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    private fun open(): DokumentActivity {
        // Ticket 1 matches the id that online queries, so the screen and the direct server calls
        // refer to the same ticket.
        ActivityLauncher().startDokumenteActivity(main, DokumenteActivityParcelable(1, "Ticket", 1, "T-1001"))
        return Robolectric.buildActivity(DokumentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun pick(screen: DokumentActivity, count: Int) {
        // The same file name is passed count times; the wait for exactly count local rows shows
        // that picks with the same name are kept as separate documents.
        Screens.pick(screen, R.id.dokumente_karte_galery, *Array(count) { "Plan.pdf" })
        StandIn.idleUntil { local(screen) == count }
    }

    /**
     * Counts 0 while the list has no adapter, so waits on it simply keep polling.
     */
    private fun local(screen: DokumentActivity) = screen.findViewById<RecyclerView>(R.id.dokumente_recycler_view).adapter?.itemCount ?: 0

    private fun row(screen: DokumentActivity, menu: Int) {
        // Acts on the first local row only; the menu entry is chosen by its string title.
        Screens.rows(screen.findViewById(R.id.dokumente_recycler_view))[0].findViewById<View>(R.id.item_dokumente_optionen_button).performClick()
        Screens.menu(screen.getString(menu))
    }

    /**
     * A synchronous call; orEmpty turns a null body into an empty list, so a failed response reads
     * as no files.
     */
    private fun online() = ApiClientFactory.getClient(main).create(TicketService::class.java).getTicketFiles(1).execute().body().orEmpty()

    @Test
    fun pickedDocumentsAreKeptAcrossReopening() {
        pick(open(), 2)
        val again = open()
        // No count change is expected here, so the test idles a fixed second for the restored list
        // before asserting.
        StandIn.idleUntil(1_000)
        assertEquals(2, local(again))
    }

    @Test
    fun aLocalDocumentOpensInAViewer() {
        val screen = open()
        pick(screen, 1)
        row(screen, R.string.dokumente_adapter_notiz_tool_tip_0)
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The viewer receives a content URI, not a file path.
        assertEquals("content", view.data?.scheme)
    }

    @Test
    fun uploadAllAndDeleteAllShowOnlyForMoreThanOneLocalDocument() {
        val screen = open()
        val all = listOf(R.id.dokumente_alle_dokumente_hochladen_karte, R.id.dokumente_alle_dokumente_loeschen_karte).map { screen.findViewById<View>(it) }
        pick(screen, 1)
        assertEquals(listOf(false, false), all.map { it.isShown })
        // The second document comes from a separate pick, so the cards appear after a later
        // addition as well.
        Screens.pick(screen, R.id.dokumente_karte_galery, "Plan.pdf")
        StandIn.idleUntil { local(screen) == 2 }
        assertEquals(listOf(true, true), all.map { it.isShown })
    }

    @Test
    fun uploadingOneAndThenAllMovesThemOnline() {
        // The server may already hold files for ticket 1, so counts are compared relative to this
        // baseline.
        val before = online().size
        val screen = open()
        pick(screen, 3)
        row(screen, R.string.dokumente_adapter_notiz_tool_tip_1)
        Screens.confirm()
        // Uploading one row takes it out of the local list: 3 becomes 2, and the server gains one
        // file.
        StandIn.idleUntil { local(screen) == 2 }
        assertEquals(before + 1, online().size)

        screen.findViewById<View>(R.id.dokumente_alle_dokumente_hochladen_karte).performClick()
        Screens.confirm()
        // Waits on both conditions, because the local list can empty before the server reports all
        // three uploads.
        StandIn.idleUntil { local(screen) == 0 && online().size == before + 3 }
        assertEquals(before + 3, online().size)
        // After every document is uploaded, no local backups remain stored for ticket 1.
        assertEquals(0, AppPrefs.loadDocumentBackups(1, "Ticket").size)
    }

    @Test
    fun deletingAnOnlineDocumentRemovesItFromTheTicket() {
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.dokumente_online_recycler_view)
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The id is taken before deleting, so the check targets that exact file and not merely a
        // shrinking count.
        val id = online().first().id
        Screens.rows(list)[0].findViewById<View>(R.id.item_dokumente_online_optionen_button).performClick()
        Screens.menu(screen.getString(R.string.dokumente_adapter_notiz_tool_tip_2))
        Screens.confirm()
        StandIn.idleUntil { online().none { it.id == id } }
        assertFalse(online().any { it.id == id })
    }
}
