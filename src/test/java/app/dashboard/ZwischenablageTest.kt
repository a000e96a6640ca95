/*
 * Covers the clipboard history screen, opened from its dashboard tile after two entries are stored
 * through AppPrefs. setUp stores the list, opens the dashboard, taps the tile whose title matches
 * and builds ZwischenablageActivity from the captured intent. The tests then act on row buttons or
 * the details sheet, and check both the stored list from AppPrefs.loadClipboard and the rows the
 * screen shows afterwards.
 */
package app.dashboard

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.model.HistoryEntry
import app.ui.AppPrefs
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.ZwischenablageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer

// The clipboard history from its dashboard tile: pinning an entry, copying one, deleting one
@RunWith(RobolectricTestRunner::class)
class ZwischenablageTest {

    private lateinit var server: BackendServer
    /**
     * Built anew in setUp for each test, after the clipboard list has been stored.
     */
    private lateinit var screen: ZwischenablageActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // Two numbers copied from ticket details, the newer one last
        AppPrefs.setClipboardList(arrayListOf(
            HistoryEntry("01.01.2030 08:00", "Ticket", 1, "T-1001", 1, "T-1001", false, 1000L),
            HistoryEntry("01.01.2030 09:00", "Ticket", 2, "T-1002", 1, "10000002", false, 2000L)
        ))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.idleUntil { main.findViewById<View>(R.id.dashboard_holder).visibility == View.VISIBLE }
        // first throws if no dashboard tile has the clipboard title.
        Screens.rows(main.findViewById(R.id.dashboard_funktionen_recycler_view))
            .first { it.findViewById<MaterialTextView>(R.id.dashboard_item_titel).text == main.getString(R.string.zwischenablage_titel) }
            .performClick()
        screen = Robolectric.buildActivity(ZwischenablageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * Each call measures and lays out the list again, so the rows reflect adapter changes made
     * since the previous call.
     */
    private fun rows() = Screens.rows(screen.findViewById<RecyclerView>(R.id.zwischenablage_activity_recycler_view))

    /**
     * Matches the shown text exactly; first throws if no row shows it.
     */
    private fun row(text: String) = rows().first { it.findViewById<MaterialTextView>(R.id.item_zwischenablage_text).text == text }

    @Test
    fun pinningTheOlderEntryPutsItFirst() {
        // isShown is false when the empty view or any of its ancestors is not visible.
        assertFalse(screen.findViewById<View>(R.id.zwischenablage_activity_empty).isShown)
        // The rows appear newest first, the reverse of the stored order: "10000002" from the 09:00
        // entry comes before "T-1001".
        assertEquals(listOf("10000002", "T-1001"), rows().map { it.findViewById<MaterialTextView>(R.id.item_zwischenablage_text).text.toString() })
        row("T-1001").findViewById<View>(R.id.item_zwischenablage_pin).performClick()
        StandIn.idleUntil(500)
        // Pinning sets the entry's isRead to true and moves it to the front of the stored list,
        // ahead of the newer entry.
        assertEquals(listOf("T-1001" to true, "10000002" to false), AppPrefs.loadClipboard().map { it.text to it.isRead })
        assertEquals("T-1001", rows()[0].findViewById<MaterialTextView>(R.id.item_zwischenablage_text).text.toString())
    }

    @Test
    fun copyingPutsTheTextOnTheSystemClipboard() {
        row("10000002").findViewById<View>(R.id.item_zwischenablage_copy).performClick()
        StandIn.idleUntil(500)
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // !! fails the test if nothing was put on the clipboard.
        assertEquals("10000002", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun deletingFromTheDetailsSheetRemovesTheEntry() {
        // Tapping the row itself, not one of its buttons, opens the details bottom sheet.
        row("T-1001").performClick()
        // getLatestDialog returns the most recently shown dialog; the cast fails if the tap opened
        // something else.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.dialog_clipboard_loeschen_button)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idleUntil(500)
        // Only the entry that was not deleted remains in storage.
        assertEquals(listOf("10000002"), AppPrefs.loadClipboard().map { it.text })
        // rows waits for at least one row, which the single remaining entry provides.
        assertEquals(1, rows().size)
    }
}
