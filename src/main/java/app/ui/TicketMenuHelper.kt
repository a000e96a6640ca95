/*
 * Builds popup action menus for a ticket or maintenance item, binds a status button's icon, text
 * and tint to a numeric status code, and picks the label of a step's action button. Item ids link
 * the builders to their click handlers: showActionMenu pairs with handleMenuItem and showBasicMenu
 * with handleReducedMenuItem, so an id means one thing only inside its own pair. Handlers pass the
 * item's id, mode, mandant and subtitle to the target screen, either in a parcelable handed to
 * ActivityLauncher or through static setters on the target activity, which must run before
 * startActivity. Label and menu logic read static state on TicketStepsFragment and
 * MaintenanceStepsFragment instead of taking it as arguments.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat

import app.maintenance2.MaintenanceStepsFragment
import app.model.ActivityLauncher
import app.model.DokumenteActivityParcelable
import app.model.FotosActivityParcelable
import app.model.KommentarActivityParcelable
import app.model.VerhinderungActivityParcelable
import app.ticket.TicketStepsFragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AnfrageActivity
import com.telvilor.sitemanTicketSystem.KeinFehlerActivity
import com.telvilor.sitemanTicketSystem.MangelticketActivity
import com.telvilor.sitemanTicketSystem.MangelticketsActivity
import com.telvilor.sitemanTicketSystem.WartungsprotokollActivity
import com.telvilor.sitemanTicketSystem.ZurueckweisungActivity

/**
 * Holds no instance state; every member sits in the companion object and is called statically.
 */
class TicketMenuHelper {
    companion object {

        /**
         * The lint suppression covers MenuBuilder.setOptionalIconsVisible, which is a restricted
         * appcompat API.
         */
        @SuppressLint("RestrictedApi")
        fun showActionMenu(view: View, context: Context?, id: Int, mode: String, mandant: Int, subtitle: String?) {
            // A null context returns before any menu exists, so the click lambda at the end always
            // captures a non-null context, and the `context!!` calls in handleMenuItem cannot
            // throw on this path.
            if (context == null) return

            // The popup is built on the themed wrapper context, while strings and drawables below
            // are still loaded from the caller's context.
            val wrapper = PopupMenuStyler.createPopupThemeContext(context)
            val menu = androidx.appcompat.widget.PopupMenu(wrapper, view)

            // Popup menus hide item icons by default, and only a MenuBuilder exposes the switch
            // that turns them on, hence the type check before the cast.
            if (menu.getMenu() is MenuBuilder) {
                val menuBuilder = menu.getMenu() as MenuBuilder
                menuBuilder.setOptionalIconsVisible(true)
            }

            // Modes are compared as exact strings. Any other value, for example "wartung" in lower
            // case, counts as neither mode and gets only documents, photos, comment and rejection
            // (ids 1, 2, 3, 5).
            val isTicket = (mode == "Ticket")
            val isWartung = (mode == "Wartung")
            val isMandant = (mandant == 1)

            // Only Ticket mode calls TicketStepsFragment.refresh(), and it runs before any item is
            // added.
            if (isTicket) {
                TicketStepsFragment.refresh()
            } else if (isWartung) {
                MaintenanceStepsFragment.readOnly
            }

            // Each item uses the same number for its id and its order, so the popup lists items in
            // id order, and handleMenuItem dispatches on that id.
            menu.getMenu().add(0, 1, 1, context.getString(R.string.dokumente_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_dokument))
            menu.getMenu().add(0, 2, 2, context.getString(R.string.fotos_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_image_add))
            menu.getMenu().add(0, 3, 3, context.getString(R.string.kommentar_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_kommentar))

            // Id 4 (prevention) exists only in Ticket mode, so a maintenance menu has a gap
            // between comment (3) and rejection (5).
            if (isTicket) {
                menu.getMenu().add(0, 4, 4, context.getString(R.string.verhinderung_title))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold))
            }

            menu.getMenu().add(0, 5, 5, context.getString(R.string.zurueckweisung_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_zurueckweisung))

