/*
 * Loads one ticket from the remote ticket service and fills a detail page with it. When the view
 * is created, fetchTicketDetails reads the ticket chosen in TicketHistoryFragment2's shared
 * currentTicket, loads the owner logo and enqueues a request for the full ticket by its id. A
 * successful body goes to bindTicket, which looks up each section's views and hands them to one
 * TicketDetailBinder2. A failed request is retried once after a delay, and whichever way the
 * request ends, the progress bar is hidden and the details holder shown.
 */
package app.ticket.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.model.Ticket
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.TicketService
import app.ui.Logger
import app.ui.TicketDetailBinder2
import app.ui.TicketViewHelper
import app.ui.UiSupport

/**
 * Takes no arguments and reads its ticket only from TicketHistoryFragment2's companion, so
 * currentTicket must be set before this view is created.
 */
class TicketDetailsFragment : Fragment() {

    /**
     * Inflated once and kept while this instance lives, so every findViewById below searches it;
     * while it is null every lookup yields null and the binder is given null views.
     */
    private var rootView: View? = null
    private var progressBar: ProgressBar? = null
    private var detailsHolder: LinearLayout? = null
    /**
     * Records that the single retry has been used, not that details arrived: onFailure sets it
     * before the second attempt and nothing resets it, so any later failure on this instance takes
     * the error branch at once.
     */
    private var detailsLoaded: Boolean = false

