/*
 * Shows the site details of the ticket held in AppState, loading them only when that ticket's id
 * differs from the id last loaded. onResume compares ids and calls resetState and then
 * loadSiteDetails. loadSiteDetails starts two staggered requests, one for the site details and one
 * for the site images shown on the map, plus a polling reveal. Each callback sets its own loaded
 * flag, and it also sets it after a second failure. scheduleReveal swaps the progress bar for the
 * content once both flags are true. Site name and address sit in the companion, so they are shared
 * by every instance and readable through its getters.
 */
package app.ticket

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.ImageList
import app.model.Site
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.Logger
import app.ui.SiteDetailsBinder
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.osmdroid.views.MapView

class TicketSiteDetailsFragment : Fragment() {
    /**
     * Companion fields are static, so a new instance of this fragment still sees the last loaded
     * ticket id, site name and site address.
     */
    companion object {
        private var currentTicketId = 0
        private var siteName = ""
        private var siteAddress = ""
        fun getSiteAddress(): String = siteAddress
        fun getSiteName(): String = siteName
        fun setCurrentTicketId(newTicketId: Int) {
            currentTicketId = newTicketId
        }
    }
    /**
     * The inflated view is kept across onCreateView calls and cleared only in onDestroy, so loaded
     * content survives when the view is recreated.
     */
    private var root: View? = null
    private var photoHorizontalRecyclerView: RecyclerView? = null
    private var detailsLinearLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var mapView: MapView? = null
    /**
     * Each flag is written by its callback and read by scheduleReveal, and it is set true on the
     * final failure as well as on a response.
     */
    private var siteDetailsLoaded = false
    private var siteMapLoaded = false
    /**
     * While a flag is false, a failure of that request schedules one retry; once the flag is true,
     * the next failure counts as final.
     */
    private var isSiteDetailsRetry = false
    private var isSiteMapRetry = false

    private fun loadSiteDetails() {
        detailsLinearLayout = root?.findViewById(R.id.ticket_site_details_holder)
        progressBar = root?.findViewById(R.id.ticket_site_details_progress_bar)
        // Content stays hidden behind the progress bar until scheduleReveal sees both loaded
        // flags.
        detailsLinearLayout?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        val ticket = AppState.getCurrentTicket()
        photoHorizontalRecyclerView = root?.findViewById(R.id.ticket_site_details_recycler_view_fotos)
        // Storing the id here lets onResume skip the reload while the same ticket stays current;
        // no ticket gives -1.
        currentTicketId = ticket?.ticketId ?: -1
        // Details go out after 10 ms and images after 250 ms, so the two requests are started
        // separately.
        ticket?.siteId?.let { ticketSiteId ->
            UiSupport.helper.runDelayed({
                loadDetails(ticketSiteId)
            }, 10)
            UiSupport.helper.runDelayed({
                loadMap(ticketSiteId)
            }, 250)
        } ?: run {
            UiSupport.helper.showToast(context?.getString(R.string.error_ticket))
        }
        scheduleReveal()
    }

    private fun resetState() {
        // Clearing the flags makes the reveal wait for the new ticket's responses, not the
        // previous ones.
        siteDetailsLoaded = false
        siteMapLoaded = false
        siteName = ""
        siteAddress = ""
    }

    private fun bindSiteDetails(site: Site?) {
        val siteIdOwner = site?.siteIdOwner
        val street = site?.street
        val postalCode = site?.postalcode
        val city = site?.city
        // The street serves as the site name, and the address joins postal code and city with a
        // space, e.g. "10115" and "Berlin" give "10115 Berlin".
        siteName = street ?: ""
        siteAddress = "$postalCode $city"
        val binder = SiteDetailsBinder(site, context)
        binder.bindDetails(root?.findViewById(R.id.ticket_site_details_standort_recycler_view))
        val siteNameOwnerTextView: TextView? = root?.findViewById<MaterialTextView>(R.id.ticket_site_details_standortname)
        // The header line is filled by the string resource from the owner's site id and the city.
        siteNameOwnerTextView?.text = context?.getString(R.string.ticket_standortdetails_standort, siteIdOwner, city)
    }

