/*
 * Shows one site's details, plus a map with photos, for either a ticket or a maintenance entry,
 * chosen by `mode` ("Ticket" or "Wartung"). `setupViews` reads the site id from the static
 * selection of the matching history fragment and starts two requests: `loadSite` binds the detail
 * sections, and `loadSiteMap` binds the map and photo list. Each request sets its own loaded flag
 * once it has a response or has failed twice. `scheduleContentCheck` polls every 500 ms until both
 * flags are true, then swaps the spinner for the content. The root view is inflated once and kept
 * until `onDestroy`.
 */
package app.history

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomRecyclerView
import app.maintenance.MaintenanceHistoryFragment
import app.model.ImageList
import app.model.Site
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ticket.ui.TicketHistoryFragment2
import app.ui.SiteDetailsBinder
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.osmdroid.views.MapView

class SiteDetailsFragment : Fragment() {

    private var rootView: View? = null
    private var photoRecycler: CustomRecyclerView? = null
    private var detailsHolder: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var mapView: MapView? = null

    /**
     * Both flags start false and, once set, are never cleared, so on a later `setupViews` the
     * content appears at the first poll.
     */
    private var detailsLoaded = false
    private var mapLoaded = false
    /**
     * The retry flags are also never cleared, so each request gets at most one retry for the whole
     * life of this instance.
     */
    private var ticketRetried = false
    private var mapRetried = false

    /**
     * Must be set before the view is created; any value other than "Ticket" or "Wartung" starts no
     * binding at all.
     */
    var mode: String = ""


    /**
     * `site` may be null here, and then both title format arguments are null; the general detail
     * list is bound whatever the mode.
     */
    private fun bindSiteDetails(site: Site?) {
        val siteId = site?.siteIdOwner
        val city = site?.city

        val binder = SiteDetailsBinder(site, context)
        binder.bindDetails(rootView?.findViewById(R.id.verlauf_details_standort_recycler_view))

        rootView?.findViewById<MaterialTextView>(R.id.verlauf_site_details_standortname)?.apply {
            text = this@SiteDetailsFragment.context?.getString(R.string.ticket_standortdetails_standort, siteId, city)
        }
    }

