/*
 * Checks three helpers against plain AppPrefs state, with no backend involved. It covers when
 * UiSupport chooses the test system, how TimeValidator accepts typed times, and how pending upload
 * lists are stored per item id and kind. Those lists are then read back through LocalDataStore and
 * removed from disk through LocalFiles. Every test starts from its own preferences file, emptied
 * by clearAll.
 */
package app.ui

import android.content.Context
import app.model.FileEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

// The rules the shared helpers carry for the screens: live/test backend, typed times, local upload lists
@RunWith(RobolectricTestRunner::class)
class SharedRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // init has to run before any other AppPrefs call, and clearAll then removes whatever an
        // earlier test wrote to the same file.
        AppPrefs.init(context.getSharedPreferences("shared_rules_test", Context.MODE_PRIVATE))
        AppPrefs.clearAll()
    }

    @Test
    fun testSystemOnlyWhenChosenAndNotAdminSystem() {
        // With cleared prefs the test system is off. It turns on only when use-admin-system is 1
        // and the admin-system flag is false, and setting the flag to true turns it off again.
        assertFalse(UiSupport.shouldUseTestSystem())
        AppPrefs.setUseAdminSystem(1)
        AppPrefs.setAdminSystem(false)
        assertTrue(UiSupport.shouldUseTestSystem())
        AppPrefs.setAdminSystem(true)
        assertFalse(UiSupport.shouldUseTestSystem())
    }

    @Test
    fun typedTimesMustMatchThePatternWhole() {
        assertTrue(TimeValidator.matchesFormat("07:30", "HH:mm"))
        // 25 is out of range for HH, trailing text fails because the whole string must match, and
        // empty input fails.
        assertFalse(TimeValidator.matchesFormat("25:00", "HH:mm"))
        assertFalse(TimeValidator.matchesFormat("07:30 Uhr", "HH:mm"))
        assertFalse(TimeValidator.matchesFormat("", "HH:mm"))
    }

    @Test
    fun pendingUploadsAreKeptPerItemAndKind() {
        val photo = File(context.filesDir, "foto.jpg").apply { writeBytes(ByteArray(10)) }
        // The prefix together with the id and kind keys each list. Item 7 as "Ticket" holds a
        // photo entry, and item 7 as "Wartung" holds a document entry with the flag set to true.
        AppPrefs.saveList(arrayListOf(FileEntry(photo, "Notiz", false)), "fotos_notizen_backup_liste_", 7, "Ticket")
        AppPrefs.saveList(arrayListOf(FileEntry(photo, "Plan", true)), "dokumente_backup_liste_", 7, "Wartung")

        // getPendingEntries returns only the list for that exact id and kind, while the document
        // list is read through getPendingChanges instead.
        assertEquals("Notiz", LocalDataStore.getPendingEntries(7, "Ticket").single().name)
        assertEquals(0, LocalDataStore.getPendingEntries(7, "Wartung").size)
        assertEquals(0, LocalDataStore.getPendingEntries(8, "Ticket").size)
        assertEquals("Plan", LocalDataStore.getPendingChanges(7, "Wartung").single().name)

        // The file is 10 bytes, which passes the larger limit but fails the limit ten times
        // smaller.
        assertTrue(LocalFiles.isWithinSizeLimit(0.00001, photo))
        assertFalse(LocalFiles.isWithinSizeLimit(0.000001, photo))
        // Deleting the entry that was read back removes the file itself from disk.
        LocalFiles.deleteUploadFile(LocalDataStore.getPendingEntries(7, "Ticket").single())
        assertFalse(photo.exists())
    }
}
