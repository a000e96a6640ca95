/*
 * Deletes single files, the files of upload entries and whole folder contents, and checks a file's
 * size against a megabyte limit.
 */
package app.ui

import android.app.Activity
import app.model.FileEntry
import java.io.File

/**
 * Files the app keeps in its own storage (photos and documents waiting for upload, temp files).
 */
object LocalFiles {
    fun deleteFile(file: File?) {
        // Whether the delete succeeded is not reported to the caller.
        if (file != null && file.exists()) file.delete()
    }

    fun deleteUploadFile(entry: FileEntry?) {
        deleteFile(entry?.file)
    }

    fun deleteFiles(entries: List<FileEntry>?) {
        entries?.forEach { deleteUploadFile(it) }
    }

    /**
     * Deletes every file stored in the app's files and external files folders (on logout).
     */
    fun clearAll(activity: Activity?) {
        val ctx = activity ?: return
        // Only the contents are deleted and the folders themselves stay. An unavailable external
        // folder comes back as null and is skipped.
        listOfNotNull(ctx.filesDir, ctx.getExternalFilesDir(null)).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    fun isWithinSizeLimit(megabytes: Double, file: File?): Boolean {
        if (file == null) return false
        // Megabytes are binary, so 2.0 allows up to 2,097,152 bytes. A file that does not exist
        // has length 0 and passes.
        return file.length() <= megabytes * 1024 * 1024
    }
}
