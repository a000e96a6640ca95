/*
 * Background task on AsyncTaskCoroutine. doInBackground looks up the document's display name,
 * creates a file in the app folder prefixed with the current milliseconds, and streams the content
 * into it. onPostExecute passes the file, or null, to the listener. The resolver and folder come
 * from the activity when the task is constructed.
 */
package app.ui

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import app.task.AsyncTaskCoroutine
import java.io.File

/**
 * Copies a picked document (content Uri) into a file in the app's storage, keeping its display
 * name; the listener gets the file on the main thread, or null on failure.
 */
class CopyUriToFileTask(activity: Activity, private val uri: Uri?, private val listener: OnCopiedListener?) :
    AsyncTaskCoroutine<Unit, File?>() {

    private val resolver = activity.contentResolver
    /**
     * Falls back to internal files when getExternalFilesDir returns null.
     */
    private val folder: File = activity.getExternalFilesDir(null) ?: activity.filesDir

    interface OnCopiedListener {
        fun onCopied(file: File?)
    }

    private fun displayName(source: Uri): String {
        var name: String? = null
        try {
            // Reads only the DISPLAY_NAME column of the first row. No row, or a null value, leaves
            // name null.
            resolver.query(source, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) name = cursor.getString(0)
            }
        } catch (e: Exception) {
            // A failed query does not fail the copy; the fallbacks below choose the name.
            name = null
        }
        // Slashes become underscores so the name stays one file inside folder; for example
        // "a/b.pdf" becomes "a_b.pdf". Without a display name the last path segment is used, and
        // without that "dokument".
        return name?.replace('/', '_') ?: (source.lastPathSegment?.substringAfterLast('/') ?: "dokument")
    }

    override fun doInBackground(vararg input: Unit): File? {
        val source = uri ?: return null
        return try {
            // The millisecond prefix keeps two copies of the same document apart, giving names
            // like "<millis>_b.pdf".
            val file = File(folder, System.currentTimeMillis().toString() + "_" + displayName(source))
            // A null stream returns null before the file is opened for writing, so no file is
            // created.
            val stream = resolver.openInputStream(source) ?: return null
            stream.use { inp -> file.outputStream().use { out -> inp.copyTo(out) } }
            file
        } catch (e: Exception) {
            Logger.error("CopyUriToFileTask: " + e.message)
            null
        }
    }

    override fun onPostExecute(result: File?) {
        listener?.onCopied(result)
    }

}
