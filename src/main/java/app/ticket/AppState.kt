/*
 * Singleton facade over TicketStepsFragment.TicketStepsState: its accessors forward there with no
 * caching, so a value set here is what the step fragments read, and the reverse holds too. Only
 * ticketIndex stays local, and setTicketOpened goes to TicketOverviewFragment instead. Several
 * names are aliases for the same field.
 */
package app.ticket

import android.widget.TextView
import app.model.Ticket2

/**
 * The current ticket and its progress as the step screens read it. Everything is kept in
 * TicketStepsFragment.TicketStepsState, so whoever opens a ticket here opens it for the steps
 * screen too.
 */
object AppState {
    /**
     * Both properties return this object; the JvmName keeps the getter of Instance from clashing
     * with getInstance, which instance also generates.
     */
    @get:JvmName("getInstanceUpper") val Instance get() = this
    val instance get() = this

    private val state get() = TicketStepsFragment.TicketStepsState

    /**
     * Renamed on the JVM because the property's default getCurrentTicket/setCurrentTicket would
     * clash with the explicit functions below.
     */
    @get:JvmName("currentTicketValue")
    @set:JvmName("currentTicketValue")
    var currentTicket: Ticket2?
        get() = state.currentTicket
        set(value) { state.currentTicket = value }

    fun getCurrentTicket(): Ticket2? = state.currentTicket
    fun setCurrentTicket(ticket: Ticket2?) { state.currentTicket = ticket }
    fun setSelectedTicket(ticket: Ticket2?) = setCurrentTicket(ticket)

    /** The id whose steps were built last. */
    fun getTicketId(): Int? = state.ticketId

    /**
     * Kept in this object, not in TicketStepsState, so the steps screen never sees it.
     */
    private var ticketIndex = 0
    fun setTicketIndex(index: Int) { ticketIndex = index }

    fun isTicketAccepted(): Boolean = state.ticketAccepted
    fun setTicketAccepted(accepted: Boolean) { state.ticketAccepted = accepted }
    fun setTicketOpened(open: Boolean) = TicketOverviewFragment.setTicketOpen(open)

    // Spare parts: the answer to "needed?" and whether an answer was given.
    fun setSparePartsNeeded(needed: Boolean) { state.sparePartsNeeded = needed }
    fun isSparePartsNeeded(): Boolean = state.sparePartsNeeded
    /**
     * Sets sparePartsAnswered, which hasSparePartsInfo reads back.
     */
    fun markChanged(changed: Boolean) { state.sparePartsAnswered = changed }
    fun hasSparePartsInfo(): Boolean = state.sparePartsAnswered
    /**
     * Both forward to the steps screen's navigation state: lastNavButton and nextButtonText.
     */
    fun getSparePartsTextView(): TextView? = state.lastNavButton
    fun getSparePartsText(): String = state.nextButtonText

    /** Once the drive has started, the spare-parts answer is frozen. */
    fun isLockedForEdit(): Boolean = state.driveStarted
    fun isPreparationStarted(): Boolean = state.driveStarted
    /** The repair or activity step is finished. */
    fun isTicketLoaded(): Boolean = state.ticketSolved || state.ticketNotSolved || state.readOnly

    fun isReadOnlyTicket(): Boolean = state.readOnly
    fun isReadOnly(): Boolean = state.readOnly
    val isReady: Boolean get() = state.readOnly
}
