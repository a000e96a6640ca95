/*
 * Holds one process-wide flag that only setTicketOpen can change, while anyone may read it.
 */
package app.ticket

/** Whether a ticket is open in the steps screen. */
class TicketOverviewFragment {
    companion object {
        var open = false
            private set

        fun setTicketOpen(open: Boolean) { this.open = open }
    }
}
