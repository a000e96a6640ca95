/*
 * Every open and openUrl variant ends in open(context, layout, url). That method sends an
 * ACTION_VIEW intent for the parsed address. If starting the intent throws, it shows an error text
 * that names the url. A null context does nothing.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.telvilor.SitemanTicketSystem.R

/**
 * Opens a web address in the browser; when that fails a message is shown in the layout (or as a
 * toast without one).
 */
class CustomTabsLauncher {
    companion object {
        /**
         * Returns the companion itself, for callers that reach the methods through companion.
         */
        val companion get() = this

        fun open(context: Context?, layout: CoordinatorLayout?, url: String) {
            val ctx = context ?: return
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or startActivity throws.
                if (ctx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            } catch (e: Exception) {
                val message = ctx.getString(R.string.helpers_url_fehler, url)
                // A snackbar needs a layout to attach to; without one a toast is shown.
                if (layout != null) UiSupport.showSnackbar(layout, message) else UiSupport.showToast(message)
            }
        }

        fun open(context: Context?, url: String) = open(context, null, url)
        fun openUrl(context: Context?, layout: CoordinatorLayout?, url: String) = open(context, layout, url)
        fun openUrl(context: Context?, url: String) = open(context, null, url)
        fun openUrlInLayout(context: Context?, root: CoordinatorLayout?, url: String) = open(context, root, url)
    }
}
