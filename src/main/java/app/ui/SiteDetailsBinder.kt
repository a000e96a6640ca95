/*
 * Turns a Site's fields into RecyclerView adapters. bindDetails builds contact-style rows, and
 * each list section goes through bindSection, which hides empty lists and otherwise shows a
 * counted, collapsed header that toggles the list. Edits to access descriptions are saved to the
 * backend from the adapter's callback. loadMapImages never reads site; it reads the ticket or
 * maintenance held statically by the steps and history fragments.
 */
package app.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.maintenance.MaintenanceHistoryFragment
import app.maintenance2.MaintenanceStepsFragment
import app.model.ContactDetail
import app.model.ImageItem
import app.model.Site
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.SiteAccessApi
import app.ticket.TicketStepsFragment
import app.ticket.ui.TicketHistoryFragment2
import app.ui2.ActivityAdapter
import app.ui2.AntennaAdapter
import app.ui2.ContactDetailsAdapter
import app.ui2.CustomerAdapter
import app.ui2.NetzelementAdapter
import app.ui2.SiteFotosAdapter
import app.ui2.TicketAccessDescriptionAdapter
import app.ui2.TicketAdapter
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Binds one site into the site details step: the site rows, the collapsible sections and, for a
 * binder built without a site, the map and the photo strip of the current ticket or maintenance.
 */
class SiteDetailsBinder(private val site: Site?, private val context: Context?) {

    /**
     * Rows of the site itself; the address row opens the maps app at the site's coordinates.
     */
    fun bindDetails(rv: RecyclerView?) {
        val details = ArrayList<ContactDetail>()
        // addRow skips values that UiSupport.hasValue rejects, so the list holds only filled
        // fields.
        addRow(details, R.string.standort_details_standortnummer, site?.siteIdOwner, R.drawable.resource_standortnummer)
        addRow(details, R.string.standort_details_eigentuemer, site?.owner, R.drawable.resource_unternehmen)
        if (UiSupport.hasValue(site?.street) || UiSupport.hasValue(site?.city)) {
            // Example: street "Main St 1", postal code "12345" and a null city give "Main St
            // 1\n12345". A missing street shows as the orDash placeholder.
            val address = UiSupport.orDash(site?.street) + "\n" + listOfNotNull(site?.postalcode, site?.city).joinToString(" ")
            // Missing coordinates become 0.0 before they are passed to ContactActions.openMaps.
            val north = site?.wsg84North?.toDouble() ?: 0.0
            val west = site?.wsg84West?.toDouble() ?: 0.0
            details.add(ContactDetail("Adresse", context?.getString(R.string.site_details_adresse), address,
                R.drawable.resource_adresse, Runnable { ContactActions.openMaps(context, north, west) }))
        }
        addRow(details, R.string.standort_details_standorttyp, site?.siteType, R.drawable.resource_site_details)
        addRow(details, R.string.standort_details_facility_manager, site?.facilityManager, R.drawable.resource_name)
        // The row appears whenever the value is set, even when isOne is false, and shows
        // booleanToText's text for the result.
        if (site?.requireRfa != null) {
            details.add(ContactDetail("", context?.getString(R.string.standort_details_rfa),
                UiSupport.booleanToText(UiSupport.isOne(site.requireRfa), context), R.drawable.resource_info, null))
        }
        // A placeholder row keeps the list from being empty when the site is null or has no filled
        // fields.
        if (details.isEmpty()) {
            details.add(ContactDetail("", context?.getString(R.string.keine_info_title),
                context?.getString(R.string.keine_info_text) ?: "-", R.drawable.resource_empty_details, null))
        }
        rv?.adapter = ContactDetailsAdapter(details, null)
    }

