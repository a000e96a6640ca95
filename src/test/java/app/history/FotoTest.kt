/*
 * Exercises the photos screen of ticket 1 the way the documents tests do, adding a camera capture.
 * The first test takes one photo through the camera intent and picks two more with the same name,
 * then reopens the screen and checks that three distinct backup files are stored. The upload and
 * delete tests compare the local list with the server's image list, fetched directly through
 * TicketService.
 */
package app.history

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.ActivityLauncher
import app.model.FotosActivityParcelable
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.AppPrefs
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.FotoActivity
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
import java.io.File

// Photos of a ticket as its overflow menu opens them: picked, kept locally, uploaded one and all, deleted online
@RunWith(RobolectricTestRunner::class)
class FotoTest {

    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // Runs before MainActivity is built, as in DokumentTest.
        Screens.resetFileProvider()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    private fun open(): FotoActivity {
        // Each call starts a new FotoActivity from the launcher's intent, so a reopened screen
        // must restore its photos from storage.
        ActivityLauncher().startFotosActivity(main, FotosActivityParcelable(1, "Ticket", 1, "T-1001", false))
        return Robolectric.buildActivity(FotoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun pick(screen: FotoActivity, count: Int) {
        // All picks share one file name; waiting for exactly count rows confirms that each pick
        // becomes its own photo.
        Screens.pick(screen, R.id.fotos_karte_galery, *Array(count) { "Foto.png" })
        StandIn.idleUntil { local(screen) == count }
    }

    private fun local(screen: FotoActivity) = screen.findViewById<RecyclerView>(R.id.fotos_recycler_view).adapter?.itemCount ?: 0

    /**
     * A synchronous fetch of ticket 1's images; a null body reads as an empty list.
     */
    private fun online() = ApiClientFactory.getClient(main).create(TicketService::class.java).getTicketImages(1).execute().body().orEmpty()

    @Test
    fun photosTakenAndPickedTogetherAreKeptEachInItsOwnFileAcrossReopening() {
        val screen = open()
        // The permission is granted before the click so the camera intent is what gets started.
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<View>(R.id.fotos_karte_kamera).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult.intent
        // The file name the app chose for the shot is the last segment of the output URI passed to
        // the camera.
        val shot = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        // Writes three bytes under that name in the app's external Pictures directory, where the
        // camera would have saved the shot, before the result is delivered.
        File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot).writeBytes(byteArrayOf(1, 2, 3))
        // Delivers RESULT_OK for the captured camera intent, as if the shot had succeeded.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, Intent())
        Screens.pick(screen, R.id.fotos_karte_galery, "Foto.png", "Foto.png")
        StandIn.idleUntil { local(screen) == 3 }
        // Finishing the first screen before reopening makes the second one rely on stored state
        // only.
        screen.finish()

        val again = open()
        StandIn.idleUntil(1_000)
        assertEquals(3, local(again))
        // Three distinct file values mean that neither the shot nor the two same-named picks
        // overwrote one another.
        assertEquals(3, AppPrefs.loadNoteBackups(1, "Ticket").map { it.file }.toSet().size)
    }

    @Test
    fun uploadingOneAndThenAllMovesThemOnline() {
        val before = online().size
        val screen = open()
        pick(screen, 3)
        Screens.rows(screen.findViewById(R.id.fotos_recycler_view))[0].findViewById<View>(R.id.item_fotos_optionen_button).performClick()
        // adapter_notiz_tool_tip_1 is the entry whose use takes one photo from the local list to
        // the server.
        Screens.menu(screen.getString(R.string.adapter_notiz_tool_tip_1))
        Screens.confirm()
        StandIn.idleUntil { local(screen) == 2 }
        assertEquals(before + 1, online().size)

        screen.findViewById<View>(R.id.fotos_alle_fotos_hochladen_karte).performClick()
        Screens.confirm()
        // Waits until the local list is empty and the server also holds all three.
        StandIn.idleUntil { local(screen) == 0 && online().size == before + 3 }
        assertEquals(before + 3, online().size)
        // After every photo is uploaded, no backups remain stored for ticket 1.
        assertEquals(0, AppPrefs.loadNoteBackups(1, "Ticket").size)
    }

    @Test
    fun deletingAnOnlinePhotoRemovesItFromTheTicket() {
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.fotos_online_recycler_view)
        StandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val id = online().first().id
        // Online photos are deleted through a button on the row itself, without a menu; the
        // confirmation still follows.
        Screens.rows(list)[0].findViewById<View>(R.id.item_fotos_online_loeschen_button).performClick()
        Screens.confirm()
        StandIn.idleUntil { online().none { it.id == id } }
        assertFalse(online().any { it.id == id })
    }
}
