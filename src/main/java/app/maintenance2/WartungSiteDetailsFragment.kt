package app.maintenance2

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.ImageItem
import app.model.ImageList
import app.model.Site
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.Logger
import app.ui.SiteDetailsBinder
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.osmdroid.views.MapView

/**
 * Fragment das Standortdetails anzeigt.
 */
class WartungSiteDetailsFragment : Fragment() {

    // Die Root-View des Fragments (damit wir die Ansicht wiederverwenden können)
    private var rootView: View? = null

    // Referenz zum RecyclerView für Fotos
    private var photoRecyclerView: RecyclerView? = null

    // Referenz zum MapView
    private var mapView: MapView? = null

    // Referenz zum ProgressBar
    private var progressBar: ProgressBar? = null

    // Referenz zum Container für die Standortdetails
    private var detailsHolder: LinearLayout? = null

    // Lade-Status-Sicherungen
    private var siteDataLoaded = false
    /**
     * These are written from Retrofit callbacks and read by the main-looper polling in
     * checkVisibility.
     */
    private var mapDataLoaded = false

    // Retry-Flags für die Metadaten
    private var siteRetried = false
    /**
     * This guards the image/map request, not a contact request. It limits that request to one
     * retry.
     */
    private var contactRetried = false

    /**
     * loadedSiteId stores the interaction ID, not the site ID. It is -1 when no interaction was
     * available at load time. onResume compares it to decide whether to reload.
     */
    companion object {

        // Die ID der zuletzt geladenen Interaktion
        var loadedSiteId = 0

        /**
         * These are readable from outside but written only by this class. Being in the companion,
         * they hold the values from the most recent bind across all instances and are cleared by
         * resetState.
         */
        var siteName = ""
            private set
        var siteAddress = ""
            private set
    }

    /**
     * Lädt Standortdetails.
     */
    private fun loadSiteDetails() {

        // View holen
        detailsHolder = rootView?.findViewById(R.id.wartung_site_details_holder)

        // ProgressBar holen
        progressBar = rootView?.findViewById(R.id.wartung_site_details_progress_bar)

        // Container für die Standortdetails initial verstecken
        detailsHolder?.visibility = View.GONE

        // Progressbar für die Standortdetails initial anzeigen
        progressBar?.visibility = View.VISIBLE

        // RecyclerView für Fotos holen
        photoRecyclerView = rootView?.findViewById(R.id.wartung_site_details_recycler_view_fotos)

        // Interaktion holen
        val interaktion = MaintenanceStepsFragment.wartungItem

        // Merke die ID der geladenen Interaktion
        loadedSiteId = interaktion?.maintenanceId ?: -1

        // Die Standort-ID für den Request abfragen
        val siteId = interaktion?.siteId

        // Without a site ID no request is started, and only the error toast is shown.
        if (siteId == null) {

            // Zeige Fehlermeldung
            UiSupport.helper.showToast(context?.getString(R.string.error_wartung))

        } else {

            // Ladeverzögerung
            UiSupport.helper.runDelayed({fetchSiteDetails(siteId)}, 10L)

            // 250ms Verzögerung für die Kartendaten
            UiSupport.helper.runDelayed({fetchSiteMap(siteId)}, 250L)
        }

        // Beobachte Ladeabschluss
        scheduleVisibilityCheck()
    }

    /**
     * Setzt den Status zurück, damit die Progressbar erneut angezeigt wird, wenn die Daten erneut geladen werden.
     */
    private fun resetState() {

        // Setze Flags zurück
        siteDataLoaded = false
        // Both load flags are cleared before a new load, so checkVisibility keeps the content
        // hidden until the new requests finish rather than reusing the previous completion.
        mapDataLoaded = false
        siteName = ""
        siteAddress = ""
    }

    /**
     * Bindet Standortinformationen an die UI.
     */
    private fun bindSiteDetails(site: Site?) {

        // Hole uns die Daten aus dem Site Objekt.
        val siteIdOwner = site?.siteIdOwner
        val streetName = site?.street
        val postalCode = site?.postalcode
        val city = site?.city

        // Setze name und adresse
        siteName = streetName ?: ""
        // A null postal code or city appears as the literal text "null" in the template. For
        // example, postal code "12345" and city "Berlin" give "12345 Berlin".
        siteAddress = "$postalCode $city"

        // SiteDetails Binder rufen
        val siteDetailsBinder = SiteDetailsBinder(site, context)
        // The site header and details are bound from the same Site object. A null site is still
        // passed on to the binder.
        siteDetailsBinder.bindDetails(rootView?.findViewById<RecyclerView>(R.id.wartung_site_details_standort_recycler_view))

        // Get TextView
        val siteTitle = rootView?.findViewById<MaterialTextView>(R.id.wartung_site_details_standortname)

        // Set the text
        siteTitle?.text = context?.getString(R.string.ticket_standortdetails_standort, siteIdOwner, city)
    }

