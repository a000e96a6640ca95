package app.history

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.ActivityLauncher
import app.model.DokumenteActivityParcelable
import app.model.FotosActivityParcelable
import app.ui.AppPrefs
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.DokumentActivity
import com.telvilor.sitemanTicketSystem.FotoActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.int
import stubs.backend.str

// The rules the photo and document screens rest on: local copies belong to one ticket or maintenance and stay
// until the backend took them; a read-only (defect) photo screen sends its photos as internal
@RunWith(RobolectricTestRunner::class)
class KeptLocallyRulesTest {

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

    private fun fotos(id: Int, type: String, readOnly: Boolean = false): FotoActivity {
        ActivityLauncher().startFotosActivity(main, FotosActivityParcelable(id, type, 1, null, readOnly))
        return Robolectric.buildActivity(FotoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun dokumente(id: Int, type: String): DokumentActivity {
        ActivityLauncher().startDokumenteActivity(main, DokumenteActivityParcelable(id, type, 1, null))
        return Robolectric.buildActivity(DokumentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun count(screen: android.app.Activity, list: Int) = screen.findViewById<RecyclerView>(list).adapter?.itemCount ?: 0

    @Test
    fun localCopiesBelongToOneTicketOrMaintenance() {
        Screens.pick(fotos(1, "Ticket"), R.id.fotos_karte_galery, "Foto.png")
        Screens.pick(dokumente(1, "Wartung"), R.id.dokumente_karte_galery, "Plan.pdf")
        StandIn.idleUntil { AppPrefs.loadNoteBackups(1, "Ticket").size == 1 && AppPrefs.loadDocumentBackups(1, "Wartung").size == 1 }

        val shown = listOf(
            count(fotos(1, "Ticket"), R.id.fotos_recycler_view), count(fotos(1, "Wartung"), R.id.fotos_recycler_view),
            count(fotos(2, "Ticket"), R.id.fotos_recycler_view), count(dokumente(1, "Wartung"), R.id.dokumente_recycler_view),
            count(dokumente(1, "Ticket"), R.id.dokumente_recycler_view))
        assertEquals(listOf(1, 0, 0, 1, 0), shown)
    }

    @Test
    fun aRejectedUploadKeepsTheLocalCopies() {
        val photos = fotos(999, "Ticket")
        Screens.pick(photos, R.id.fotos_karte_galery, "Foto.png", "Anlage.png")
        val docs = dokumente(999, "Ticket")
        Screens.pick(docs, R.id.dokumente_karte_galery, "Plan.pdf", "Protokoll.pdf")
        StandIn.idleUntil { count(photos, R.id.fotos_recycler_view) == 2 && count(docs, R.id.dokumente_recycler_view) == 2 }

        photos.findViewById<View>(R.id.fotos_alle_fotos_hochladen_karte).performClick()
        Screens.confirm()
        docs.findViewById<View>(R.id.dokumente_alle_dokumente_hochladen_karte).performClick()
        Screens.confirm()
        StandIn.idleUntil(2_000)

        assertEquals(listOf(2, 2), listOf(count(photos, R.id.fotos_recycler_view), count(docs, R.id.dokumente_recycler_view)))
        val kept = AppPrefs.loadNoteBackups(999, "Ticket") + AppPrefs.loadDocumentBackups(999, "Ticket")
        assertTrue(kept.size == 4 && kept.all { it.file?.exists() == true })
    }

    @Test
    fun aReadOnlyPhotoScreenHidesTheReleaseBoxAndUploadsInternal() {
        val screen = fotos(1, "Ticket", readOnly = true)
        Screens.pick(screen, R.id.fotos_karte_galery, "Foto.png", "Anlage.png")
        StandIn.idleUntil { count(screen, R.id.fotos_recycler_view) == 2 }
        val rows = Screens.rows(screen.findViewById(R.id.fotos_recycler_view))
        assertTrue(rows.all { it.findViewById<View>(R.id.fotos_item_checkbox).visibility == View.GONE })

        val seeded = server.live.list("documents").mapNotNull { it.int("id") }.max()
        screen.findViewById<View>(R.id.fotos_alle_fotos_hochladen_karte).performClick()
        Screens.confirm()
        val uploaded = { server.live.list("documents") { it.int("id")!! > seeded } }
        StandIn.idleUntil { count(screen, R.id.fotos_recycler_view) == 0 && uploaded().size == 2 }
        assertEquals(listOf(2, 2), uploaded().map { it.int("visibility") })
    }
}
