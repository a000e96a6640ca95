/*
 * Shows the technician's tickets and maintenances as two separately switchable marker sets on an
 * osmdroid map. The caller sets the mode through open before starting. onCreate configures
 * osmdroid, restores zoom, centre and checkbox states from AppPrefs, then loads both sets. Each
 * load first removes its own markers and requests them again only while its box is ticked. The
 * answer is turned into markers, skipping items without coordinates, and swapped in by
 * showMarkers. onPause writes zoom and centre back, so the next opening starts where this one
 * ended.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.model.MaintenancePlan
import app.model.Ticket2
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceListApi
import app.remote.TicketService
import app.ui.AppPrefs
import app.ui.UiSupport
import com.google.android.material.checkbox.MaterialCheckBox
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
 * Karte: zeigt die Tickets und Wartungen des Technikers als Marker. Welche angezeigt werden, und
 * Zoom und Mittelpunkt der Karte bleiben in den AppPrefs erhalten.
 */
class KarteActivity : AppCompatActivity() {

    companion object {
        /**
         * Set by the caller before startActivity: true opens the map for the follow-up list
         * (Wiedervorlage), false for the technician's own list.
         */
        private var isWiedervorlage = false

        fun open(isWiedervorlage: Boolean) {
            this.isWiedervorlage = isWiedervorlage
        }
    }