            // Id 6, the maintenance protocol, appears only in Wartung mode.
            if (isWartung) {
                menu.getMenu().add(0, 6, 6, context.getString(R.string.wartungsprotokoll_title))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_wartungsprotokoll))
            }

            // Creating a defect ticket needs a known mode and mandant exactly 1. Example: mode
            // "Wartung" with mandant 1 shows it, while mandant 0 or 2 does not.
            val canCreateTicket = (isTicket || isWartung) && isMandant
            if (canCreateTicket) {
                menu.getMenu()
                    .add(0, 7, 7, context.getString(R.string.ticket_entstoerung_mangel_ticket_erstellen))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_mangelticket))
            }

            // Uses the same test as canCreateTicket, so ids 7 and 8 always appear or vanish
            // together.
            val canOpenTickets = (isTicket || isWartung) && isMandant
            if (canOpenTickets) {
                menu.getMenu()
                    .add(0, 8, 8, context.getString(R.string.ticket_entstoerung_mangel_tickets_oeffnen))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_ticket_mit_mga))
            }

            // Id 9 needs Ticket mode and mandant 1; a maintenance item never gets it. Example:
            // Ticket with mandant 1 yields ids 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, ten items in all.
            if (isTicket && isMandant) {
                menu.getMenu().add(0, 9, 9, context.getString(R.string.kein_fehler))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_kein_fehler))
            }

            // The request (assignment for a ticket, appointment for a maintenance) for both modes.
            if (isTicket || isWartung) {
                // The title text depends on the mode, but the id stays 10 in both cases, so
                // handleMenuItem treats both modes the same.
                menu.getMenu().add(0, 10, 10, context.getString(if (isTicket) R.string.ticket_details_anfrage_ticket else R.string.ticket_details_anfrage_wartung))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_response_message))
            }

            // Id 11 is Ticket-only with mandant 1. Example: Wartung with mandant 0 ends up with
            // ids 1, 2, 3, 5, 6, 10.
            if (isTicket && isMandant) {
                menu.getMenu().add(0, 11, 11, context.getString(R.string.neu_laden_vodafone))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_refresh))
            }

            // The lambda captures the arguments of this call, so a later click acts on the item
            // the menu was opened for, not on any item selected since.
            menu.setOnMenuItemClickListener { item -> handleMenuItem(id, mode, mandant, subtitle, context, item) }
            // The built popup is handed to PopupMenuStyler.tintMenuIcons together with the
            // caller's context as the last step.
            PopupMenuStyler.tintMenuIcons(menu, context)
        }

        // Reduced menu: documents, photos, comment and maintenance protocol.
        @SuppressLint("RestrictedApi")
        fun showBasicMenu(view: View, context: Context?, id: Int, mode: String, mandant: Int, subtitle: String?) {
            // Like showActionMenu, returns before building anything when there is no context.
            if (context == null) return

            val wrapper = PopupMenuStyler.createPopupThemeContext(context)
            val menu = androidx.appcompat.widget.PopupMenu(wrapper, view)

            if (menu.getMenu() is MenuBuilder) {
                val menuBuilder = menu.getMenu() as MenuBuilder
                menuBuilder.setOptionalIconsVisible(true)
            }

            // The items do not depend on mode or mandant. Those values are only forwarded to the
            // targets by handleReducedMenuItem.
            menu.getMenu().add(0, 1, 1, context.getString(R.string.dokumente_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_dokument))
            menu.getMenu().add(0, 2, 2, context.getString(R.string.fotos_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_image_add))
            menu.getMenu().add(0, 3, 3, context.getString(R.string.kommentar_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_kommentar))
            // Id 4 here opens the maintenance protocol, whereas in showActionMenu id 4 is the
            // prevention item. Ids are only meaningful with the matching handler, so this menu
            // must keep handleReducedMenuItem.
            menu.getMenu().add(0, 4, 4, context.getString(R.string.wartungsprotokoll_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_wartungsprotokoll))

            menu.setOnMenuItemClickListener { item -> handleReducedMenuItem(id, mode, mandant, subtitle, context, item) }
            PopupMenuStyler.tintMenuIcons(menu, context)
        }

        /**
         * Forwards unchanged to bindStatusButton, so both names behave the same.
         */
        fun setStatusButton(mode: String, hidden: Boolean, status: Int?, btn: MaterialButton?, info: String, iconState: ImageView?) = bindStatusButton(mode, hidden, status, btn, info, iconState)

        /**
         * Sets icon and text from a per-mode table of status codes. It never sets the button to
         * VISIBLE: a known code leaves the visibility the button already had, and an unknown or
         * null code hides it. A null button makes the call do nothing, including leaving iconState
         * untouched.
         */
        fun bindStatusButton(mode: String, hidden: Boolean, status: Int?, btn: MaterialButton?, info: String, iconState: ImageView?) {
            if (btn == null) return

            val context = btn.context

            // A hidden button also hides the info icon: an empty info string makes
            // updateInfoVisibility set iconState to GONE and skip the margin change.
            if (hidden) {
                btn.setVisibility(View.GONE)
                updateInfoVisibility(false, "", iconState, btn, context)
                return
            }

            // Only the exact string "Ticket" uses the ticket table. Every other mode, not just
            // "Wartung", falls to the maintenance table.
            if (mode == "Ticket") {
                when (status) {
                    0 -> { // Neues Ticket
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_ticket))
                        btn.setText(context.getString(R.string.ticket_adapter_status_neues_ticket))
                        // Only some codes set backgroundTintList: 0 sets the primary color, and
                        // the red group sets red. The other codes leave whatever tint the button
                        // already carries, for example red from an earlier on-hold status.
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_primary))
                    }
                    1 -> { // Zugewiesen
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_projektleiter))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zugewiesen))
                    }
                    2 -> { // Akzeptiert
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_akzeptiert))
                        btn.setText(context.getString(R.string.ticket_adapter_status_akzeptiert))
                    }
                    3 -> { // Start Anfahrt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_start_anfahrt))
                        btn.setText(context.getString(R.string.ticket_adapter_status_start_anfahrt))
                    }
                    4 -> { // Vor Ort
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_location))
                        btn.setText(context.getString(R.string.ticket_adapter_status_vor_ort))
                    }
                    5 -> { // Workaround
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_workaround))
                        btn.setText(context.getString(R.string.ticket_adapter_status_workaround))
                    }
                    6 -> { // Behoben
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_check))
                        btn.setText(context.getString(R.string.ticket_adapter_status_behoben))
                    }
                    7 -> { // Abbruch
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_abbruch))
                        btn.setText(context.getString(R.string.ticket_adapter_status_abbruch))
                    }
                    8 -> { // Start der Vorbereitung
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_wartung))
                        btn.setText(context.getString(R.string.ticket_adapter_status_start_vorbereitung))
                    }
                    9 -> { // Abgeschlossen
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_abschluss))
                        btn.setText(context.getString(R.string.ticket_adapter_status_abgeschlossen))
                    }
                    10 -> { // Zugang erfolgt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_anmelden))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zugang_erfolgt))
                    }
                    11 -> { // Zurueckgewiesen
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_zurueckweisung))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zurueckgewiesen))
                    }
                    12 -> { // Zuordnung entfernt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_zuordnung_entfernt))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zuordnung_entfernt))
                    }
                    13 -> { // Abschluss-Bestaetigung
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_abschluss))
                        btn.setText(context.getString(R.string.ticket_adapter_status_abschluss_bestaetigt))
                    }
                    14 -> { // On Hold
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold))
                        btn.setText(context.getString(R.string.ticket_adapter_status_onhold))
                        // The ticket codes that turn the button red are 14 and 20 to 24.
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_material_red))
                    }
                    20 -> { // Verhinderung
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold))
                        btn.setText(context.getString(R.string.ticket_adapter_status_verhinderung))
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_material_red))
                    }
                    21 -> { // On Hold Abschlussbericht gesendet
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_abschlussbericht_gesendet))
                        btn.setText(context.getString(R.string.ticket_adapter_status_onhold_gesendet))
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_material_red))
                    }
                    22 -> { // On Hold abgelehnt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold_abgelehnt))
                        btn.setText(context.getString(R.string.ticket_adapter_status_onhold_abgelehnt))
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_material_red))
                    }
                    23 -> { // Storniert
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_storniert))
                        btn.setText(context.getString(R.string.ticket_adapter_status_storniert))
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_material_red))
                    }
                    24 -> { // Nicht Behoben
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_error))
                        btn.setText(context.getString(R.string.ticket_adapter_status_nicht_behoben))
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_material_red))
                    }
                    25 -> { // Zurueckgewiesen Techniker
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_zurueckweisung))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zurueckgewiesen_techniker))
                    }
                    26 -> { // Vorbereitet intern
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_vorbereitet_intern))
                        btn.setText(context.getString(R.string.ticket_adapter_status_vorbereitet_intern))
                    }
                    27 -> { // Vorbereitet extern
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_vorbereitet_extern))
                        btn.setText(context.getString(R.string.ticket_adapter_status_vorbereitet_extern))
                    }
                    28 -> { // Bearbeitung Extern
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_bearbeitung_extern))
                        btn.setText(context.getString(R.string.ticket_adapter_status_bearbeitung_extern))
                    }
                    29 -> { // Ticket mit MGA
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_ticket_mit_mga))
                        btn.setText(context.getString(R.string.ticket_adapter_status_ticket_mit_mga))
                    }
                    else -> {
                        // Reached for a null status and for codes outside 0–14 and 20–29, for
                        // example 17 or 30.
                        btn.setVisibility(View.GONE)
                    }
                }
            } else {
                // The maintenance table uses different meanings for shared codes: 6, 13 and 14
                // differ from the ticket table, and prevention is 15 here but 20 for tickets.
                when (status) {
                    0 -> { // Neue Wartung
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_wartung))
                        btn.setText(context.getString(R.string.ticket_adapter_status_neue_wartung))
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_primary))
                    }
                    1 -> { // Zugewiesen
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_projektleiter))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zugewiesen))
                    }
                    2 -> { // Akzeptiert
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_akzeptiert))
                        btn.setText(context.getString(R.string.ticket_adapter_status_akzeptiert))
                    }
                    3 -> { // Start Anfahrt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_start_anfahrt))
                        btn.setText(context.getString(R.string.ticket_adapter_status_start_anfahrt))
                    }
                    4 -> { // Vor Ort
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_location))
                        btn.setText(context.getString(R.string.ticket_adapter_status_vor_ort))
                    }
                    // There is no maintenance code 5, so status 5 in Wartung mode hides the button
                    // through the else branch.
                    6 -> { // Durchgefuehrt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_check))
                        btn.setText(context.getString(R.string.ticket_adapter_status_wartung_durchgefuehrt))
                    }
                    7 -> { // Abbruch
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_abbruch))
                        btn.setText(context.getString(R.string.ticket_adapter_status_abbruch))
                    }
                    8 -> { // Start der Vorbereitung
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_wartung))
                        btn.setText(context.getString(R.string.ticket_adapter_status_start_vorbereitung))
                    }
                    9 -> { // Abgeschlossen
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_abschluss))
                        btn.setText(context.getString(R.string.ticket_adapter_status_abgeschlossen))
                    }
                    10 -> { // Zugang erfolgt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_anmelden))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zugang_erfolgt))
                    }
                    11 -> { // Zurueckgewiesen
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_zurueckweisung))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zurueckgewiesen))
                    }
                    12 -> { // Zuordnung entfernt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_zuordnung_entfernt))
                        btn.setText(context.getString(R.string.ticket_adapter_status_zuordnung_entfernt))
                    }
                    13 -> { // Protokolle fertiggestellt
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_wartungsprotokoll))
                        btn.setText(context.getString(R.string.ticket_adapter_status_wartung_protokolle_fertiggestellt))
                    }
                    14 -> { // Freigegeben
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_freigegeben))
                        btn.setText(context.getString(R.string.ticket_adapter_status_freigegeben))
                    }
                    15 -> { // Verhinderung
                        btn.setIcon(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold))
                        btn.setText(context.getString(R.string.ticket_adapter_status_verhinderung))
                        btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_material_red))
                    }
                    else -> {
                        // Reached for a null status, for 5, and for anything outside 0–15.
                        btn.setVisibility(View.GONE)
                    }
                }
            }

            // Reads the visibility the when block left behind. That is GONE after an unknown code,
            // and otherwise whatever the button had before this call.
            updateInfoVisibility(btn.getVisibility() == View.VISIBLE, info, iconState, btn, context)
        }

        /**
         * Because Kotlin's toString on null yields "null", a null textView compares as "null".
         * Example: textEquals(null, "null") returns true, and textEquals(null, "") returns false.
         */
        fun textEquals(textView: MaterialTextView?, value: String): Boolean {
            val current = textView?.text.toString()
            return current == value
        }

        /**
         * Matches the title against step titles from MainActivityHolder in a fixed order, and the
         * first match wins. A null title or a title that matches nothing returns
         * TicketStepsFragment.nextButtonText.
         */
        fun getTicketSectionText(title: String?): String {
            val nav = MainActivityHolder.Companion
            if (title == nav.getStepTitle("Ticketdetails")) {
                // Example: on the details step, ticketAccepted true gives nextButtonText, and
                // false gives acceptButtonText.
                return selectSectionText("Ticket", TicketStepsFragment.ticketAccepted, TicketStepsFragment.acceptButtonText)
            } else if (title == nav.getStepTitle("Ersatzteile")) {
                return selectSectionText("Ticket", TicketStepsFragment.sparePartsAnswered, TicketStepsFragment.sparePartsSendText)
            } else if (title == nav.getStepTitle("Material")) {
                return selectSectionText("Ticket", TicketStepsFragment.materialAnswered, TicketStepsFragment.materialSendText)
            } else if (title == nav.getStepTitle("Standortdetails")) {
                return selectSectionText("Ticket", TicketStepsFragment.driveStarted, TicketStepsFragment.startButtonText)
            } else if (title == nav.getStepTitle("Ticket-Anmelden")) {
                // For the sign-in step the fallback text depends on isInmTicket. The generic label
                // still wins once solvingStarted is true.
                val text = if (TicketStepsFragment.isInmTicket) TicketStepsFragment.repairStartText else TicketStepsFragment.activityStartText
                return selectSectionText("Ticket", TicketStepsFragment.solvingStarted, text)
            } else if (title == nav.getStepTitle("Entst\u00f6rung")) {
                // The fault-clearing step counts as done in either outcome, solved or not solved.
                val editable = TicketStepsFragment.ticketSolved || TicketStepsFragment.ticketNotSolved
                return selectSectionText("Ticket", editable, TicketStepsFragment.repairDoneText)
            } else if (title == nav.getStepTitle("T\u00e4tigkeit")) {
                // Because of the "||" this reduces to solved or not solved, the same test
                // as the fault-clearing step above it.
                val editable = TicketStepsFragment.ticketSolved || !TicketStepsFragment.ticketSolved && TicketStepsFragment.ticketNotSolved
                return selectSectionText("Ticket", editable, TicketStepsFragment.jobDoneText)
            } else if (title == nav.getStepTitle("Abschluss")) {
                // The closing step always returns closeTicketText, whatever the fragment flags
                // hold.
                return TicketStepsFragment.closeTicketText
            }
            return TicketStepsFragment.nextButtonText
        }

        fun getMaintenanceSectionText(title: String?): String {
            val nav = MainActivityHolder.Companion
            // Matches titles in order like the ticket version. Unmatched or null titles return
            // weiterLabel.
            if (title == nav.getStepTitle("Wartungsdetails")) {
                return selectSectionText("Wartung", MaintenanceStepsFragment.anfahrtAllowed, MaintenanceStepsFragment.annehmenLabel)
            } else if (title == nav.getStepTitle("Standortdetails")) {
                // In the simple flow editable is always true, so selectSectionText returns
                // weiterLabel and startAnfahrtLabel is never shown. Otherwise anmeldenAllowed
                // decides between weiterLabel and startAnfahrtLabel.
                val editable = MaintenanceStepsFragment.isSimpleFlow || MaintenanceStepsFragment.anmeldenAllowed
                val label = if (MaintenanceStepsFragment.isSimpleFlow) MaintenanceStepsFragment.weiterLabel else MaintenanceStepsFragment.startAnfahrtLabel
                return selectSectionText("Wartung", editable, label)
            } else if (title == nav.getStepTitle("Wartung-Anmelden")) {
                return selectSectionText("Wartung", MaintenanceStepsFragment.checkAllowed, MaintenanceStepsFragment.auswahlDurchfuehrenLabel)
            } else if (title == nav.getStepTitle("Wartung-Check")) {
                return selectSectionText("Wartung", MaintenanceStepsFragment.protokollAllowed, MaintenanceStepsFragment.durchgefuehrtLabel)
            } else if (title == nav.getStepTitle("Wartungsprotokoll")) {
                return selectSectionText("Wartung", MaintenanceStepsFragment.abschlussAllowed, MaintenanceStepsFragment.protokollLabel)
            } else if (title == nav.getStepTitle("Abschluss")) {
                // The closing step always returns closeLabel, whatever the flags hold.
                return MaintenanceStepsFragment.closeLabel
            }
            return MaintenanceStepsFragment.weiterLabel
        }

        // Enabled steps show the generic label of their mode, otherwise the step's own text.
        private fun selectSectionText(mode: String, editable: Boolean, defaultText: String): String {
            // Any mode other than "Ticket" gets the maintenance label. Example: mode "Wartung",
            // editable true, returns weiterLabel; editable false returns defaultText unchanged.
            if (editable) {
                return if (mode == "Ticket") TicketStepsFragment.nextButtonText else MaintenanceStepsFragment.weiterLabel
            }
            return defaultText
        }

        /**
         * Ids must match showActionMenu. Ids 1–4 travel in parcelables through ActivityLauncher,
         * while 5–10 write static fields on the target activity first and then start it, so
         * changing that order would start the screen with the previous item's values. An unknown
         * id does nothing.
         */
        private fun handleMenuItem(id: Int, mode: String, mandant: Int, subtitle: String?, context: Context?, item: MenuItem): Boolean {
            when (item.itemId) {
                1 -> {
                    val docParams = DokumenteActivityParcelable(id, mode, mandant, subtitle)
                    ActivityLauncher().startDokumenteActivity(context, docParams)
                }
                2 -> {
                    // Photos open in defect mode only when the shared current ticket has type "M".
                    // A null currentTicket gives false, so this depends on TicketStepsFragment
                    // state rather than on the id passed in.
                    val mangelMode = TicketStepsFragment.currentTicket?.ticketType == "M"
                    val params = FotosActivityParcelable(id, mode, mandant, subtitle, mangelMode)
                    ActivityLauncher().startFotosActivity(context, params)
                }
                3 -> {
                    val kommentarParams = KommentarActivityParcelable(id, mode, mandant, subtitle)
                    ActivityLauncher().startKommentarActivity(context, kommentarParams)
                }
                4 -> {
                    val verhinderungParams = VerhinderungActivityParcelable(id, mode, mandant, subtitle)
                    ActivityLauncher().startVerhinderungActivity(context, verhinderungParams)
                }
                5 -> {
                    // The three static setters must run before startActivity because the intent
                    // itself carries no extras.
                    ZurueckweisungActivity.setItemId(id)
                    ZurueckweisungActivity.setMode(mode)
                    ZurueckweisungActivity.setSubtitle(subtitle)
                    context!!.startActivity(Intent(context, ZurueckweisungActivity::class.java))
                }
                6 -> {
                    // Example: abschlussAllowed false and readOnly false give saved false, so the
                    // protocol screen is told a reload is pending. If either flag is true, no
                    // reload is requested.
                    val saved = MaintenanceStepsFragment.abschlussAllowed || MaintenanceStepsFragment.readOnly
                    WartungsprotokollActivity.setSelectedId(id)
                    WartungsprotokollActivity.setReloadPending(!saved)
                    WartungsprotokollActivity.setSubTitleText(subtitle)
                    context!!.startActivity(Intent(context, WartungsprotokollActivity::class.java))
                }
                7 -> {
                    MangelticketActivity.ticketId = id
                    MangelticketActivity.mode = mode
                    MangelticketActivity.subtitle = subtitle
                    context!!.startActivity(Intent(context, MangelticketActivity::class.java))
                }
                8 -> {
                    MangelticketsActivity.setItemId(id)
                    MangelticketsActivity.setSubtitle(subtitle)
                    MangelticketsActivity.setItemType(mode)
                    context!!.startActivity(Intent(context, MangelticketsActivity::class.java))
                }
                9 -> {
                    KeinFehlerActivity.setTicketId(id)
                    KeinFehlerActivity.setTicketType(mode)
                    KeinFehlerActivity.setUnusedInt(mandant)
                    KeinFehlerActivity.setSubTitle(subtitle)
                    // Only an SRM-type current ticket passes its usecase as the description. A
                    // null usecase, a null ticket or any other type gives an empty string.
                    val description = if (TicketStepsFragment.currentTicket?.ticketType == "SRM") {
                        TicketStepsFragment.currentTicket?.usecase ?: ""
                    } else {
                        ""
                    }
                    KeinFehlerActivity.setDescription(description)
                    context!!.startActivity(Intent(context, KeinFehlerActivity::class.java))
                }
                // The runnable captures this click's context and shows the send-success message
                // when AnfrageActivity runs it.
                10 -> {
                    AnfrageActivity.selectedId = id
                    AnfrageActivity.requestType = mode
                    AnfrageActivity.onCountChanged(mandant)
                    // The enabled flag is cleared before the screen starts.
                    AnfrageActivity.setEnabledFlag(false)
                    AnfrageActivity.pendingRunnable = Runnable { showSendSuccess(context) }
                    context!!.startActivity(Intent(context, AnfrageActivity::class.java))
                }
                // Reload is delegated to TicketStatusUtil with the item id and no static setup.
                11 -> TicketStatusUtil.checkTicketReload(id, context)
            }
            // Always returns true, so every click counts as handled, including ids with no branch.
            return true
        }

        /**
         * Uses the context captured at click time. A null context would throw at the `!!`.
         */
        private fun showSendSuccess(context: Context?) {
            UiSupport.showMessage(context!!.getString(R.string.anfrage_senden_erfolgreich))
        }

        /**
         * Ids must match showBasicMenu, where 4 is the maintenance protocol. Ids outside 1–4 do
         * nothing but are still reported as handled.
         */
        private fun handleReducedMenuItem(id: Int, mode: String, mandant: Int, subtitle: String?, context: Context?, item: MenuItem): Boolean {
            when (item.itemId) {
                1 -> {
                    val params = DokumenteActivityParcelable(id, mode, mandant, subtitle)
                    ActivityLauncher().startDokumenteActivity(context, params)
                }
                2 -> {
                    // Unlike the full menu, photos never open in defect mode here, whatever the
                    // current ticket's type.
                    val params = FotosActivityParcelable(id, mode, mandant, subtitle, false)
                    ActivityLauncher().startFotosActivity(context, params)
                }
                3 -> {
                    val kommentarParams = KommentarActivityParcelable(id, mode, mandant, subtitle)
                    ActivityLauncher().startKommentarActivity(context, kommentarParams)
                }
                4 -> {
                    WartungsprotokollActivity.setSelectedId(id)
                    // No reload is requested, so, unlike id 6 in handleMenuItem, the fragment
                    // flags are not consulted.
                    WartungsprotokollActivity.setReloadPending(false)
                    WartungsprotokollActivity.setSubTitleText(subtitle)
                    context!!.startActivity(Intent(context, WartungsprotokollActivity::class.java))
                }
            }
            return true
        }

        private fun updateInfoVisibility(show: Boolean, info: String, iconState: ImageView?, btn: MaterialButton, context: Context) {
            // Blank info counts as empty. Example: "  " trims to "" and hides the info icon.
            val hasText = !info.trim().isEmpty()
            iconState?.setVisibility(if (hasText) View.VISIBLE else View.GONE)

            if (show && !hasText) {
                // The cast requires the button to sit in a LinearLayout and throws
                // ClassCastException otherwise. The end margin is set only when the button is
                // shown and there is no info icon beside it.
                val layoutParams = btn.getLayoutParams() as LinearLayout.LayoutParams
                layoutParams.marginEnd = UiSupport.getDimensionPixels(R.dimen.margin_8)
                btn.setLayoutParams(layoutParams)
            }

            // A click listener is only attached when there is info to show. With blank info the
            // icon is already GONE, so no click can reach any older listener.
            if (hasText && iconState != null) {
                iconState.setOnClickListener { v -> openInfo(context, info, v) }
            }
        }

        /**
         * Resolves the hosting activity from the context and shows the info text in a dialog. The
         * clicked view is not used.
         */
        private fun openInfo(context: Context, info: String, v: View) {
            ConfirmDialogHelper.showInfoDialog(UiSupport.getActivityFromContext(context), info)
        }
    }
}
