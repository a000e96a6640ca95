/*
 * Opens the change log and the feedback form by tapping their dashboard tiles in MainActivity,
 * running against the BackendServer from StandIn.start. The change-log test checks which language
 * the listed entries use. The feedback test checks the row stored in the server's "feedback"
 * table. openTile waits for the dashboard to show and taps the tile whose title matches a string
 * resource. It then builds the target activity from the intent MainActivity recorded.
 */
package app.dashboard

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.ChangeLogActivity
import com.telvilor.sitemanTicketSystem.FeedbackActivity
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

// The change log and the feedback form from their dashboard tiles
@RunWith(RobolectricTestRunner::class)
class ChangeLogFeedbackTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * Generic over the activity class so each test gets its concrete screen back; the title is a
     * resource id resolved through main, so the match holds in whatever locale the test runs.
     */
    private fun <T : Activity> openTile(title: Int, screen: Class<T>): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the dashboard holder is visible before reading the tiles.
        StandIn.idleUntil { main.findViewById<View>(R.id.dashboard_holder).visibility == View.VISIBLE }
        Screens.rows(main.findViewById(R.id.dashboard_funktionen_recycler_view))
            .first { it.findViewById<MaterialTextView>(R.id.dashboard_item_titel).text == main.getString(title) }
            .performClick()
        return Robolectric.buildActivity(screen, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun theChangeLogListsTheServicesChangesInTheDevicesLanguage() {
        val screen = openTile(R.string.dashboard_change_log, ChangeLogActivity::class.java)
        val shown = Screens.listed(screen.findViewById<RecyclerView>(R.id.change_log_recycler_view))
        // Robolectric runs with an English default locale, so the entries must show their English
        // text and none of the German ones.
        assertTrue(shown.toString(), shown.any { it.contains("Absences") })
        assertTrue(shown.toString(), shown.none { it.contains("Abwesenheiten") })
    }

    @Test
    fun feedbackIsStoredWithItsAreaAndCategory() {
        val screen = openTile(R.string.feedback_titel, FeedbackActivity::class.java)
        screen.findViewById<EditText>(R.id.feedback_activity_edit_text_1).setText("Kartenansicht")
        screen.findViewById<EditText>(R.id.feedback_activity_edit_text_2).setText("Die Karte lädt langsam")
        // Rows are chosen by position: index 1 in the area list and index 4 in the category list.
        Screens.rows(screen.findViewById(R.id.feedback_recycler_view_bereich))[1].performClick()
        Screens.rows(screen.findViewById(R.id.feedback_recycler_view_kategorie))[4].performClick()
        screen.findViewById<View>(R.id.feedback_senden_button).performClick()
        StandIn.idleUntil { screen.isFinishing }
        // !! fails the test with a NullPointerException when no feedback row has this subject.
        val stored = server.live.find("feedback", "subject", "Kartenansicht")!!
        // The row at index 1 of the area list is stored as area 2; the message must begin with the
        // typed text, then Bereich and Kategorie lines separated by blank lines, and may continue
        // after that.
        assertEquals(2, stored.int("area"))
        assertTrue(stored.str("message"), stored.str("message")!!.startsWith("Die Karte lädt langsam\n\nBereich: (T)\n\nKategorie: (Support)"))
    }
}
