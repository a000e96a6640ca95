package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.telvilor.SitemanTicketSystem.R

/**
 * Reine Kontakt-Aktionen: Mail, Telefon, Karten, Teilen und Kopieren.
 *
 * Alle Intents laufen in eigenen try/catch-Bloecken.
 */
class ContactActions {

    companion object {

    /**
     * Setzt den Text in die Zwischenablage und meldet den Erfolg in der Snackleiste.
     */
    private fun setClipboardText(context: Context?, value: String, layout: CoordinatorLayout?) {
        // Without a context or clipboard service, nothing is copied and no message is shown.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboard != null) {
            // The first argument is only the clip's label. The copied content is value.
            clipboard.setPrimaryClip(ClipData.newPlainText("com.example.SitemanTicketSystem", value))
            Helper.showSnackbar(layout, context?.getString(R.string.kontakt_util_kopieren_erfolg))
        }
    }

    /**
     * Erzeugt den Text für Teilen-E-Mail/Teilen-Telefon aus den String-Ressourcen.
     */
    private fun buildShareText(type: String, value: String, context: Context?): String? {
        // The name is built from the stored login names, even if they are empty.
        val userFullName = "${AppPrefs.loginFirstName} ${AppPrefs.loginLastName}"
        // Only the two known type strings produce text. Any other type, or a null context, yields
        // null.
        return when (type) {
            "Teilen-E-Mail" ->
                if (context != null) context.getString(R.string.kontakt_util_teilen_email, value, userFullName) else null
            "Teilen-Telefon" ->
                if (context != null) context.getString(R.string.kontakt_util_teilen_mobil, value, userFullName) else null
            else -> null
        }
    }

    /**
     * Öffnet die E-Mail-Anwendung mit der übergebenen E-Mail-Adresse.
     * Führt bei fehlender Anwendung zu einer Meldung in der Snackleiste.
     *
     * @param email die E-Mail-Adresse
     * @param rootLayout das Layout für die Meldung in der Snackleiste
     */
    fun sendEmail(context: Context?, email: String, rootLayout: CoordinatorLayout?) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto: $email"))
            context?.startActivity(intent)
        } catch (e: Exception) {
            Helper.showSnackbar(rootLayout, context?.getString(R.string.kontakt_util_keine_email_app))
        }
    }


    /**
     * Kopiert den übergebenen Text in die Zwischenablage.
     * Führt bei fehlender Kopieranweisung zu einer Meldung in der Snackleiste.
     *
     * @param toCopy der zu kopierende Text
     * @param rootLayout das Layout für die Meldung in der Snackleiste
     */
    fun copyText(context: Context?, toCopy: String, rootLayout: CoordinatorLayout?) {
        try {
            // Zwischenablage über den Hauptthread setzen.
            val clipHandler = Handler(Looper.getMainLooper())
            // The clipboard is set later on the main thread. The catch therefore covers only
            // creating the Handler and posting, not the copy itself.
            clipHandler.post { setClipboardText(context, toCopy, rootLayout) }
        } catch (e: Exception) {
            Helper.showSnackbar(rootLayout, context?.getString(R.string.kontakt_util_kopieren_fehler))
        }
    }


    /**
     * Öffnet die Anwendung um Karten anzuzeigen. Dabei wird versucht Google Maps direkt anzusprechen.
     * Sollte dies scheitern wird nocheinmal der Standardweg des Betriebssystems verwendet.
     *
     * @param lat der Breitengrad der anzuzeigenden Position
     * @param lng der Längengrad der anzuzeigenden Position
     */
    fun openMaps(context: Context?, lat: Double, lng: Double) {
        // A coordinate of exactly 0.0 is treated as "no position", and the method returns without
        // any message.
        if (lat == 0.0) return
        if (lng == 0.0) return
        try {
            val packageName = "com.google.android.apps.maps"
            val uri = "http://maps.google.com/maps?daddr=$lat, $lng"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            // Binding the intent to the Maps package makes startActivity throw if that app is
            // missing. The catch then retries without a package so any map handler can open it.
            intent.setPackage(packageName)
            context?.startActivity(intent)
        } catch (e: Exception) {
            try {
                val uri = "http://maps.google.com/maps?daddr=$lat, $lng"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                context?.startActivity(intent)
            } catch (e1: Exception) {
                // This error goes through SnackbarHelper rather than a root layout, because this
                // method gets no layout.
                SnackbarHelper.showMessage(context?.getString(R.string.kontakt_util_google_maps))
            }
        }
    }

    /**
     * Öffnet den Teilen-Dialog und übernimmt dabei den Namen des angemeldeten Benutzers.
     * Sollte es beim Öffnen des Dialogs zu einem Fehler kommen wird dies als Meldung in der Snackleiste angezeigt.
     *
     * @param type der Typ des zu teilenden Kontakts (Teilen-E-Mail, Teilen-Telefon)
     * @param value der zu teilende Wert (E-Mail-Adresse, Telefonnummer)
     * @param rootLayout das Layout für die Meldung in der Snackleiste
     */
    fun shareContact(type: String, value: String, context: Context?, rootLayout: CoordinatorLayout?) {
        // Returns silently for an unknown type or a null context, so no chooser and no message
        // appear.
        val data = buildShareText(type, value, context) ?: return
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            setType("text/plain")
            putExtra(Intent.EXTRA_TEXT, data)
        }
        try {
            // With a null context, nothing is started and no error message is shown.
            context?.let { ctx ->
                ctx.startActivity(Intent.createChooser(sendIntent, ctx.getString(R.string.kontakt_util_teilen_titel)))
            }
        } catch (e: Exception) {
            Helper.showSnackbar(rootLayout, context?.getString(R.string.kontakt_util_teilen_nicht_moeglich))
        }
    }

    /**
     * Öffnet die Anwendung um Kontakte anzurufen. Wird eine entsprechende Anwendung nicht gefunden,
     * wird dies als Meldung mit der Snackleiste angezeigt.
     *
     * @param telefonNummer die den Anruf darstellende Nummer
     * @param rootLayout das Layout für die Meldung in der Snackleiste
     */
    fun dialPhone(context: Context?, telefonNummer: String, rootLayout: CoordinatorLayout?) {
        try {
            // fromParts builds the tel URI from the raw number without concatenating strings. The
            // dialer only prefills the number and does not call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telefonNummer, null))
            context?.startActivity(intent)
        } catch (e: Exception) {
            Helper.showSnackbar(rootLayout, context?.getString(R.string.kontakt_util_keine_telefon_nummer))
        }
    }
    }
}
