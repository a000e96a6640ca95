/*
 * Two private builders do the work. ask shows a yes/no dialog that cannot be cancelled, and notice
 * shows an OK dialog. The many public methods only pick texts and button labels and pass their
 * Runnables on. Both builders return early for a null or finishing activity, so nothing shows and
 * no action runs. The sort and filter dialogs also write the user's choice into AppPrefs before
 * running the caller's action, and the caller then reads it back.
 */
package app.ui

import android.app.Activity
import android.location.Location
import android.text.InputType
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.WartungSortAdapter
import com.telvilor.SitemanTicketSystem.R

/**
 * Modal confirmation and notice dialogs. The action runs only on the positive choice; where a
 * second action is given it runs on the negative/reset choice.
 */
class ConfirmDialogHelper {
    companion object {
        /**
         * Both accessors return the companion itself, so callers can reach the methods through
         * instance or companion.
         */
        val instance get() = this
        val companion get() = this

        /**
         * Back press and outside touch cannot close this dialog, so only a button closes it. A
         * null Runnable just closes the dialog. The default labels are Ja and Nein.
         */
        private fun ask(activity: Activity?, title: String?, message: String?, onYes: Runnable?,
                        onNo: Runnable? = null, yes: Int = R.string.helpers_ja, no: Int = R.string.helpers_nein) {
            if (activity == null || activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes) { _, _ -> onYes?.run() }
                .setNegativeButton(no) { _, _ -> onNo?.run() }
                .show()
        }

        /**
         * With an onOk action the dialog becomes non-cancelable, so back press cannot skip the
         * action. Without one it can be dismissed freely.
         */
        private fun notice(activity: Activity?, title: String?, message: String?, onOk: Runnable? = null) {
            if (activity == null || activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(onOk == null)
                .setPositiveButton(R.string.helpers_ok) { _, _ -> onOk?.run() }
                .show()
        }

        /** "dokumente" or "fotos" → the plural word used in the texts. */
        private fun kind(activity: Activity, type: String): String =
            if (type == "fotos") activity.getString(R.string.helpers_fotos) else activity.getString(R.string.helpers_dokumente)

        /**
         * Picks the wording for all files or one file and inserts the plural. Any type other than
         * "fotos" counts as documents; for example "fotos" with all=true gives
         * helpers_hochladen_alle filled with the photos word.
         */
        private fun askUpload(activity: Activity?, type: String, all: Boolean, action: Runnable) {
            val a = activity ?: return
            val text = a.getString(if (all) R.string.helpers_hochladen_alle else R.string.helpers_hochladen_eins, kind(a, type))
            ask(a, null, text, action)
        }

        /**
         * Same text choice as askUpload, but the buttons read Löschen and Abbrechen.
         */
        private fun askDelete(activity: Activity?, type: String, all: Boolean, action: Runnable) {
            val a = activity ?: return
            val text = a.getString(if (all) R.string.helpers_loeschen_alle else R.string.helpers_loeschen_eins, kind(a, type))
            ask(a, null, text, action, yes = R.string.helpers_loeschen, no = R.string.helpers_abbrechen)
        }

        fun showLogoutConfirm(activity: Activity?, action: Runnable) =
            ask(activity, null, activity?.getString(R.string.helpers_abmelden_frage), action)

        /**
         * Shows the last stored position and, on yes, takes and stores a new one. With sendNow the
         * new position is taken without asking. The position is printed as AppPrefs keeps it, a
         * Float.
         */
        fun updateLocation(activity: Activity?, location: Location, sendNow: Boolean) {
            // The safe call means a null tracker simply does nothing.
            val update = Runnable { GpsTracker.getInstance(activity)?.startPeriodicUpdates() }
            // sendNow runs before the activity null check, so the update is started even without
            // an activity to show a dialog.
            if (sendNow) { update.run(); return }
            val a = activity ?: return
            // toFloat prints fewer digits than the Double would, so the shown coordinates match
            // the stored precision.
            val text = a.getString(R.string.helpers_standort_text, AppPrefs.getLastGpsUpdate(),
                location.latitude.toFloat().toString(), location.longitude.toFloat().toString())
            ask(a, a.getString(R.string.helpers_standort_titel), text, update)
        }

        /**
         * Three choices: info widget, menu widget, or cancel with no action. Unlike ask, this
         * dialog stays cancelable.
         */
        fun showWidgetPinDialog(activity: Activity?, pinInfo: Runnable, pinMenu: Runnable) {
            if (activity == null || activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setTitle(R.string.helpers_widget_titel)
                .setPositiveButton(R.string.helpers_widget_info) { _, _ -> pinInfo.run() }
                .setNeutralButton(R.string.helpers_widget_menu) { _, _ -> pinMenu.run() }
                .setNegativeButton(R.string.helpers_abbrechen, null)
                .show()
        }

        /**
         * A negative position shows nothing, so an action for a row that is not in the list cannot
         * run.
         */
        fun showDeleteConfirm(activity: Activity?, title: String, position: Int, action: Runnable) {
            if (position < 0) return
            ask(activity, null, activity?.getString(R.string.helpers_checkliste_loeschen, title), action,
                yes = R.string.helpers_loeschen, no = R.string.helpers_abbrechen)
        }

        /**
         * Sort dialog of a list: the chosen label is stored for the list key, then action runs.
         */
        fun confirm(activity: Activity?, key: String, action: Runnable) {
            // Nothing is stored unless a row is tapped. Abbrechen only closes the dialog.
            if (activity == null || activity.isFinishing) return
            // the options as rows of WartungSortAdapter, which marks the stored one
            val adapter = WartungSortAdapter(UiSupport.getSortOptions(key), key)
            // The list is built in code, so each call gets a new adapter holding the options for
            // this key.
            val list = RecyclerView(activity)
            list.layoutManager = LinearLayoutManager(activity)
            list.adapter = adapter
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.helpers_sortieren)
                .setView(list)
                .setNegativeButton(R.string.helpers_abbrechen, null)
                .show()
            // The click listener is attached after show() because the handler needs the dialog in
            // order to dismiss it.
            adapter.setOnItemClickListener(object : WartungSortAdapter.WartungSortClickListener {
                override fun onItemClick(item: String) {
                    // The label is stored before action runs, so the action already sees the new
                    // sort.
                    AppPrefs.setFilter(key, item)
                    dialog.dismiss()
                    action.run()
                }
            })
        }

        // Status numbers and names as the ticket rows show them (TicketMenuHelper.bindStatusButton)
        private val ticketStatuses = listOf(0 to R.string.ticket_adapter_status_neues_ticket, 1 to R.string.ticket_adapter_status_zugewiesen,
            2 to R.string.ticket_adapter_status_akzeptiert, 3 to R.string.ticket_adapter_status_start_anfahrt, 4 to R.string.ticket_adapter_status_vor_ort,
            5 to R.string.ticket_adapter_status_workaround, 6 to R.string.ticket_adapter_status_behoben, 7 to R.string.ticket_adapter_status_abbruch,
            8 to R.string.ticket_adapter_status_start_vorbereitung, 9 to R.string.ticket_adapter_status_abgeschlossen,
            10 to R.string.ticket_adapter_status_zugang_erfolgt, 11 to R.string.ticket_adapter_status_zurueckgewiesen,
            12 to R.string.ticket_adapter_status_zuordnung_entfernt, 13 to R.string.ticket_adapter_status_abschluss_bestaetigt,
            14 to R.string.ticket_adapter_status_onhold, 20 to R.string.ticket_adapter_status_verhinderung,
            21 to R.string.ticket_adapter_status_onhold_gesendet, 22 to R.string.ticket_adapter_status_onhold_abgelehnt,
            23 to R.string.ticket_adapter_status_storniert, 24 to R.string.ticket_adapter_status_nicht_behoben,
            25 to R.string.ticket_adapter_status_zurueckgewiesen_techniker, 26 to R.string.ticket_adapter_status_vorbereitet_intern,
            27 to R.string.ticket_adapter_status_vorbereitet_extern, 28 to R.string.ticket_adapter_status_bearbeitung_extern,
            29 to R.string.ticket_adapter_status_ticket_mit_mga)

        /**
         * Filter dialog of a list (station number; the history also its own filter, the tickets
         * list also by status and by ETA in hours): "OK" stores them and runs applied (cleared, which loads the list again, when the
         * ETA changed), "Zurücksetzen" clears the list's filters and runs cleared.
         */
        fun confirmWithCancel(activity: Activity?, key: String, applied: Runnable, cleared: Runnable) {
            // One dialog serves three layouts, chosen by key. "Ticket_Verlauf" gets the history
            // extras, "Ticket" gets the ETA field and status checkboxes, and any other key gets
            // only the station field.
            if (activity == null || activity.isFinishing) return
            // The station field is created here for every key and is placed into whichever
            // container the key selects.
            val input = EditText(activity)
            input.hint = activity.getString(R.string.helpers_filter_standort)
            input.setText(AppPrefs.getFilterStationNumber(key))
            // HistoryFilter adds the station field to its own layout, so the field must not be
            // added anywhere else for this key.
            val history = if (key == "Ticket_Verlauf") HistoryFilter(activity, input) else null
            val tickets = key == "Ticket"
            // The checkboxes edit this list in place, and OK writes it back for the tickets key.
            val chosen = AppPrefs.getFilterList(key)
            // Built for every key, but shown and stored only for tickets.
            val eta = EditText(activity)
            eta.hint = activity.getString(R.string.helpers_filter_eta)
            eta.inputType = InputType.TYPE_CLASS_NUMBER
            // A stored 0 means no ETA filter, so the field stays empty and shows its hint.
            if (AppPrefs.getFilterEta() != 0) eta.setText(AppPrefs.getFilterEta().toString())
            val scroll = ScrollView(activity)
            if (tickets) {
                val inputs = LinearLayout(activity)
                inputs.orientation = LinearLayout.VERTICAL
                inputs.addView(input)
                inputs.addView(eta)
                for ((status, name) in ticketStatuses) inputs.addView(CheckBox(activity).apply {
                    text = activity.getString(name)
                    isChecked = status in chosen
                    // The listener is attached after isChecked, so setting the initial state does
                    // not add the status a second time.
                    setOnCheckedChangeListener { _, checked -> if (checked) chosen.add(status) else chosen.remove(status) }
                })
                scroll.addView(inputs)
            }
            // The history layout wins. Tickets use the scroll container because the checkbox list
            // is long. Other keys get the bare field.
            AlertDialog.Builder(activity)
                .setTitle(R.string.helpers_filtern)
                .setView(history?.view ?: if (tickets) scroll else input)
                .setPositiveButton(R.string.helpers_ok) { _, _ ->
                    AppPrefs.setFilterStationNumber(key, input.text?.toString()?.trim() ?: "")
                    // Null for non-history keys, so only the history list stores its extras.
                    history?.store()
                    // Empty or non-numeric input counts as 0, meaning no ETA filter; for example
                    // "abc" gives 0.
                    val hours = eta.text?.toString()?.trim()?.toIntOrNull() ?: 0
                    // The ETA filter is applied by the server: a new one needs the list loaded
                    // again, which the list's reset action does.
                    val reload = tickets && hours != AppPrefs.getFilterEta()
                    // These are saved after reload is computed, because that comparison needs the
                    // old ETA. For example, stored 0 and typed 24 gives reload true, so cleared
                    // runs instead of applied.
                    if (tickets) {
                        AppPrefs.setFilterList(key, chosen)
                        AppPrefs.setFilterEta(hours)
                    }
                    // Exactly one of the two actions runs.
                    if (reload) cleared.run() else applied.run()
                }
                .setNeutralButton(R.string.helpers_zuruecksetzen) { _, _ ->
                    AppPrefs.setFilterStationNumber(key, "")
                    // Reset clears the status list and the ETA for every key, not only tickets.
                    AppPrefs.setFilterList(key, ArrayList())
                    AppPrefs.setFilterEta(0)
                    // For the history only the own-tickets flag is cleared; the stored ticket
                    // count is kept.
                    if (history != null) AppPrefs.setTechnicianHistoryCount(0)
                    cleared.run()
                }
                .setNegativeButton(R.string.helpers_abbrechen, null)
                .show()
        }

        /**
         * Cancelable notice titled Hinweis, since no OK action is passed.
         */
        fun showInfoDialog(activity: Activity?, info: String?) =
            notice(activity, activity?.getString(R.string.helpers_hinweis), info)

        fun showConfirm(activity: Activity?, title: String?, detail: String?) = notice(activity, title, detail)

        /** Notice that the value of a contact row ("E-Mail", "Telefon") cannot be used. */
        fun showConfirm(activity: Activity?, type: String) {
            val a = activity ?: return
            // Unknown types get the general text with the type name filled in.
            val text = when (type) {
                "E-Mail" -> a.getString(R.string.helpers_email_ungueltig)
                "Telefon" -> a.getString(R.string.helpers_telefon_ungueltig)
                else -> a.getString(R.string.helpers_eintrag_ungueltig, type)
            }
            notice(a, a.getString(R.string.helpers_hinweis), text)
        }

        /**
         * Three names for the same upload question.
         */
        fun confirmUpload(activity: Activity?, type: String, all: Boolean, action: Runnable) = askUpload(activity, type, all, action)
        fun confirmAction(activity: Activity?, type: String, all: Boolean, action: Runnable) = askUpload(activity, type, all, action)
        fun confirmUploadAll(activity: Activity?, type: String, all: Boolean, action: Runnable) = askUpload(activity, type, all, action)

        /**
         * Five names for the same delete question. The overload of confirmDelete without type and
         * all asks a different question.
         */
        fun confirmDelete(activity: Activity?, type: String, all: Boolean, action: Runnable) = askDelete(activity, type, all, action)
        fun showConfirmDialog(activity: Activity?, type: String, all: Boolean, action: Runnable) = askDelete(activity, type, all, action)
        fun confirmAccess(activity: Activity?, type: String, all: Boolean, action: Runnable) = askDelete(activity, type, all, action)
        fun confirmDeleteAction(activity: Activity?, type: String, all: Boolean, action: Runnable) = askDelete(activity, type, all, action)
        fun confirmDeleteAll(activity: Activity?, type: String, all: Boolean, action: Runnable) = askDelete(activity, type, all, action)

        /**
         * The items have no click handler, so the list is for display only. A null list shows an
         * empty dialog.
         */
        fun showChecklists(activity: Activity?, checklists: ArrayList<String>?) {
            if (activity == null || activity.isFinishing) return
            AlertDialog.Builder(activity)
                .setTitle(R.string.helpers_checklisten_titel)
                .setItems(checklists?.toTypedArray() ?: arrayOf(), null)
                .setPositiveButton(R.string.helpers_ok, null)
                .show()
        }

        fun confirmSend(activity: Activity?, action: Runnable) =
            ask(activity, null, activity?.getString(R.string.helpers_bericht_senden), action)

        /** Deletes a report (maintenance) or a clipboard entry after asking. */
        fun confirmDelete(activity: Activity?, action: Runnable) =
            ask(activity, null, activity?.getString(R.string.helpers_zwischenablage_eintrag_loeschen), action,
                yes = R.string.helpers_loeschen, no = R.string.helpers_abbrechen)

        fun show(activity: Activity?, action: Runnable) =
            ask(activity, null, activity?.getString(R.string.helpers_benachrichtigungen_loeschen), action,
                yes = R.string.helpers_loeschen, no = R.string.helpers_abbrechen)

        fun confirm(activity: Activity?, action: Runnable) =
            ask(activity, null, activity?.getString(R.string.helpers_benachrichtigung_loeschen), action,
                yes = R.string.helpers_loeschen, no = R.string.helpers_abbrechen)

        fun showDiscardDialog(activity: Activity?, action: Runnable) =
            ask(activity, null, activity?.getString(R.string.helpers_verwerfen), action)

        /** Type 1 lists the allowed file types; other types show the general note. */
        fun showDokumenteInfo(activity: Activity?, type: Int) {
            val a = activity ?: return
            val text = if (type == 1) a.getString(R.string.helpers_dokumente_info, FileTypes.extensionsText)
                       else a.getString(R.string.helpers_dokumente_info_allgemein)
            notice(a, a.getString(R.string.helpers_hinweis), text)
        }

        /**
         * Because onOk is given, this notice cannot be cancelled, and onOk runs only when OK is
         * pressed.
         */
        fun showDialog(activity: Activity?, onOk: Runnable) =
            notice(activity, null, activity?.getString(R.string.helpers_erfolgreich), onOk)

        fun confirmClearAll(activity: Activity?, action: Runnable) =
            ask(activity, null, activity?.getString(R.string.helpers_zwischenablage_leeren), action,
                yes = R.string.helpers_loeschen, no = R.string.helpers_abbrechen)
    }
}

/**
 * The ticket history's filters that its list sends to the server: own tickets only (technician 1)
 * and how many tickets, below the station number.
 */
private class HistoryFilter(activity: Activity, station: EditText) {
    /**
     * Checked only when the stored technician value is 1; any other number leaves it unchecked.
     */
    private val own = CheckBox(activity).apply {
        setText(R.string.verlauf_filter_eigene_tickets)
        isChecked = AppPrefs.getTechnicianHistoryCount() == 1
    }
    private val countLabel = TextView(activity).apply { setText(R.string.verlauf_filter_anzahl_tickets) }
    private val count = EditText(activity).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The stored count is shown as its number, so 0 shows as "0" rather than an empty field.
        setText(AppPrefs.getTicketHistoryCount().toString())
    }
    /**
     * The station field passed in becomes the first row, so it must not have a parent yet or
     * addView throws.
     */
    val view = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(station)
        addView(own)
        addView(countLabel)
        addView(count)
    }

    /**
     * The own-tickets flag is always written. The count is written only when it parses, so an
     * empty or non-numeric field keeps the stored count.
     */
    fun store() {
        AppPrefs.setTechnicianHistoryCount(if (own.isChecked) 1 else 0)
        count.text?.toString()?.toIntOrNull()?.let { AppPrefs.setTicketHistoryCount(it) }
    }
}