    private fun scheduleReveal() { // wait until both the details and the map have loaded
        // Each pass posts a fresh runnable on the main looper, e.g. details done at 300 ms and
        // images at 700 ms reveal the content on the tick at 1000 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            if (siteMapLoaded && siteDetailsLoaded) {
                detailsLinearLayout?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            } else {
                scheduleReveal()   // schedule a new delayed task
            }
        }, 500) // poll the flags every 500 ms
    }

    private fun loadDetails(siteId: String) {
        val apiClient =
            ApiClientFactory.instance.getClient(context).create(TicketService::class.java)
        // The site id from the ticket and the value 3 are passed through to getSiteDetails
        // unchanged.
        apiClient.getSiteDetails(siteId, 3)
            .enqueue(object : Callback<Site?> {
                override fun onFailure(call: Call<Site?>, t: Throwable) {
                    // On the first failure, the request is repeated after 500 ms; on a later
                    // failure, loading is marked done so the spinner gives way with empty
                    // sections.
                    if (!isSiteDetailsRetry) {
                        val hideProgressBarRunnable = Handler(Looper.getMainLooper())
                        hideProgressBarRunnable.postDelayed({
                            isSiteDetailsRetry = true
                            loadDetails(siteId)
                        }, 500L)
                    } else {
                        siteDetailsLoaded = true
                    }
                }
                override fun onResponse(call: Call<Site?>, response: Response<Site?>) {
                    // A response that is not successful binds nothing but still marks loading
                    // done, so HTTP errors are not retried.
                    if (response.isSuccessful) {
                        val site = response.body()
                        bindSiteDetails(site) // Details Standortkarte anzeigen
                        // Each pair of toggle button and list is bound from the same site body; a
                        // null body is passed on to the binder as it is.
                        val binder = SiteDetailsBinder(site, context)
                        binder.bindAccessDescriptions(root?.findViewById(R.id.ticket_site_details_header_toggle_button_3), root?.findViewById(
                                R.id.ticket_site_details_zufahrtsbeschreibungen_recycler_view))
                        binder.bindTicketHistory(root?.findViewById(R.id.ticket_site_details_header_toggle_button_4), root?.findViewById(
                                R.id.ticket_site_details_ticket_verlauf_recycler_view))
                        binder.bindActivities(root?.findViewById(R.id.ticket_site_details_header_toggle_button_5), root?.findViewById(
                                R.id.ticket_site_details_aktivitaeten_recycler_view))
                        binder.bindTicketUsers(root?.findViewById(R.id.ticket_site_details_header_toggle_button_8), root?.findViewById(R.id.ticket_site_details_mitnutzer_recycler_view))
                        binder.bindAntennas(root?.findViewById(R.id.ticket_site_details_header_toggle_button_6), root?.findViewById(R.id.ticket_site_details_antennen_recycler_view))
                        binder.bindNetworkElements(root?.findViewById(R.id.ticket_site_details_header_toggle_button_7), root?.findViewById(R.id.ticket_site_details_netzelemente_recycler_view))
                    }
                    siteDetailsLoaded = true
                }
            })
    }

    private fun loadMap(siteId: String) {
        val apiClient = ApiClientFactory.instance.getClient(context).create(TicketService::class.java)
        apiClient.getSiteImages(siteId, 3).enqueue(object : Callback<ImageList?> {
            override fun onFailure(call: Call<ImageList?>, t: Throwable) {
                // Same one-retry rule as loadDetails: wait 500 ms, mark the retry, request again.
                if (!isSiteMapRetry) {
                    val afterMapInit2 = Handler(Looper.getMainLooper())
                    afterMapInit2.postDelayed({
                        isSiteMapRetry = true
                        loadMap(siteId)
                    }, 500L)
                } else { siteMapLoaded = true }
            }
            override fun onResponse(call: Call<ImageList?>, response: Response<ImageList?>) {
                // The flag is set before binding, and a missing body becomes an empty image list
                // handed to loadMapImages.
                siteMapLoaded = true
                val mapHolder: MaterialCardView? = root?.findViewById(R.id.ticket_site_details_karte_map_view)
                var images = response.body()?.images ?: arrayListOf()
                mapView = mapHolder?.findViewById(R.id.include_site_card_map_custom_map_view)
                // No site object is needed here, because only the map and photo list are filled
                // from the image list.
                val siteCard = SiteDetailsBinder(null, context)
                siteCard.loadMapImages("Ticket", false, images, mapView, mapHolder, photoHorizontalRecyclerView)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The map is looked up through root, because mapView may still be unset if no image
        // response arrived.
        root?.findViewById<MapView>(R.id.include_site_card_map_custom_map_view)?.onDetach()
        // a map answer that comes later finds no map to draw on
        root = null
        mapView = null
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Later calls reuse the kept view and first detach it from its old parent, since a view
        // can belong to only one parent.
        if (root == null) { root = inflater.inflate(R.layout.fragment_ticket_standortdetails, container, false) } else { UiSupport.helper.removeFromParent(root) }
        // The kept view is shown again later, so its map must outlive being detached
        root?.findViewById<MapView>(R.id.include_site_card_map_custom_map_view)?.setDestroyMode(false)
        return root
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The map is resumed before the id check, so it follows the lifecycle even when nothing is
        // reloaded.
        mapView?.onResume()
        val ticket = AppState.getCurrentTicket() // fetch current ticket
        val newId = ticket?.ticketId ?: -1  // read the ticket id
        // E.g. stored id 42 and current ticket 57 trigger a reset and reload; stored 57 and
        // current 57 keep what is shown.
        if (newId != currentTicketId) {
            resetState()
            loadSiteDetails()
            Logger.info("Ticket Standortdetails - Initialisiere ID: $newId - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.info("Ticket Standortdetails - ID ist noch gleich! Keine Initialisierung nötig!")
        }
    }
}
