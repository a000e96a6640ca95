package app.history

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.ActivityLauncher
import app.model.FotosActivityParcelable
import app.remote.ApiClientFactory
import app.remote.TicketService
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.FotoActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.io.File

// Photos of a ticket as its overflow menu opens them: picked, kept locally, uploaded, deleted online
@RunWith(RobolectricTestRunner::class)
class FotoTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    private fun open(main: MainActivity): FotoActivity {
        ActivityLauncher().startFotosActivity(main, FotosActivityParcelable(1, "Ticket", 1, "T-1001", false))
        return Robolectric.buildActivity(FotoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun pick(screen: FotoActivity, count: Int) {
        val png = javaClass.classLoader!!.getResourceAsStream("stubs/files/Foto.png")!!.readBytes()
        val uris = (1..count).map { Uri.fromFile(File.createTempFile("pick", ".png").apply { writeBytes(png) }) }
        screen.findViewById<View>(R.id.fotos_karte_galery).performClick()
        val data = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).also { c -> uris.drop(1).forEach { c.addItem(ClipData.Item(it)) } } }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    private fun local(screen: FotoActivity) = screen.findViewById<RecyclerView>(R.id.fotos_recycler_view).adapter?.itemCount ?: 0

    private fun online(main: MainActivity) =
        ApiClientFactory.getClient(main).create(TicketService::class.java).getTicketImages(1).execute().body().orEmpty()

    @Test
    fun picturesPickedTogetherAreKeptEachInItsFileAcrossReopening() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = open(main)
        pick(screen, 2)
        StandIn.idleUntil { local(screen) == 2 }
        assertEquals(2, local(screen))
        screen.finish()
        val again = open(main)
        StandIn.idleUntil(1_000)
        assertEquals(2, local(again))
    }
}
