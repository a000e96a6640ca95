package app.ui

import app.model.FileEntry

/**
 * Uploads of a ticket or maintenance kept on the device because they were not sent yet.
 */
object LocalDataStore {
    /** Photos/notes not yet sent. */
    fun getPendingEntries(number: Int, typ: String): List<FileEntry> = AppPrefs.loadNoteBackups(number, typ)

    /** Documents not yet sent. */
    fun getPendingChanges(number: Int, typ: String): List<FileEntry> = AppPrefs.loadDocumentBackups(number, typ)
}
