/*
 * Builds deferred actions that record a copied value in the clipboard history stored by AppPrefs.
 * Each public factory returns a Runnable. Only when it runs does the matching private method read
 * the stored list, append one HistoryEntry and write the whole list back. Entries differ in their
 * type tag and in which fields fill the id, number and owner slots. Null fields become 0 or "-",
 * and every entry also gets the formatted current date-time, false, and the epoch milliseconds.
 */
package app.ui

import app.model.HistoryEntry
import app.model.Maintenance
import app.model.MgaTicket
import app.model.Ticket
import java.util.Calendar
import java.util.Locale

class TicketHistoryActions private constructor() {
    companion object TicketHistoryActionsCompanion {
        private fun addTicketHistory(
            selected: Boolean,
            mgaTicketObj: Ticket?,
            descriptionData: String?
        ) {
            // The German locale affects only calendar fields, not the instant; timeInMillis is the
            // current epoch time in milliseconds.
            val currentTime = Calendar.getInstance(Locale.GERMAN).timeInMillis
            // The entry is stored only because the modified list is passed back to
            // setClipboardList below.
            val historyList = AppPrefs.getClipboardList()
            // The selected flag picks the tag: "Ticket_Verlauf" when true, "Ticket" otherwise.
            historyList.add(
                HistoryEntry(
                    UiSupport.helper.getCurrentDateTime(),
                    if (selected) "Ticket_Verlauf" else "Ticket",
                    mgaTicketObj?.ticketId ?: 0,
                    mgaTicketObj?.ticketNumber ?: "-",
                    mgaTicketObj?.ticketOwner ?: 0,
                    descriptionData ?: "-",
                    false,
                    currentTime
                )
            )
            AppPrefs.setClipboardList(historyList)
        }

        private fun addMaintenanceHistory(
            selected: Boolean,
            maintenanceTicket: Maintenance?,
            description: String?
        ) {
            val currentTime = Calendar.getInstance(Locale.GERMAN).timeInMillis
            val historyList = AppPrefs.getClipboardList()
            // Follows the same pattern with "Wartung_Verlauf" or "Wartung", filled from
            // maintenanceId, maintenanceNumber and maintenanceOwner.
            historyList.add(
                HistoryEntry(
                    UiSupport.helper.getCurrentDateTime(),
                    if (selected) "Wartung_Verlauf" else "Wartung",
                    maintenanceTicket?.maintenanceId ?: 0,
                    maintenanceTicket?.maintenanceNumber ?: "-",
                    maintenanceTicket?.maintenanceOwner ?: 0,
                    description ?: "-",
                    false,
                    currentTime
                )
            )
            AppPrefs.setClipboardList(historyList)
        }

        /**
         * Always tagged "Mangelticket", with no selected flag; mgaId, ticketNumber and owner fill
         * the slots. TicketDetailBinder.bindTicketInfo attaches this action to its copyable rows.
         */
        private fun addDefectHistory(mgaTicket: MgaTicket?, descriptionContent: String?) {
            val currentTime = Calendar.getInstance(Locale.GERMAN).timeInMillis
            val historyList = AppPrefs.getClipboardList()
            historyList.add(
                HistoryEntry(
                    UiSupport.helper.getCurrentDateTime(),
                    "Mangelticket",
                    mgaTicket?.mgaId ?: 0,
                    mgaTicket?.ticketNumber ?: "-",
                    mgaTicket?.owner ?: 0,
                    descriptionContent ?: "-",
                    false,
                    currentTime
                )
            )
            AppPrefs.setClipboardList(historyList)
        }

        /**
         * ticketId must parse as a decimal Int: "42" becomes 42. A non-numeric string makes toInt
         * throw NumberFormatException when the Runnable runs, and no entry is written.
         */
        private fun addApiHistory(ticketId: String, text: String?, msId: Int?, ticketNumber: String?) {
            val currentTime = Calendar.getInstance(Locale.GERMAN).timeInMillis
            val historyList = AppPrefs.getClipboardList()
            // Like the ticket variants: the ticket number as partner number, the copied text as
            // the entry's text (what the clipboard history shows and copies again).
            historyList.add(
                HistoryEntry(
                    UiSupport.helper.getCurrentDateTime(),
                    "API History",
                    ticketId.toInt(),
                    ticketNumber ?: "-",
                    msId ?: 0,
                    text ?: "-",
                    false,
                    currentTime
                )
            )
            AppPrefs.setClipboardList(historyList)
        }

        /**
         * The tag comes from the caller. Here text fills the slot after the id and ticketNumber
         * fills the slot after msId, each "-" when null. ticketId has the same parsing rule as in
         * addApiHistory.
         */
        private fun addTypedHistory(typ: String, ticketId: String, text: String?, msId: Int?, ticketNumber: String?) {
            val currentTime = Calendar.getInstance(Locale.GERMAN).timeInMillis
            val historyList = AppPrefs.getClipboardList()
            historyList.add(
                HistoryEntry(
                    UiSupport.helper.getCurrentDateTime(),
                    typ,
                    ticketId.toInt(),
                    text ?: "-",
                    msId ?: 0,
                    ticketNumber ?: "-",
                    false,
                    currentTime
                )
            )
            AppPrefs.setClipboardList(historyList)
        }

        /**
         * The factories only capture their arguments; nothing is read or stored until run() is
         * called. Each run appends another entry, so running the same Runnable twice records the
         * value twice.
         */
        fun apiHistoryAction(ticketNumber: String?, text: String?, ticketId: String, msId: Int?): Runnable {
            return Runnable { addApiHistory(ticketId, text, msId, ticketNumber) }
        }

        fun typedHistoryAction(
            ticketNumber: String?,
            typ: String,
            text: String?,
            ticketId: String,
            msId: Int?
        ): Runnable {
            // The factory takes ticketNumber first and forwards it as the last argument of
            // addTypedHistory.
            return Runnable { addTypedHistory(typ, ticketId, text, msId, ticketNumber) }
        }

        fun defectHistoryAction(mgaTicket: MgaTicket?, descriptionContent: String?): Runnable {
            return Runnable { addDefectHistory(mgaTicket, descriptionContent) }
        }

        fun ticketHistoryAction(mgaTicketObj: Ticket?, selected: Boolean, descriptionData: String?): Runnable {
            return Runnable { addTicketHistory(selected, mgaTicketObj, descriptionData) }
        }

        fun maintenanceHistoryAction(
            maintenanceTicket: Maintenance?,
            selected: Boolean,
            description: String?
        ): Runnable {
            return Runnable { addMaintenanceHistory(selected, maintenanceTicket, description) }
        }
    }
}