    fun bindAccessDescriptions(header: MaterialTextView?, rv: RecyclerView?) {
        // A null list counts as empty, and bindSection then hides the section; the sections below
        // follow the same pattern.
        val items = site?.accessDescription ?: ArrayList()
        bindSection(header, rv, R.string.standort_details_zufahrtsbeschreibungen, items.size) {
            // The adapter hands the fields over as 1, 3, 4, 5, 6, 2, 7; they are mapped back by position
            TicketAccessDescriptionAdapter(items) { id, directions, keySafe, access, accessRoad, contact, notes, internComment, onFinish ->
                ApiClientFactory.getClient(context).create(SiteAccessApi::class.java)
                    .save(id, directions, notes, keySafe, access, accessRoad, contact, internComment)
                    .enqueue(object : Callback<Any> {
                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            if (response.isSuccessful) onFinish.run() else UiSupport.showError(ErrorParser.parse(response))
                        }

                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            UiSupport.showError(ErrorParser.parseFailure(call, t))
                        }
                    })
            }
        }
    }

    fun bindTicketHistory(header: MaterialTextView?, rv: RecyclerView?) {
        val items = site?.tickets ?: ArrayList()
        bindSection(header, rv, R.string.standort_details_ticket_verlauf, items.size) { TicketAdapter(items, true) }
    }

    fun bindActivities(header: MaterialTextView?, rv: RecyclerView?) {
        val items = site?.activities ?: ArrayList()
        bindSection(header, rv, R.string.standort_details_aktivitaeten, items.size) { ActivityAdapter(items) }
    }

    fun bindTicketUsers(header: MaterialTextView?, rv: RecyclerView?) {
        val items = site?.customer ?: ArrayList()
        bindSection(header, rv, R.string.standort_details_mitnutzer, items.size) { CustomerAdapter(items) }
    }

    fun bindAntennas(header: MaterialTextView?, rv: RecyclerView?) {
        val items = site?.antennas ?: ArrayList()
        bindSection(header, rv, R.string.standort_details_antennen, items.size) { AntennaAdapter(items) }
    }

    fun bindNetworkElements(header: MaterialTextView?, rv: RecyclerView?) {
        val items = site?.networkElements ?: ArrayList()
        bindSection(header, rv, R.string.standort_details_netzelemente, items.size) { NetzelementAdapter(items) }
    }

    /**
     * Centres the map on the current ticket ("Ticket") or maintenance ("Wartung") with a marker;
     * isHistory takes the item chosen in the history instead of the one in the steps. The card is
     * hidden when the item has no coordinates, the photo strip when there are no images.
     */
    fun loadMapImages(type: String, isHistory: Boolean, images: ArrayList<ImageItem>, map: MapView?,
                      card: MaterialCardView?, photos: RecyclerView?) {
        // Types other than "Ticket" and "Wartung" leave both coordinates null, which hides the map
        // card.
        var north: Float? = null
        var west: Float? = null
        if (type == "Ticket") {
            val ticket = if (isHistory) TicketHistoryFragment2.currentTicket else TicketStepsFragment.currentTicket
            north = ticket?.wsg84North
            west = ticket?.wsg84West
        } else if (type == "Wartung") {
            val wartung = if (isHistory) MaintenanceHistoryFragment.selectedTicket else MaintenanceStepsFragment.wartungItem
            north = wartung?.wsg84north
            west = wartung?.wsg84west
        }

        // Only 0, 0 counts as no position. One zero coordinate alone is still shown, for example
        // north 51.5 with west 0.
        if (map != null && north != null && west != null && (north != 0f || west != 0f)) {
            val point = GeoPoint(north.toDouble(), west.toDouble())
            // Uses the standard OpenStreetMap tiles at zoom level 16, centred on the item.
            map.setTileSource(TileSourceFactory.MAPNIK)
            map.setMultiTouchControls(true)
            map.controller.setZoom(16.0)
            map.controller.setCenter(point)
            val marker = Marker(map)
            marker.position = point
            // The marker's bottom centre sits on the point, so the pin's tip marks the location.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            map.overlays.add(marker)
            map.invalidate()
            card?.visibility = View.VISIBLE
        } else {
            card?.visibility = View.GONE
        }

        // The photo strip depends only on the images argument, not on whether a map was shown.
        if (images.isEmpty()) {
            photos?.visibility = View.GONE
        } else {
            photos?.adapter = SiteFotosAdapter(images)
            photos?.visibility = View.VISIBLE
        }
    }

    private fun addRow(details: ArrayList<ContactDetail>, titleRes: Int, value: String?, icon: Int) {
        if (UiSupport.hasValue(value)) {
            details.add(ContactDetail("", context?.getString(titleRes), UiSupport.orDash(value), icon, null))
        }
    }

    /**
     * A section starts collapsed; its header shows the count and opens or closes the list. Empty
     * sections are hidden.
     */
    private fun bindSection(header: MaterialTextView?, rv: RecyclerView?, titleRes: Int, count: Int,
                            adapter: () -> RecyclerView.Adapter<*>) {
        // An empty section builds no adapter, and both its header and its list are set to GONE.
        if (count == 0) {
            header?.visibility = View.GONE
            rv?.visibility = View.GONE
            return
        }
        rv?.adapter = adapter()
        // The count is passed as the format argument of the title string.
        header?.text = context?.getString(titleRes, count)
        header?.visibility = View.VISIBLE
        // The toggle is attached first, and every section then starts collapsed whatever its
        // earlier state was.
        UiSupport.setToggleListener(header, rv)
        UiSupport.setExpandedState(false, header, rv)
    }
}
