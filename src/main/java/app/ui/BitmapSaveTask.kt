/*
 * Background task on AsyncTaskCoroutine. doInBackground compresses the bitmap into a new JPEG file
 * and returns it, or returns null. onPostExecute then passes that result to the listener. The
 * target folder is fixed when the task is constructed.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import app.task.AsyncTaskCoroutine
import java.io.File
import java.io.FileOutputStream

/**
 * Saves a bitmap as JPEG into a new file in the app's storage in the background; the listener gets
 * the file on the main thread, or null when there was nothing to save or writing failed.
 */
class BitmapSaveTask(context: Context, private val bitmap: Bitmap?, private val listener: OnSavedListener?) :
    AsyncTaskCoroutine<Unit, File?>() {

    /**
     * getExternalFilesDir returns null when external storage is unavailable; the internal files
     * folder is used then.
     */
    private val folder: File = context.getExternalFilesDir(null) ?: context.filesDir

    fun interface OnSavedListener {
        fun onSaved(file: File?)
    }

    override fun doInBackground(vararg input: Unit): File? {
        val source = bitmap ?: return null
        return try {
            // createTempFile inserts a random part between prefix and suffix, so two saves in the
            // same millisecond still get distinct names.
            val file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", folder)
            // Quality 90 of 100; use closes the stream even when compress throws.
            FileOutputStream(file).use { out -> source.compress(Bitmap.CompressFormat.JPEG, 90, out) }
            file
        } catch (e: Exception) {
            Logger.error("BitmapSaveTask: " + e.message)
            null
        }
    }

    override fun onPostExecute(result: File?) {
        listener?.onSaved(result)
    }

}
