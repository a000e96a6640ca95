/*
 * Shows short text messages as Snackbars in a CoordinatorLayout, either a host stored in the
 * companion or one passed per call. Every show function picks the passed view first, then the
 * stored host, and does nothing if both are null. The text is then mapped, so anything containing
 * "Unauthorized" becomes the session-expired notice, the Snackbar is set to wrap lines, and it is
 * shown unless the text is null, empty or "-". The host must be assigned before the calls without
 * a view argument.
 */
package app.ui

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.telvilor.SitemanTicketSystem.R

/**
 * Zentraler Meldungen-Helfer:
 * - Zeigt Snackbars im gesetzten oder übergebenen CoordinatorLayout-Host.
 * - Enthält Spezial-Mapping für Unauthorized -> Hinweis auf ungültige/abgelaufene Sitzung (mehrzeilig)
 * - Ohne Host, bei leerer Meldung oder "-" wird nichts angezeigt
 */
class SnackbarHelper {
    /**
     * The companion holds a view statically; it stays referenced until host is replaced or set to
     * null.
     */
    @SuppressLint("StaticFieldLeak")
    companion object {
        private var hostLayout: CoordinatorLayout? = null

        var host: CoordinatorLayout?
            get() = hostLayout
            set(value) { hostLayout = value }

        private fun String?.resolveMessage(ctx: CoordinatorLayout?): String? {
            val msg = this
            // Matches case-insensitively, e.g. "HTTP 401 Unauthorized" becomes the string
            // resource; a built-in text is used if the resource cannot be read.
            return if (msg?.contains("Unauthorized", ignoreCase = true) == true) {
                ctx?.context?.getString(R.string.error_sitzung_ungueltig)
                    ?: "Ihre Sitzung ist ungültig oder abgelaufen.\nEs ist ein neues Login erforderlich!"
            } else msg
        }

        /**
         * Lets multi-line texts such as the session notice wrap instead of being cut to one line.
         */
        fun Snackbar?.makeMultiline() {
            this?.view
                ?.findViewById<TextView?>(R.id.snackbar_text)
                ?.isSingleLine = false
        }

        fun showMessage(message: String?) {
            val g = host ?: return
            val msg = message.resolveMessage(g)
            // 3000 is taken as a custom duration in milliseconds.
            val snackbar = msg?.let { Snackbar.make(g, it, 3000) }
            snackbar.makeMultiline()
            // "-" counts as no message, like null or empty.
            if (msg.isNullOrEmpty() || msg == "-") return
            snackbar?.show()
        }

        fun showMessageFor(message: String?, duration: Int) {
            val g = host ?: return
            val msg = message.resolveMessage(g)
            // duration accepts Snackbar's LENGTH_ constants or a custom time in milliseconds.
            val snackbar = msg?.let { Snackbar.make(g, it, duration) }
            snackbar.makeMultiline()
            if (msg.isNullOrEmpty() || msg == "-") return
            snackbar?.show()
        }

        fun showMessageIn(message: String?, view: CoordinatorLayout?) {
            // An explicit view wins over the stored host.
            val g = view ?: host ?: return
            val msg = message.resolveMessage(g)
            val snackbar = msg?.let { Snackbar.make(g, it, 3000) }
            snackbar.makeMultiline()
            if (msg.isNullOrEmpty() || msg == "-") return
            snackbar?.show()
        }

        fun showMessageInFor(message: String?, view: CoordinatorLayout?, duration: Int) {
            val g = view ?: host ?: return
            val msg = message.resolveMessage(g)
            val snackbar = msg?.let { Snackbar.make(g, it, duration) }
            snackbar.makeMultiline()
            if (msg.isNullOrEmpty() || msg == "-") return
            snackbar?.show()
        }

        fun showError(throwable: Throwable?, view: CoordinatorLayout? = null) {
            val g = view ?: host ?: return
            // toString() gives the class name plus message, so an exception whose message contains
            // "Unauthorized" also shows the session notice.
            val msg = throwable.toString().resolveMessage(g)
            val snackbar = msg?.let { Snackbar.make(g, it, 3000) }
            snackbar.makeMultiline()
            if (msg.isNullOrEmpty() || msg == "-") return
            snackbar?.show()
        }
    }
}
