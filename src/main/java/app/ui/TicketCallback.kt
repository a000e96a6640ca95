/*
 * Retrofit callback that loads a linked ticket. A successful answer with a body is turned into the
 * app's ticket model and stored as AppState's current ticket. The summary's id is then selected in
 * TicketFragment, and MainActivityHolder opens the steps screen.
 */
package app.ui

import app.model.Ticket
import app.model.TicketSummary
import app.ticket.TicketFragment
import app.ticket.AppState
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Opens a linked ticket once it has loaded: it becomes the current ticket of the steps screen and
 * the tickets tab switches to its steps. A failed load shows error_linked_ticket.
 */
class TicketCallback(
    private val binder: TicketDetailBinder2,
    private val linkedTicket: TicketSummary
) : Callback<Ticket> {

    override fun onResponse(call: Call<Ticket>, response: Response<Ticket>) {
        val ticket = response.body()
        // An error status and a successful answer without a body both end in the same toast.
        if (!response.isSuccessful || ticket == null) {
            showError()
            return
        }
        AppState.setCurrentTicket(TicketViewHelper.toTicketModel(ticket, false))
        // The id selected is the summary's, not one read from the loaded ticket.
        TicketFragment.setSelectedId(linkedTicket.ticketId)
        MainActivityHolder.openTicketSteps()
    }

    override fun onFailure(call: Call<Ticket>, t: Throwable) {
        showError()
    }

    private fun showError() {
        UiSupport.showToast(MainActivityHolder.activity?.getString(R.string.error_linked_ticket))
    }
}
