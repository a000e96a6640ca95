/*
 * Shows the details of the ticket held in AppState.Instance.currentTicket. The title and owner
 * logo are filled at once from that cached ticket. The full ticket is then fetched through
 * TicketService and handed section by section to TicketDetailBinder2. onResume decides whether a
 * load is needed by comparing the current ticket id with the id stored in the companion object.
 * While a request runs, the progress bar replaces the details holder, and the first network
 * failure is retried once.
 */
package app.ticket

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

class TicketDetailsFragment : Fragment() {

    /**
     * Inflated once and kept, so later onCreateView calls reuse the same views. Every lookup goes
     * through it with ?., so each lookup yields null while it does not exist.
     */
    private var rootView: View? = null

    /**
     * Looked up again in every loadTicketDetails call and toggled as a pair. The holder is hidden
     * while a request runs and shown when it ends; the bar does the reverse.
     */
    private var detailsHolder: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set to true just before the single delayed retry and never set back to false, so within one
     * instance only the first failed request gets a retry.
     */
    private var loaded: Boolean = false


    companion object {
        /**
         * Id last requested, or -1 when there was no current ticket. As a companion field it is
         * shared by all instances of this class. It starts at 0 and is written back to 0 after a
         * final failure, so the next onResume loads again.
         */
        var loadedTicketId: Int = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ticket_details, container, false)
        } else {
            // Later calls hand the cached view to removeFromParent before returning it again,
            // instead of inflating a new one.
            UiSupport.helper.removeFromParent(rootView)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // A missing current ticket maps to -1. Example: on first start the stored id is 0, so
        // current ticket 42 gives 42 != 0 and a load. Returning to ticket 42 gives 42 == 42, and
        // the views are left as they were.
        val currentId = AppState.Instance.currentTicket?.ticketId ?: -1

        if (currentId != loadedTicketId) {
            loadTicketDetails()
            Logger.log("Ticketdetails - Initialisiere ID: $currentId - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Ticketdetails - ID ist noch gleich! Keine Initialisierung nötig!")
        }
    }

    private fun loadTicketDetails() {
        detailsHolder = rootView?.findViewById(R.id.ticket_details_holder )
        progressBar = rootView?.findViewById(R.id.ticket_details_progress_bar )

        detailsHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE


        val ticket = AppState.Instance.currentTicket

        // Stored before the request is sent, so another onResume for the same ticket during the
        // request does not start a second one. With no current ticket the request is made for id
        // -1.
        loadedTicketId = ticket?.ticketId ?: -1

        val ticketOwnerCard = rootView?.findViewById<MaterialCardView>(R.id.ticket_details_owner_karte)
        val ticketOwnerImageView = rootView?.findViewById<ImageView>(R.id.ticket_details_owner_image)

        // Owner logo and title come from AppState's copy, so they appear before the fetched ticket
        // arrives.
        TicketViewHelper.loadOwnerLogo(ticketOwnerCard, ticketOwnerImageView, ticket?.ticketOwner)

        val ticketName = rootView?.findViewById<MaterialTextView>(R.id.ticket_details_name)

        ticketName?.text = ticket?.title

        val client = ApiClientFactory.getClient(context)
        val ticketService = client.create(TicketService::class.java)

        ticketService.getTicket(loadedTicketId).enqueue(object : Callback<Ticket> {
            override fun onResponse(call: Call<Ticket>, response: Response<Ticket>) {
                // A successful response with an empty body binds nothing. An error response only
                // shows the parsed error. Either way the holder is revealed and the bar removed,
                // so no response leaves the screen loading.
                if (response.isSuccessful) {
                    val ticket = response.body()

                    if (ticket != null) {
                        bindTicketDetails(ticket)
                    }
                } else {
                    UiSupport.helper.showToast(ErrorParser.parse(response))
                }

                detailsHolder?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }

            override fun onFailure(call: Call<Ticket>, t: Throwable) {

                // The first failure is retried once after 500 ms
                if(!loaded) {
                    // The retry runs on the main looper and calls loadTicketDetails again, which
                    // resets the loading views and rereads the current ticket from AppState.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        loaded = true
                        loadTicketDetails()
                    }, 500)
                } else {
                    // Once the retry is used up, resetting to 0 makes the next onResume reload.
                    // Example: ticket 42 fails twice, the id becomes 0, and returning compares 42
                    // with 0 and requests again.
                    loadedTicketId = 0
                    UiSupport.helper.showToast(t.localizedMessage)
                    detailsHolder?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                }
            }
        })
    }

    private fun bindTicketDetails(ticket: Ticket) {
        // Built from the fetched ticket, not AppState's copy. Each block below finds a group of
        // views by id and passes them to one binder method. A view whose id is absent from the
        // layout reaches the binder as null.
        val detailBinder = TicketDetailBinder2(ticket, context)

        val ticketBeschreibungTextView =
            rootView?.findViewById<MaterialTextView>(R.id.ticket_details_beschreibung)

        val ticketBeschreibungToggleButton =
            rootView?.findViewById<MaterialTextView>(R.id.ticket_details_beschreibung_toggle)

        val ticketBeschreibungCard =
            rootView?.findViewById<MaterialCardView>(R.id.ticket_details_beschreibung_karte)

        // Both description sections follow one pattern: the text, its text view, a toggle text
        // view and a card.
        detailBinder.bindOptionalText(
            ticket.description,
            ticketBeschreibungTextView,
            ticketBeschreibungToggleButton,
            ticketBeschreibungCard
        )

        val ticketTeamBeschreibungTextView =
            rootView?.findViewById<MaterialTextView>(R.id.ticket_details_telvilor_beschreibung)

        val ticketTeamBeschreibungToggleButton =
            rootView?.findViewById<MaterialTextView>(R.id.ticket_details_telvilor_beschreibung_toggle)

        val ticketTeamBeschreibungCard =
            rootView?.findViewById<MaterialCardView>(R.id.ticket_details_telvilor_beschreibung_karte)

        detailBinder.bindOptionalText(
            ticket.partnerDescription,
            ticketTeamBeschreibungTextView,
            ticketTeamBeschreibungToggleButton,
            ticketTeamBeschreibungCard
        )

        val ticketDetailsRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.ticket_details_recycler_view)

        detailBinder.bindTicketDetails(ticketDetailsRecyclerView, false)

        val ticketKontaktErstellerHolder =
            rootView?.findViewById<LinearLayout>(R.id.kontakt_details_ticket_ersteller_holder)

        val ticketKontaktErstellerRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.kontakt_details_ticket_ersteller_recycler_view)

        // The creator goes to the single-contact binder, while the scheduler below goes to the
        // list binder.
        detailBinder.bindContactBlock(
            ticket.ticketCreator,
            ticketKontaktErstellerHolder,
            ticketKontaktErstellerRecyclerView
        )

        val teamKontaktHolder =
            rootView?.findViewById<LinearLayout>(R.id.kontakt_details_telvilor_ag_holder)

        val teamRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.kontakt_details_telvilor_ag_recycler_view)

        detailBinder.bindContactList(
            ticket.scheduler,
            teamKontaktHolder,
            teamRecyclerView
        )

        val kundenDetailsHolder =
            rootView?.findViewById<LinearLayout>(R.id.kunde_details_holder)

        val kundenDetailsRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.kunde_details_recycler_view)

        detailBinder.bindSiteDetails(kundenDetailsHolder, kundenDetailsRecyclerView)

        val kundenBerichtDetailsHolder =
            rootView?.findViewById<LinearLayout>(R.id.kunde_bereicht_details_holder)

        val kundenBerichtDetailsRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.kunde_bericht_details_recycler_view)

        detailBinder.bindTicketContactInfo(kundenBerichtDetailsHolder, kundenBerichtDetailsRecyclerView)

        val kundenKontaktDetailsHolder =
            rootView?.findViewById<LinearLayout>(R.id.kunde_kontakt_details_holder)

        val kundenKontaktDetailsRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.kunde_kontakt_details_recycler_view)

        detailBinder.bindTicketContacts(kundenKontaktDetailsHolder, kundenKontaktDetailsRecyclerView)

        val netzelementDetailsHolder =
            rootView?.findViewById<LinearLayout>(R.id.netzelementdaten_holder)

        val netzelementDetailsRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.netzelementdaten_recycler_view)

        detailBinder.bindNetworkElementDetails(netzelementDetailsHolder, netzelementDetailsRecyclerView)

        val useCaseDetailsHolder =
            rootView?.findViewById<LinearLayout>(R.id.kontakt_details_usecase_holder)

        val useCaseDetailsToggleButton =
            rootView?.findViewById<MaterialTextView>(R.id.kontakt_details_usecase_toggle)

        val useCaseDetailsCard =
            rootView?.findViewById<MaterialCardView>(R.id.kontakt_details_usecase_card)

        val useCaseDetailsRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.kontakt_details_usecase_recycler_view)

        detailBinder.bindUseCaseDetails(
            useCaseDetailsHolder,
            useCaseDetailsToggleButton,
            useCaseDetailsCard,
            useCaseDetailsRecyclerView
        )

        val admInfoDetailsHolder =
            rootView?.findViewById<LinearLayout>(R.id.kontakt_details_adm_info_holder)

        val admInfoDetailsRecyclerView =
            rootView?.findViewById<MaterialTextView>(R.id.kontakt_details_adm_info_text)

        val admInfoDetailsToggleButton =
            rootView?.findViewById<MaterialTextView>(R.id.kontakt_details_adm_info_text_toggle)

        val admInfoDetailsCard =
            rootView?.findViewById<MaterialCardView>(R.id.kontakt_details_adm_info_karte)

        detailBinder.bindTicketHeader(
            admInfoDetailsHolder,
            admInfoDetailsRecyclerView,
            admInfoDetailsToggleButton,
            admInfoDetailsCard
        )

        val ticketAlarmHolder =
            rootView?.findViewById<MaterialTextView>(R.id.ticket_site_details_aktuelle_alarme)

        val ticketAlarmRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.ticket_site_details_recycler_view_alarme)

        detailBinder.loadLinkedTicket(ticketAlarmHolder, ticketAlarmRecyclerView)


        val ticketVerlinkteTicketsHolder =
            rootView?.findViewById<MaterialTextView>(R.id.ticket_site_details_verlinkte_tickets)

        val ticketVerlinkteTicketsRecyclerView =
            rootView?.findViewById<RecyclerView>(R.id.ticket_site_details_recycler_view_verlinkte_tickets)

        detailBinder.bindLinkedTickets(ticketVerlinkteTicketsHolder, ticketVerlinkteTicketsRecyclerView)

        val apiHistoryHolder =
            rootView?.findViewById<LinearLayout>(R.id.api_history_holder)

        val apiHistoryCard =
            rootView?.findViewById<MaterialCardView>(R.id.api_history_karte)

        val apiHistoryAnzahlText =
            rootView?.findViewById<MaterialTextView>(R.id.api_history_info)

        detailBinder.bindApiHistory(apiHistoryHolder, apiHistoryCard, apiHistoryAnzahlText)
    }
}