    // Polls until both the site details and the map request have finished.
    private fun scheduleContentCheck() {
        // Each pass makes a new main-thread handler and reschedules itself. Example: details
        // finish at 300 ms and the map at 1.2 s; the checks at 500 and 1000 ms fail, and the
        // content appears at 1500 ms.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (mapLoaded && detailsLoaded) {
                detailsHolder?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            } else {
                scheduleContentCheck()
            }
        }, 500)
    }

    private fun loadSite(siteId: String) {
        val tClient = ApiClientFactory.instance.getClient(context)
        val tService = tClient.create(TicketService::class.java)

        tService.getSiteDetails(siteId, 3).enqueue(object : Callback<Site> {
            override fun onResponse(call: Call<Site>, response: Response<Site>) {
                // An unsuccessful response binds nothing but still sets `detailsLoaded` below, so
                // the spinner clears anyway.
                if (response.isSuccessful) {
                    val site = response.body()
                    bindSiteDetails(site)

                    val binder = SiteDetailsBinder(site, context)
                    // Ticket mode fills three sections; Wartung fills the same three plus access
                    // descriptions, history and activities.
                    if (mode == "Ticket") {
                        binder.bindAntennas(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_1), rootView?.findViewById(R.id.verlauf_site_details_antennen_recycler_view))
                        binder.bindNetworkElements(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_2), rootView?.findViewById(R.id.verlauf_site_details_netzelemente_recycler_view))
                        binder.bindTicketUsers(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_6), rootView?.findViewById(R.id.verlauf_site_details_mitnutzer_recycler_view))
                    } else if (mode == "Wartung") {
                        binder.bindAccessDescriptions(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_3), rootView?.findViewById(R.id.verlauf_site_details_zufahrtsbeschreibungen_recycler_view))
                        binder.bindTicketHistory(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_4), rootView?.findViewById(R.id.verlauf_site_details_wartung_verlauf_recycler_view))
                        binder.bindActivities(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_5), rootView?.findViewById(R.id.verlauf_site_details_aktivitaeten_recycler_view))
                        binder.bindTicketUsers(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_6), rootView?.findViewById(R.id.verlauf_site_details_mitnutzer_recycler_view))
                        binder.bindAntennas(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_1), rootView?.findViewById(R.id.verlauf_site_details_antennen_recycler_view))
                        binder.bindNetworkElements(rootView?.findViewById(R.id.verlauf_site_details_header_toggle_button_2), rootView?.findViewById(R.id.verlauf_site_details_netzelemente_recycler_view))
                    }

                }
                detailsLoaded = true
            }

            override fun onFailure(call: Call<Site>, t: Throwable) {
                if (!ticketRetried) {
                    val handler = Handler(Looper.getMainLooper())
                    // The retry flag is set inside the delayed block, just before the second call,
                    // so that call's failure takes the else branch.
                    handler.postDelayed({ ticketRetried = true; loadSite(siteId) }, 500)
                } else {
                    detailsLoaded = true
                }
            }
        })
    }

    private fun loadSiteMap(siteId: String) {
        val tClient = ApiClientFactory.instance.getClient(context)
        val tService = tClient.create(TicketService::class.java)

        tService.getSiteImages(siteId, 3).enqueue(object : Callback<ImageList> {
            override fun onResponse(call: Call<ImageList>, response: Response<ImageList>) {
                // Set before anything else, so any response counts as loaded: an error response or
                // a null body gives an empty image list.
                mapLoaded = true

                val mapCard = rootView?.findViewById<MaterialCardView>(R.id.verlauf_site_details_karte_map_view)
                val imageObjects = response.body()?.images ?: ArrayList()

                // Kept in a field so `onResume` and `onPause` can forward to the map; before the
                // first map response those calls do nothing.
                mapView = mapCard?.findViewById(R.id.include_site_card_map_custom_map_view)

                // No site is passed, since only the image list, map and photo views are used for
                // this binding.
                val binder = SiteDetailsBinder(null, context)
                if (mode == "Ticket") {
                    binder.loadMapImages("Ticket", true, imageObjects, mapView, mapCard, photoRecycler)
                } else if (mode == "Wartung") {
                    binder.loadMapImages("Wartung", true, imageObjects, mapView, mapCard, photoRecycler)
                }
            }

            override fun onFailure(call: Call<ImageList>, t: Throwable) {
                if (!mapRetried) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ mapRetried = true; loadSiteMap(siteId) }, 500)
                } else {
                    mapLoaded = true
                }
            }
        })
    }

    private fun setupViews() {
        detailsHolder = rootView?.findViewById(R.id.verlauf_site_details_holder)
        progressBar = rootView?.findViewById(R.id.verlauf_site_details_progress_bar)
        // The content stays hidden until the poll sees both requests finished.
        detailsHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        // Both static selections are read, but only the one matching `mode` is used.
        val ticket = TicketHistoryFragment2.currentTicket
        val wartung = MaintenanceHistoryFragment.selectedTicket
        var siteId: String? = null
        photoRecycler = rootView?.findViewById(R.id.verlauf_site_details_recycler_view_fotos)

        if (mode == "Ticket") {
            siteId = ticket?.siteId
        } else if (mode == "Wartung") {
            if (wartung != null) {
                siteId = wartung.siteId
            }
        }

        // Without a site id, a toast is shown and neither request is started.
        if (siteId == null) {
            if (mode == "Ticket") UiSupport.helper?.showToast(context?.getString(R.string.error_ticket))
            else if (mode == "Wartung") UiSupport.helper?.showToast(context?.getString(R.string.error_wartung))
        } else {
            // Details are requested after 10 ms and the map after 250 ms; if `UiSupport.helper` is
            // null, neither runs.
            UiSupport.helper?.runDelayed({ loadSite(siteId) }, 10)
            UiSupport.helper?.runDelayed({ loadSiteMap(siteId) }, 250)
        }

        scheduleContentCheck()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A kept view is returned again, and `onViewCreated` then runs `setupViews`, which looks
        // up its views again and reissues both requests.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_verlauf_standortdetails, container, false)
            // The kept view is shown again later, so its map must outlive being detached
            rootView?.findViewById<MapView>(R.id.include_site_card_map_custom_map_view)?.setDestroyMode(false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        // The map is paused before the fragment's own pause.
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The map is looked up through the view rather than the `mapView` field, so it is detached
        // even if no map response ever arrived.
        rootView?.findViewById<MapView>(R.id.include_site_card_map_custom_map_view)?.onDetach()
        // a reused instance inflates anew, and a map answer that comes later finds no map
        rootView = null
        mapView = null
        super.onDestroy()
    }
}
