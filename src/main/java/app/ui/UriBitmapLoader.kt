/*
 * Decodes a bitmap from a content Uri and hands it, or null, to BitmapCallback in onPostExecute.
 * doInBackground first decodes the Uri's file descriptor with BitmapFactory. When that yields
 * nothing, it decodes again through ImageDecoder on API 28 and newer, or through MediaStore on
 * older versions.
 */
package app.ui

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.task.AsyncTaskCoroutine

class UriBitmapLoader : AsyncTaskCoroutine<Uri, Bitmap?> {
    private val callback: BitmapCallback?
    private val resolver: ContentResolver?

    constructor(resolver: ContentResolver?, callback: BitmapCallback?) : super() {
        this.resolver = resolver
        this.callback = callback
    }

    interface BitmapCallback {
        fun onBitmapLoaded(bitmap: Bitmap?)
    }

    override fun doInBackground(vararg params: Uri): Bitmap? {
        // Only params[0] is used. A null from the descriptor path, for any reason, triggers the
        // second decoder.
        val decoded = decodeWithDescriptor(params[0])
        return if (decoded != null) decoded else decodeWithImageDecoder(params[0])
    }

    private fun decodeWithDescriptor(uri: Uri?): Bitmap? {
        if (uri == null) {
            return null
        }
        val contentResolver = resolver
        if (contentResolver == null) {
            return null
        }
        return try {
            // Opens the Uri read-only. A null descriptor returns null, which still sends
            // doInBackground on to the second decoder.
            val fileDescriptor = contentResolver.openFileDescriptor(uri, "r") ?: return null
            val fd = fileDescriptor.fileDescriptor ?: return null
            val raw = BitmapFactory.decodeFileDescriptor(fd)
            fileDescriptor.close()
            raw
        } catch (e: OutOfMemoryError) {
            null
        } catch (e: Exception) {
            decodeWithImageDecoder(uri)
        }
    }

    private fun decodeWithImageDecoder(uri: Uri?): Bitmap? {
        if (uri == null) {
            return null
        }
        val contentResolver = resolver
        if (contentResolver == null) {
            return null
        }
        try {
            // ImageDecoder exists from API 28 (P); earlier versions use
            // MediaStore.Images.Media.getBitmap. Any failure here, including OutOfMemoryError,
            // returns null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri))
            } else {
                MediaStore.Images.Media.getBitmap(contentResolver, uri)
            }
        } catch (e: OutOfMemoryError) {
            return null
        } catch (e: Exception) {
            return null
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        callback?.onBitmapLoaded(result)
    }
}
