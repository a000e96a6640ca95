package app.history

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.ActivityLauncher
import app.model.FotosActivityParcelable
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.FotoActivity
import com.telvilor.sitemanTicketSystem.ImageActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

// The image viewer as a ticket's photo screen opens it: its preview strip pages through all the ticket's photos
@RunWith(RobolectricTestRunner::class)
class ImageViewerTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun thePreviewStripPagesThroughThePhotos() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ActivityLauncher().startFotosActivity(main, FotosActivityParcelable(1, "Ticket", 1, "T-1001", false))
        val fotos = Robolectric.buildActivity(FotoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Screens.pick(fotos, R.id.fotos_karte_galery, "Foto.png", "Anlage.png")
        val local = fotos.findViewById<RecyclerView>(R.id.fotos_recycler_view)
        StandIn.idleUntil { (local.adapter?.itemCount ?: 0) == 2 && Screens.rows(local).all { it.findViewById<ImageView>(R.id.fotos_item_image).drawable != null } }
        Screens.rows(local)[0].performClick()

        val viewer = Robolectric.buildActivity(ImageActivity::class.java, shadowOf(fotos).nextStartedActivity).setup().get()
        val subtitle = viewer.findViewById<MaterialTextView>(R.id.image_activity_sub_title)
        val image = viewer.findViewById<ImageView>(R.id.image_activity_image)
        assertEquals(viewer.getString(R.string.image_activity_toolbar_subtitle, "1", "2"), subtitle.text.toString())
        val strip = viewer.findViewById<RecyclerView>(R.id.image_activity_preview_recycler_view)
        StandIn.idleUntil { image.drawable != null && Screens.rows(strip).size == 2 && Screens.rows(strip)[1].hasOnClickListeners() }
        val first = image.drawable
        Screens.rows(strip)[1].performClick()
        StandIn.idleUntil { image.drawable !== first }
        assertEquals(viewer.getString(R.string.image_activity_toolbar_subtitle, "2", "2"), subtitle.text.toString())
        assertNotSame(first, image.drawable)
    }
}
