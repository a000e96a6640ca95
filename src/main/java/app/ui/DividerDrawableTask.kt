/*
 * Loads the theme's list divider drawable, tints it with the app text color and attaches it to a
 * RecyclerView as a vertical divider decoration. doInBackground only reads the drawable, and
 * onPostExecute receives that result and does all the work on the view.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.task.AsyncTaskCoroutine
import com.telvilor.SitemanTicketSystem.R

/**
 * Async-Task, um im Hintergrund das Listen-Trenner-Drawable zu laden und einzufaerben.
 */
class DividerDrawableTask(
    private val context: Context,
    private val recyclerView: RecyclerView?
) : AsyncTaskCoroutine<String, Drawable?>() {

    override fun doInBackground(vararg strings: String): Drawable? {
        return try {
            // The styled attributes array is recycled once the drawable is read; any failure while
            // reading yields null.
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
            val drawable = attrs.getDrawable(0)
            attrs.recycle()
            drawable
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(drawable: Drawable?) {
        if (recyclerView != null) {
            val itemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
            // Without a drawable the decoration is still added, keeping whatever divider
            // DividerItemDecoration set up itself.
            if (drawable != null) {
                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.color_text))
                itemDecoration.setDrawable(drawable)
            }
            recyclerView.addItemDecoration(itemDecoration)
        }
    }

}