    /**
     * Starte die erste Prüfung durch einen Delay.
     */
    private fun scheduleVisibilityCheck() {

        // Nutze den UI-looper um die Prüfung zu verzögern
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // This runs on the main looper, so changing the view visibility here is done on
                // the UI thread.
                checkVisibility()
            },
            500L
        )
    }

    /**
     * Die eigentliche Prüflogik
     * - Wenn beide Flags true sind, wird die Progressbar versteckt und der Inhalt angezeigt.
     * - Ansonsten starte erneut den Delay.
     */
    private fun checkVisibility() {

        // Content is shown only once both the site callback and the map callback have set their
        // flags. Until then this reschedules itself every 500 ms, so each request path has to set
        // its flag when it finishes, whether it succeeded or failed.
        if (mapDataLoaded && siteDataLoaded) {

            // Inhalt einblenden
            detailsHolder?.visibility = View.VISIBLE

            // ProgressBar ausblenden
            progressBar?.visibility = View.GONE
        } else {

            // Prüfung erneut verzögert starten, bis alle Flags true sind
            scheduleVisibilityCheck()
        }
    }

    /**
     * This fetches the site for the given ID with the fixed second argument 3. The request is
     * asynchronous, and the UI is bound in the callback.
     */
    private fun fetchSiteDetails(siteId: String) {

        // Erzeuge Retrofit-Service
        val service: TicketService =
            ApiClientFactory
                .get(context)
                .create(TicketService::class.java)

        // Asynchronen GET-Request auslösen
        service
            .getSiteDetails(siteId, 3)
            .enqueue(object : Callback<Site> {
                // A network failure is retried once after 500 ms. siteRetried is set inside the
                // delayed block before the second request, so a second failure falls through to
                // the else branch and marks the load as finished.
                override fun onFailure(call: Call<Site>, t: Throwable) {

                    // Prüfe ob Retry schon verwendet wurde
                    if (!siteRetried) {

                        // Einmaliger Retry nach 500ms
                        Handler(Looper.getMainLooper())
                            .postDelayed({
                                siteRetried = true
                                fetchSiteDetails(siteId)
                            }, 500L)
                    } else {

                        // Setze nun Flag was auch immer passiert
                        siteDataLoaded = true
                    }
                }

                // Any HTTP response counts as finished, including error statuses. Only a
                // successful response binds data, but siteDataLoaded is set in either case so the
                // progress bar can go away.
                override fun onResponse(call: Call<Site>, response: Response<Site>) {
                    if (response.isSuccessful) {

                        // Erstelle Response object
                        val site = response.body()

                        // Sende Infos an Standort Header
                        bindSiteDetails(site)

                        // SiteDetails Binder rufen
                        val siteDetailsBinder = SiteDetailsBinder(site, context)

                        // Binden der Zufahrtsbeschreibungen
                        siteDetailsBinder.bindAccessDescriptions(
                            rootView?.findViewById<MaterialTextView>(R.id.wartung_site_details_header_toggle_button_3),
                            rootView?.findViewById<RecyclerView>(R.id.wartung_site_details_zufahrtsbeschreibungen_recycler_view)
                        )

                        // Binden der Ticket History
                        siteDetailsBinder.bindTicketHistory(
                            rootView?.findViewById<MaterialTextView>(R.id.wartung_site_details_header_toggle_button_4),
                            rootView?.findViewById<RecyclerView>(R.id.wartung_site_details_wartung_verlauf_recycler_view)
                        )

                        // Binden der Activities
                        siteDetailsBinder.bindActivities(
                            rootView?.findViewById<MaterialTextView>(R.id.wartung_site_details_header_toggle_button_5),
                            rootView?.findViewById<RecyclerView>(R.id.wartung_site_details_aktivitaeten_recycler_view)
                        )

                        // Binden der Site Users
                        siteDetailsBinder.bindTicketUsers(
                            rootView?.findViewById<MaterialTextView>(R.id.wartung_site_details_header_toggle_button_8),
                            rootView?.findViewById<RecyclerView>(R.id.wartung_site_details_mitnutzer_recycler_view)
                        )

                        // Binden der Antennen Data
                        siteDetailsBinder.bindAntennas(
                            rootView?.findViewById<MaterialTextView>(R.id.wartung_site_details_header_toggle_button_6),
                            rootView?.findViewById<RecyclerView>(R.id.wartung_site_details_antennen_recycler_view)
                        )

                        // Binden der Netzelemente
                        siteDetailsBinder.bindNetworkElements(
                            rootView?.findViewById<MaterialTextView>(R.id.wartung_site_details_header_toggle_button_7),
                            rootView?.findViewById<RecyclerView>(R.id.wartung_site_details_netzelemente_recycler_view)
                        )
                    }

                    // Setze nun Flag was auch immer passiert
                    siteDataLoaded = true
                }
            })
    }

    /**
     * - Erstellt eine Instanz der TicketService-API.
     * - Führt einen asynchronen GET-Request aus, um die Standortbilder für die Karte anhand der übergebenen ID abzurufen.
     */
    private fun fetchSiteMap(siteId: String) {

        // Erzeuge Retrofit-Service
        val service: TicketService =
            ApiClientFactory
                .get(context).create(TicketService::class.java)

        // Asynchronen GET-Request auslösen
        service
            .getSiteImages(siteId, 3)
            .enqueue(object : Callback<ImageList> {
                // Same single-retry scheme as the site request, using contactRetried. After the
                // retried call fails, only mapDataLoaded is set and nothing is bound to the map
                // card.
                override fun onFailure(call: Call<ImageList>, t: Throwable) {

                    // Prüfe ob Retry schon verwendet wurde
                    if (!contactRetried) {

                        // Einmaliger Retry nach 500ms
                        Handler(Looper.getMainLooper())
                            .postDelayed({
                                contactRetried = true
                                fetchSiteMap(siteId)
                            }, 500L)
                    } else {

                        // Setze nun Flag was auch immer passiert
                        mapDataLoaded = true
                    }
                }

                // mapDataLoaded is set first and for any HTTP status. A missing body or missing
                // image list is passed on as an empty list, so loadMapImages never receives null.
                override fun onResponse(call: Call<ImageList>, response: Response<ImageList>) {

                    // Setze nun Flag was auch immer passiert
                    mapDataLoaded = true

                    // Hole das Card Element für die Site Map
                    val siteMapCard = rootView?.findViewById<MaterialCardView>(R.id.wartung_site_details_karte_map_view)

                    // Nullable Bildliste, Fallback auf leere Liste
                    val nullableimageList: ArrayList<ImageItem>? = response.body()?.images

                    // MapView aus der Karte holen
                    mapView = siteMapCard?.findViewById(R.id.include_site_card_map_custom_map_view)

                    // SiteDetails Binder rufen
                    val siteDetailsBinder = SiteDetailsBinder(null, context)

                    // Karte und Bilder laden
                    siteDetailsBinder.loadMapImages("Wartung",false, nullableimageList ?: arrayListOf(), mapView, siteMapCard, photoRecyclerView)
                }
            })
    }

    /**
     * Erzeuge UI nur einmal. Sonst löse die vorhandene View von ihrem Parent.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only once and kept in rootView. On later calls it is detached from
        // its old parent so it can be returned and attached again without a duplicate-parent
        // error.
        val view = rootView
        if (view == null) {

            // View aus Layout laden (wird nur GENAU EINMAL durchgeführt)
            rootView = inflater.inflate(R.layout.fragment_wartung_standortdetails, container, false)
            // The kept view is shown again later, so its map must outlive being detached
            rootView?.findViewById<MapView>(R.id.include_site_card_map_custom_map_view)?.setDestroyMode(false)
        } else {

            // Entferne die Fragment View aus dem Container, wenn eine Änderung erfolgt (verhindert Überlappungen)
            UiSupport.helper.removeFromParent(view)
        }

        // This always returns the stored view, which was either just inflated or reused.
        return rootView
    }

    /**
     * The MapView is paused before super.onPause, while the fragment is still in the resumed
     * state.
     */
    override fun onPause() {

        // MapView pausieren, solange das Fragment nicht sichtbar ist
        mapView?.onPause()

        super.onPause()
    }

    /**
     * Gibt die MapView frei, wenn das Fragment zerstört wird.
     */
    override fun onDestroy() {
        rootView?.findViewById<MapView>(R.id.include_site_card_map_custom_map_view)?.onDetach()
        // a map answer that comes later finds no map to draw on
        rootView = null
        mapView = null
        super.onDestroy()
    }

    /**
     * This reloads only when the current interaction ID differs from the one last loaded. A
     * missing interaction maps to -1, so a fragment that had no interaction before and has none
     * now does not reload.
     */
    override fun onResume() {

        // super.onResume runs first, and then the MapView is resumed, which mirrors the order used
        // in onPause.
        super.onResume()

        // MapView fortsetzen
        mapView?.onResume()

        // Interaktion holen
        val interaktion = MaintenanceStepsFragment.wartungItem

        // Die ID für den Request abfragen
        val id = interaktion?.maintenanceId ?: -1

        // Die geladenen IDs vergleichen
        if (id != loadedSiteId) {

            // Status zurücksetzen
            resetState()

            // Standortdetails laden
            loadSiteDetails()

            // Logger Info!
            Logger.Companion.log("Wartung Standortdetails - Initialisiere ID: $id - Weil diese noch nicht geladen wurde!")

        } else {

            // Logger Info!
            Logger.Companion.log("Wartung Standortdetails - ID ist noch gleich! Keine Initialisierung nötig!")
        }
    }
}