    /**
     * Null when the layout has no map; building and showing markers then do nothing.
     */
    private var mapView: MapView? = null
    /**
     * Each set keeps the markers it added, so one box can remove its markers without touching the
     * other set's.
     */
    private val ticketMarkers = ArrayList<Marker>()
    private val maintenanceMarkers = ArrayList<Marker>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        // osmdroid reads its configuration when the MapView is inflated.
        UiSupport.configureOsmdroid(this)
        setContentView(R.layout.activity_karte)
        initViews()
        // Both loads run at start; a set whose box is off is only cleared.
        loadTickets()
        loadMaintenances()
    }

    private fun initViews() {
        findViewById<MaterialTextView>(R.id.karte_activity_sub_title)?.text =
            getString(if (isWiedervorlage) R.string.karte_titel_wiedervorlage else R.string.karte_titel)
        findViewById<ImageView>(R.id.karte_activity_back_arrow)?.setOnClickListener { onBackPressed() }

        mapView = findViewById(R.id.karte_map_view)
        mapView?.setTileSource(TileSourceFactory.MAPNIK)
        mapView?.setMultiTouchControls(true)
        mapView?.controller?.setZoom(AppPrefs.getMapZoom())
        mapView?.controller?.setCenter(GeoPoint(AppPrefs.getMapLat(), AppPrefs.getMapLon()))

        val ticketsBox = findViewById<MaterialCheckBox>(R.id.karte_tickets_anzeigen)
        ticketsBox?.isChecked = AppPrefs.isMapTicketsVisible()
        // The choice is saved at once. Ticking requests the set again; unticking only clears it,
        // because the load returns right after clearing.
        ticketsBox?.setOnCheckedChangeListener { _, checked ->
            AppPrefs.setMapTicketsVisible(checked)
            loadTickets()
        }
        val maintenancesBox = findViewById<MaterialCheckBox>(R.id.karte_wartungen_anzeigen)
        maintenancesBox?.isChecked = AppPrefs.isMapMaintenancesVisible()
        maintenancesBox?.setOnCheckedChangeListener { _, checked ->
            AppPrefs.setMapMaintenancesVisible(checked)
            loadMaintenances()
        }
    }

    /**
     * Removes the ticket markers and, when tickets are shown, requests them again.
     */
    private fun loadTickets() {
        // Clearing before the request empties the map at once when the box is unticked, and keeps
        // stale markers from showing while new ones load.
        showMarkers(ticketMarkers, ArrayList())
        if (!AppPrefs.isMapTicketsVisible()) return
        ApiClientFactory.instance.getClient(this).create(TicketService::class.java)
            .getMyTicket().enqueue(ticketCallback)
    }

    private fun loadMaintenances() {
        showMarkers(maintenanceMarkers, ArrayList())
        if (!AppPrefs.isMapMaintenancesVisible()) return
        ApiClientFactory.instance.getClient(this).create(MaintenanceListApi::class.java)
            .getMaintenances().enqueue(maintenanceCallback)
    }

    /**
     * One callback object serves every ticket request. Because showMarkers replaces the whole set,
     * two answers arriving after quick toggling do not stack duplicate markers.
     */
    private val ticketCallback = object : Callback<ArrayList<Ticket2>> {
        override fun onResponse(call: Call<ArrayList<Ticket2>>, response: Response<ArrayList<Ticket2>>) {
            // On an error the earlier markers are already gone, so the map shows no tickets.
            if (!response.isSuccessful) {
                showError(ErrorParser.getErrorMessage(response))
                return
            }
            // The answer of a request made before the box was unticked is dropped.
            if (!AppPrefs.isMapTicketsVisible()) return
            val markers = ArrayList<Marker>()
            // A missing body leaves the set empty.
            response.body()?.forEach { ticket ->
                createMarker(ticket.wsg84North, ticket.wsg84West, ticket.ticketNumber, ticket.title)?.let { markers.add(it) }
            }
            showMarkers(ticketMarkers, markers)
        }

        override fun onFailure(call: Call<ArrayList<Ticket2>>, t: Throwable) {
            showError(getString(R.string.karte_fehler_tickets))
        }
    }

    private val maintenanceCallback = object : Callback<ArrayList<MaintenancePlan>> {
        override fun onResponse(call: Call<ArrayList<MaintenancePlan>>, response: Response<ArrayList<MaintenancePlan>>) {
            if (!response.isSuccessful) {
                showError(ErrorParser.getErrorMessage(response))
                return
            }
            // As with tickets, the answer is dropped if maintenances were switched off in the
            // meantime.
            if (!AppPrefs.isMapMaintenancesVisible()) return
            val markers = ArrayList<Marker>()
            // The maintenances come grouped per planned calendar week; every week adds its own.
            response.body()?.forEach { plan ->
                plan.maintenances?.forEach { wartung ->
                    createMarker(wartung.latitude, wartung.longitude, wartung.maintenanceNumber, wartung.title)?.let { markers.add(it) }
                }
            }
            showMarkers(maintenanceMarkers, markers)
        }

        override fun onFailure(call: Call<ArrayList<MaintenancePlan>>, t: Throwable) {
            showError(getString(R.string.karte_fehler_wartungen))
        }
    }

    /**
     * A marker whose tap shows the number as title and the item's title as snippet. Items without
     * coordinates (missing or both 0) get none.
     */
    private fun createMarker(north: Float?, west: Float?, number: String?, title: String?): Marker? {
        val map = mapView ?: return null
        // Only the pair 0/0 counts as missing: (0, 8.5) still gets a marker at latitude 0.
        if (north == null || west == null || (north == 0f && west == 0f)) return null
        val marker = Marker(map)
        marker.position = GeoPoint(north.toDouble(), west.toDouble())
        // The icon's bottom centre sits on the point, so the pin tip marks the place.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        marker.title = number
        marker.snippet = title
        return marker
    }

    /**
     * Replaces the markers in shown by the new ones.
     */
    private fun showMarkers(shown: ArrayList<Marker>, markers: ArrayList<Marker>) {
        val map = mapView ?: return
        // Open info windows are closed first, so a bubble of a removed marker does not stay on
        // screen.
        shown.forEach { it.closeInfoWindow() }
        // Only the markers of this set are removed; other overlays and the other set stay.
        map.overlays.removeAll(shown)
        shown.clear()
        shown.addAll(markers)
        map.overlays.addAll(markers)
        // Redraws the map with the new overlay list.
        map.invalidate()
    }

    private fun showError(message: String?) {
        UiSupport.helper.showSnackbar(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

    override fun onResume() {
        super.onResume()
        // osmdroid needs the activity's resume and pause forwarded to the MapView.
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Zoom and centre are kept for the next time the map is opened.
        mapView?.let { map ->
            AppPrefs.setMapZoom(map.zoomLevelDouble)
            AppPrefs.setMapLat(map.mapCenter.latitude)
            AppPrefs.setMapLon(map.mapCenter.longitude)
            map.onPause()
        }
    }
}
