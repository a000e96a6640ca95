/*
 * Eight singletons each hold one page position as process-wide state that outlives the page's
 * view. Reads go through position and writes go only through setPosition, so every screen sees the
 * same value for a page. No range check is made, so any Int is stored as given.
 */
package app.ticket

// Remembered page positions of the ticket detail pages. Opening another ticket sets them back to 0
// (TicketFragment.resetAllFilters).

object TicketInfoPage {
    var position = 0
        private set
    /**
     * The property's private setter already takes the JVM name setPosition(int), so this function
     * needs another JVM name to avoid a declaration clash; Java callers see it as updatePosition.
     */
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}

object TicketHistoryPage {
    var position = 0
        private set
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}

object TicketDocumentsPage {
    var position = 0
        private set
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}

object TicketNotesPage {
    var position = 0
        private set
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}

object TicketMaterialPage {
    var position = 0
        private set
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}

object TicketProtocolPage {
    var position = 0
        private set
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}

object TicketPhotosPage {
    var position = 0
        private set
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}

object TicketContactsPage {
    var position = 0
        private set
    @JvmName("updatePosition") fun setPosition(p: Int) { position = p }
}
