/*
 * Each check compares ticketOwner with one fixed number. A null ticket, or any other owner number,
 * gives false for all three.
 */
package app.ui

import app.model.Ticket2

/**
 * Which client a ticket belongs to, by its owner number: 2 = primary (Nokia), 1 = secondary
 * (Vodafone), 3 = internal (Telvilor).
 */
object ClientUtil {
    fun isPrimaryClient(ticket: Ticket2?): Boolean = ticket?.ticketOwner == 2
    fun isSecondaryClient(ticket: Ticket2?): Boolean = ticket?.ticketOwner == 1
    fun isInternalClient(ticket: Ticket2?): Boolean = ticket?.ticketOwner == 3
}
