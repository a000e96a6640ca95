/*
 * Sends page changes to the MainActivity stored in activity, or keeps the requested page until one
 * is set. The setter replays that page once and clears it. Most of the public functions are
 * aliases for show with a fixed page.
 */
package app.ui

import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.MainActivity.Page

/**
 * Navigation facade for the screens that switch MainActivity's page. Requests made while MainActivity is not
 * running (e.g. from a widget right after starting it) are kept and applied when it is shown.
 */
class MainActivityHolder {

    companion object {
        var activity: MainActivity? = null
            set(value) {
                field = value
                // Only the latest request is kept, because each request made without an activity
                // overwrites the previous one.
                val page = pendingPage
                if (value != null && page != null) {
                    pendingPage = null
                    value.show(page)
                }
            }
        private var pendingPage: Page? = null
        private fun show(page: Page) {
            // With no activity set, the page is stored for the setter above to show later.
            activity?.show(page) ?: run { pendingPage = page }
        }

        fun navigateDashboard() = show(Page.DASHBOARD)
        fun navigateTickets() = show(Page.TICKETS)
        fun navigateMaintenance() = show(Page.WARTUNG)
        fun navigateHistory() = show(Page.VERLAUF)
        fun openTicketSteps() = show(Page.TICKET_STEPS)
        fun navigateToTicket() = openTicketSteps()
        fun openTicketDetails() = openTicketSteps()
        fun openTicketHistory() = show(Page.TICKET_VERLAUF)
        fun openMaintenanceSteps() = show(Page.WARTUNG_STEPS)
        fun navigateToMaintenance() = openMaintenanceSteps()
        fun openMaintenanceHistory() = show(Page.WARTUNG_VERLAUF)
        fun returnToList() = navigateMaintenance()
        fun reloadTickets() = navigateTickets()
        fun reloadMaintenance() = navigateMaintenance()

        /** Shows the page again that the static state asks for: the list after a close, the history detail after a choice. */
        fun refresh() = show(
            when (MainActivity.currentPage) {
                // Example: from TICKET_STEPS, refresh goes back to TICKETS; from TICKETS it simply
                // shows TICKETS again.
                Page.TICKET_STEPS -> Page.TICKETS
                Page.WARTUNG_STEPS -> Page.WARTUNG
                Page.VERLAUF -> Page.TICKET_VERLAUF
                else -> MainActivity.currentPage
            }
        )

        /**
         * Keys not in this map are returned unchanged by getStepTitle, so "Ticket-Check" is shown
         * as given.
         */
        private val stepTitles = mapOf(
            "Ticket-Anmelden" to "Anmelden",
            "Wartung-Anmelden" to "Anmelden",
            "Wartung-Check" to "Check"
        )

        /** The title shown for a step; the key is the step's German name. */
        fun getStepTitle(key: String): String = stepTitles[key] ?: key
    }
}