    /**
     * Each section is looked up in rootView and passed, with the matching part of the ticket where
     * one is needed, to a single binder built from the ticket and the current context.
     */
    private fun bindTicket(ticket: Ticket) {
        ticket.also { details ->
            val nameView = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_name)
            nameView?.text = details.title

            val binder = TicketDetailBinder2(details, context)
            val description = details.description
            val descriptionView = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_beschreibung)
            val descriptionToggle = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_beschreibung_toggle)
            val descriptionCard = rootView?.findViewById<MaterialCardView>(R.id.verlauf_ticket_details_beschreibung_karte)
            binder.bindOptionalText(description, descriptionView, descriptionToggle, descriptionCard)

            // The partner description goes through the same optional-text binding as the
            // description, with its own text view, toggle and card.
            val providerDescription = details.partnerDescription
            val providerDescriptionView = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_telvilor_beschreibung)
            val providerDescriptionToggle = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_telvilor_beschreibung_toggle)
            val providerDescriptionCard = rootView?.findViewById<MaterialCardView>(R.id.verlauf_ticket_details_telvilor_beschreibung_karte)
            binder.bindOptionalText(providerDescription, providerDescriptionView, providerDescriptionToggle, providerDescriptionCard)

            val detailsRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_ticket_details_recycler_view)
            binder.bindTicketDetails(detailsRecycler, true)

            val creator = details.ticketCreator
            val creatorHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_ticket_details_kontakt_details_ticket_ersteller_holder)
            val creatorRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_ticket_details_ticket_ersteller_recycler_view)
            binder.bindContactBlock(creator, creatorHolder, creatorRecycler)

            val scheduler = details.scheduler
            val schedulerHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_ticket_details_kontakt_details_telvilor_ag_holder)
            val schedulerRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_ticket_details_telvilor_ag_recycler_view)
            binder.bindContactList(scheduler, schedulerHolder, schedulerRecycler)

            val customerHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_kunde_details_holder)
            val customerRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_kunde_details_recycler_view)
            // The site, report, contact, network element, use case, header and API history
            // sections pass only views, so their data comes from the ticket the binder was built
            // with.
            binder.bindSiteDetails(customerHolder, customerRecycler)

            val reportHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_kunde_bereicht_details_holder)
            val reportRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_kunde_bericht_details_recycler_view)
            binder.bindTicketContactInfo(reportHolder, reportRecycler)

            val contactsHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_kunde_kontakt_details_holder)
            val contactsRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_kunde_kontakt_details_recycler_view)
            binder.bindTicketContacts(contactsHolder, contactsRecycler)

            val networkHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_netzelementdaten_holder)
            val networkRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_netzelementdaten_recycler_view)
            binder.bindNetworkElementDetails(networkHolder, networkRecycler)

            val useCaseHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_ticket_details_usecase_holder)
            val useCaseToggle = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_usecase_toggle)
            val useCaseCard = rootView?.findViewById<MaterialCardView>(R.id.verlauf_ticket_details_usecase_card)
            val useCaseRecycler = rootView?.findViewById<RecyclerView>(R.id.verlauf_ticket_details_usecase_recycler_view)
            binder.bindUseCaseDetails(useCaseHolder, useCaseToggle, useCaseCard, useCaseRecycler)

            val admInfoHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_ticket_details_adm_info_holder)
            val admInfoText = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_adm_info_text)
            val admInfoToggle = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_details_adm_info_text_toggle)
            val admInfoCard = rootView?.findViewById<MaterialCardView>(R.id.verlauf_ticket_details_adm_info_karte)
            binder.bindTicketHeader(admInfoHolder, admInfoText, admInfoToggle, admInfoCard)

            val apiHistoryHolder = rootView?.findViewById<LinearLayout>(R.id.verlauf_ticket_api_history_holder)
            val apiHistoryCard = rootView?.findViewById<MaterialCardView>(R.id.verlauf_ticket_api_history_karte)
            val apiHistoryInfo = rootView?.findViewById<MaterialTextView>(R.id.verlauf_ticket_api_history_info)
            binder.bindApiHistory(apiHistoryHolder, apiHistoryCard, apiHistoryInfo)
        }
    }

    /**
     * Runs from onViewCreated and once more for the retry; each run looks up the holder and
     * progress bar again, reloads the owner logo and sends a new request.
     */
    private fun fetchTicketDetails() {
        detailsHolder = rootView?.findViewById<LinearLayout>(R.id.ticket_verlauf_ticket_details_holder)
        progressBar = rootView?.findViewById<ProgressBar>(R.id.ticket_verlauf_ticket_details_progress_bar)
        val ticket = TicketHistoryFragment2.currentTicket
        // A missing ticket or id becomes -1, e.g. a null currentTicket gives -1, so no request is
        // sent and the progress bar and holder keep the visibility the layout gave them.
        val ticketId = ticket?.ticketId ?: -1
        if (ticketId == -1) {
            val logger = Logger.companion
            logger.debug("VerlaufTicketdetails: ID = -1")
        } else {
            val ownerCard = rootView?.findViewById<MaterialCardView>(R.id.verlauf_ticket_details_owner_karte)
            val ownerImage = rootView?.findViewById<ImageView>(R.id.verlauf_ticket_details_owner_image)
            val ticketViewHelper = TicketViewHelper
            val ticketOwner = ticket?.ticketOwner
            // The logo comes from the locally held ticket's owner, not from the response, so it is
            // requested before the details are fetched.
            ticketViewHelper.loadOwnerLogo(ownerCard, ownerImage, ticketOwner)

            // The request is enqueued, so this method returns before either callback runs and all
            // view updates happen inside the callbacks.
            ApiClientFactory.instance
                .getClient(context)
                .create(TicketService::class.java)
                .getTicket(ticketId)
                .enqueue(object : Callback<Ticket> {
                    override fun onFailure(call: Call<Ticket>, t: Throwable) {
                        // The first failure retries after 500 ms; a second failure logs and shows
                        // the error, reveals the holder and hides the progress bar.
                        if (!detailsLoaded) {
                            // Retry once after a short delay before giving up
                            Handler(Looper.getMainLooper()).postDelayed({
                                // Set before the repeated call so that attempt sees the retry as
                                // used; e.g. fail, wait 500 ms, fail again and the else branch
                                // shows the error.
                                detailsLoaded = true
                                fetchTicketDetails()
                            }, 500)
                        } else {
                            // Falls back to toString when the throwable has no localized message,
                            // so the logged and shown text is never null.
                            val failureMessage = t.localizedMessage ?: t.toString()
                            Logger.companion.debug("VerlaufTicketdetails: " + failureMessage)
                            UiSupport.helper.showMessage(failureMessage)
                            detailsHolder?.visibility = View.VISIBLE
                            progressBar?.visibility = View.GONE
                        }
                    }

                    // Any HTTP response ends loading: a success with a body is bound, a success
                    // with a null body binds nothing, and an error status shows the message parsed
                    // from the response; in each case the progress bar is hidden and the holder
                    // shown.
                    override fun onResponse(call: Call<Ticket>, response: Response<Ticket>) {
                        if (response.isSuccessful()) {
                            val details = response.body()
                            if (details != null) {
                                bindTicket(details)
                            }
                        } else {
                            val errorMessage = ErrorParser.instance.parseError(response)
                            UiSupport.helper.showMessage(errorMessage)
                        }
                        progressBar?.visibility = View.GONE
                        detailsHolder?.visibility = View.VISIBLE
                    }
                })
        }
    }

    /**
     * Later calls return the cached view instead of inflating again, and onViewCreated then
     * fetches and binds into it anew.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_verlauf_ticketdetails, viewGroup, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        fetchTicketDetails()
    }
}
