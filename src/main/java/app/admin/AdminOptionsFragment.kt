/*
 * Builds an admin dashboard screen that sets itself up once, on its first resume. The screen has a
 * welcome card, a test/live system switch, a backend link, a lookup that opens a ticket or
 * maintenance record by ID, a simulation-token mode, and a search that turns an external ticket
 * number into a ticket ID. The inflated layout is kept in rootView, and dataLoaded makes sure all
 * listeners and lookups are wired a single time. Most actions write AppPrefs and static fields on
 * other fragments and activities, then hand off navigation to Navigator or
 * AdminActivity.pendingRunnable. Every network call is an asynchronous Retrofit callback that
 * dismisses a LoadingDialog and reports problems by snackbar.
 */
package app.admin

import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AdminActivity
import com.telvilor.sitemanTicketSystem.ImageActivity
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.config.AppConfig
import app.ticket.AppState
import app.ui.AppInfoCards
import app.ui.AppPrefs
import app.ui.BitmapSaveTask
import app.ui.CustomTabsLauncher
import app.ui.DrawableUtil
import app.ui.GlideLoader
import app.ui.LoadingDialog
import app.ui.LocalFiles
import app.ui.MainActivityHolder as Navigator
import app.ui.ReverseGeocodeTask
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.model.ActivityLauncher
import app.model.FotoSelection
import app.model.ImageItem
import app.model.LinkedTicketResponse
import app.model.Maintenance
import app.model.Ticket
import app.maintenance.MaintenanceHistoryFragment2
import app.maintenance2.MaintenanceFragment
import app.maintenance2.MaintenanceStepsFragment
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.SimulationService
import app.remote.TicketService
import app.ticket.TicketFragment
import app.ticket.ui.TicketHistoryFragment
import java.util.ArrayList
import java.util.Locale
import java.util.Random

class AdminOptionsFragment : Fragment() {
    /**
     * Inflated layout kept across view recreations. Once it is set, onCreateView returns the same
     * view instead of inflating again, so the listeners wired by setupContent stay attached.
     */
    private var rootView: View? = null
    /**
     * Set to true after the first setupContent run in onResume, so later resumes do not wire
     * listeners or start lookups a second time.
     */
    private var dataLoaded = false
    /**
     * Set from outside this class. Every snackbar and the backend link in this screen use it as
     * their host view.
     */
    var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Run after a ticket or maintenance record loads successfully and after simulation mode
     * starts, so the host can refresh itself.
     */
    var refreshCallback: Runnable? = null

    /**
     * Reads all views through rootView, so onCreateView must have run first. onResume guarantees
     * this order and calls it only once.
     */
    private fun setupContent() {
        // Willkommens-Karte
        val welcomeHeading = rootView?.findViewById<MaterialTextView>(R.id.admin_willkommen)
        rootView?.findViewById<MaterialTextView>(R.id.admin_willkommen_joke)?.text = randomJoke()
        var headingDrawable: Drawable? = null
        // Defaults for the heading text and image. They stay in place unless the user's email
        // matches an entry in the admin list.
        var headingName: String? = context?.getString(R.string.dashboard_admin)
        headingDrawable = DrawableUtil.getDrawable(context, R.drawable.resource_admin)
        // Position der Admin-Adresse in der Liste bestimmt das Bild, der Teil vor dem Punkt den Namen
        var state = 0
        for (email in AppConfig.getAdminEmails()) {
            // Only the stored user email is lowercased, so an entry in the admin list matches only
            // if it is already lowercase.
            if (email == AppPrefs.userEmail.lowercase(Locale.ROOT)) {
                when (state) {
                    0 -> headingDrawable = DrawableUtil.getDrawable(context, R.drawable.resource_admin_1)
                    1 -> headingDrawable = DrawableUtil.getDrawable(context, R.drawable.resource_admin_2)
                    2 -> headingDrawable = DrawableUtil.getDrawable(context, R.drawable.resource_admin_3)
                    3 -> headingDrawable = DrawableUtil.getDrawable(context, R.drawable.resource_admin_4)
                }
                val namePart = email.substringBefore(".")
                headingName = if (namePart.isNotEmpty())
                    // Only a lowercase first character is converted, using German title-case
                    // rules. The remaining characters are left unchanged.
                    namePart[0].let { if (it.isLowerCase()) it.titlecase(Locale.GERMANY) else it.toString() } + namePart.substring(1)
                else
                    namePart
            }
            state++
        }
        welcomeHeading?.text = UiSupport.Companion.getGreeting(headingName, context)
        // Loads the same drawable that the click handler below saves as a file.
        rootView?.findViewById<ImageView>(R.id.admin_willkommen_image)?.let { iv -> GlideLoader.with(this).load(headingDrawable).into(iv) }
        // Bild speichern, in der ImageActivity anzeigen und die Datei nach 5 s wieder löschen
        rootView?.findViewById<MaterialCardView>(R.id.admin_willkommen_karte)?.setOnClickListener { v ->
            val m = headingDrawable as BitmapDrawable?
            val bitmap = m?.let { it.bitmap }
            // Writes the heading bitmap to a file asynchronously. If the callback receives a null
            // file, nothing is shown.
            val task = BitmapSaveTask(v.context, bitmap) { file ->
                if (file != null) {
                    val imageItems = ArrayList<ImageItem>()
                    // A single image with id -1. Its subtitle string is formatted with position 1
                    // and count 1.
                    imageItems.add(ImageItem(-1, context?.getString(R.string.image_activity_toolbar_subtitle, 1, 1), null, file))
                    val foto = FotoSelection(context?.getString(R.string.image_activity_toolbar_subtitle, 1, 1) ?: "", 0)
                    // The list must be stored statically before the activity starts, because
                    // ImageActivity reads it from there.
                    ImageActivity.setImages(imageItems)
                    ActivityLauncher().startImageActivity(context, foto)
                    // The temporary file is deleted after 5000 ms, so the image activity has that
                    // long to load it.
                    UiSupport.Companion.runDelayed({ LocalFiles.deleteFile(file) }, 5000)
                }
            }
            task.execute()
        }
        val tv = rootView?.findViewById<MaterialTextView>(R.id.admin_willkommen_datum)
        tv?.text = UiSupport.Companion.getCurrentDate()
        // The Location object only carries the last saved GPS coordinates from preferences; its
        // provider string is empty.
        val lastKnownLocation = Location("")
        lastKnownLocation.latitude = AppPrefs.lastGpsLat.toDouble()
        lastKnownLocation.longitude = AppPrefs.lastGpsLon.toDouble()
        // The label first shows only the date. This request replaces it with the city plus the
        // date once an address resolves.
        ReverseGeocodeTask(context, ReverseGeocodeTask.LOCATION_CITY_NAME, object : ReverseGeocodeTask.AddressCallback {
            override fun onAddressResolved(address: String?) {
                // A null, blank or "-" address means there is no usable result, so only the date
                // is shown.
                val text = if (!address.isNullOrBlank() && address != "-")
                    context?.getString(R.string.ticket_steps_sub_title, address, UiSupport.Companion.getCurrentDate())
                else
                    UiSupport.Companion.getCurrentDate()
                tv?.text = text
            }
        }).execute(lastKnownLocation)
        // System-Modus: Test oder Live
        
        // 1. Status ermitteln (Gespeichert oder App-Standard)
        // Ohne gespeicherten Wert (AppPrefs.useAdminSystem == -1) gilt isReleaseBuild() als Standard
        val isLive = if (AppPrefs.useAdminSystem != -1) AppPrefs.isAdminSystem else UiSupport.Companion.isReleaseBuild()

        // 2. Button konfigurieren
        rootView?.findViewById<MaterialButton>(R.id.admin_system_button)?.let { btn ->
            btn.text = if (isLive) {
                // The label names the mode a tap switches to: in live mode the button offers test,
                // and the other way round.
                context?.getString(R.string.login_admin_test)
            } else {
                context?.getString(R.string.login_admin_live)
            }

            btn.setOnClickListener {
                // Mode umschalten
                AppPrefs.isAdminSystem = !isLive
                // Marks the choice as explicit, so the next time this screen is set up it uses
                // isAdminSystem instead of the build-type default.
                AppPrefs.useAdminSystem = 1

                // Tokens und Simulationsmodus zurücksetzen
                AppPrefs.locationToken = null
                // Clears the tokens and ends simulation, so neither carries over into the other
                // system.
                AppPrefs.simulationToken = null
                AppPrefs.isSimulationMode = false

                // Callback der AdminActivity ausführen
                AdminActivity.pendingRunnable?.run()
            }
        }

        // 3. Hinweis-Text
        rootView?.findViewById<MaterialTextView>(R.id.admin_system_hinweis)?.let { txt ->
            txt.text = if (UiSupport.Companion.isReleaseBuild()) {
                // The hint depends only on the build type, not on the mode chosen with the button.
                context?.getString(R.string.admin_test_live_hinweis_live_text)
            } else {
                context?.getString(R.string.admin_test_live_hinweis_test_text)
            }
        }
            // Backend öffnen
        rootView?.findViewById<MaterialButton>(R.id.admin_system_backend_button)?.let { btn ->
            btn.setOnClickListener {
                // Resolves the activity from the context to open the backend URL in a custom tab.
                val activity = UiSupport.Companion.getActivityFromContext(context)
                CustomTabsLauncher.open(activity, coordinatorLayout, AppConfig.getBackendUrl())
            }
        }
        
        // Ticket oder Wartung
        val wartungSwitch = rootView?.findViewById<SwitchMaterial>(R.id.admin_ticket_wartung_switch)
        val wartungButton = rootView?.findViewById<MaterialButton>(R.id.admin_ticket_wartung_button)

        // Checked means maintenance mode and unchecked means ticket mode. The preference, the
        // switch label and the button icon are kept in agreement.
        wartungSwitch?.isChecked = AppPrefs.isAdminOpenTicket
        wartungSwitch?.text = if (AppPrefs.isAdminOpenTicket)
            context?.getString(R.string.admin_ticket_wartung_text_wartung)
        else
            context?.getString(R.string.admin_ticket_wartung_text_ticket)

        wartungButton?.setIcon(if (AppPrefs.isAdminOpenTicket)
            DrawableUtil.getDrawable(context, R.drawable.resource_wartung)
        else
            DrawableUtil.getDrawable(context, R.drawable.resource_ticket))

        // Persists the choice right away and updates the icon and label to match, the same way the
        // initial setup does.
        wartungSwitch?.setOnCheckedChangeListener { _, isChecked ->
            AppPrefs.isAdminOpenTicket = isChecked

            if (isChecked) {
                wartungButton?.setIcon(DrawableUtil.getDrawable(context, R.drawable.resource_wartung))
                wartungSwitch.text = context?.getString(R.string.admin_ticket_wartung_text_wartung)

            } else {
                wartungButton?.setIcon(DrawableUtil.getDrawable(context, R.drawable.resource_ticket))
                wartungSwitch.text = context?.getString(R.string.admin_ticket_wartung_text_ticket)
            }
        }

        val wartungId = rootView?.findViewById<CustomAppCompatEditText>(R.id.admin_ticket_wartung_id)
        // Removes any masking and forces the default typeface so the entered ID appears as plain
        // text.
        wartungId?.transformationMethod = null
        wartungId?.typeface = Typeface.DEFAULT
        wartungButton?.setOnClickListener { v ->
            UiSupport.Companion.hideKeyboardDelayed(wartungId)

            // If the field is missing, a null text becomes the string "null". Parse errors are
            // swallowed and leave getID at -1; " 12a", for example, gives -1.
            val inputID = wartungId?.text.toString()
            var getID = -1
            try {
                getID = inputID.toInt()
            } catch (e: Exception) { }

            // This check rejects only blank input, so text that is not blank but not numeric still
            // continues with ID -1.
            if (UiSupport.Companion.isBlank(inputID)) {
                UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_ticket_wartung_meldung_1))
                return@setOnClickListener
            }

            // The switch state at tap time decides which endpoint and which target screen are
            // used.
            if (wartungSwitch?.isChecked == true) {
                val loading = LoadingDialog(context)
                loading.show()

                // Clears the stored maintenance index, the pending selection and all maintenance
                // state before the request is sent.
                MainActivity.maintenanceIndex = -999
                MaintenanceFragment.pendingSelection = -1
                MaintenanceFragment.Companion.resetAll()

                val api = ApiClientFactory.Instance.getClient(context).create(MaintenanceApi::class.java)
                api.getMaintenance(getID).enqueue(object : Callback<Maintenance?> {
                    override fun onResponse(call: Call<Maintenance?>, response: Response<Maintenance?>) {
                        // The dialog is dismissed first in every outcome, before any early return.
                        loading.dismiss()

                        // For a non-success HTTP status, the message comes from ErrorParser.
                        if (!response.isSuccessful) {
                            UiSupport.Companion.showSnackbar(coordinatorLayout, ErrorParser.parse(response))
                            return
                        }

                        // A successful response with an empty body ends silently, with no
                        // navigation and no message.
                        val maintenance = response.body() ?: return

                        val wartungItem = TicketViewHelper.toWartungModel(maintenance, false)

                        // These static fields must be set before navigating, because the steps
                        // screen reads them when it opens.
                        MaintenanceStepsFragment.wartungItem = wartungItem
                        MaintenanceStepsFragment.overflowHidden = false
                        MaintenanceStepsFragment.suppressSteps = false

                        Navigator.navigateToMaintenance()

                        // Runs only after navigation, and only on a successful load.
                        refreshCallback?.run()
                    }

                    override fun onFailure(call: Call<Maintenance?>, t: Throwable) {
                        loading.dismiss()

                        // A transport failure shows a generic maintenance error.
                        UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.error_wartung))
                    }
                })
            } else {
                val loading = LoadingDialog(context)
                loading.show()

                // This branch mirrors the maintenance one: it clears the ticket index, the
                // selection and all filters before fetching.
                MainActivity.ticketIndex = -999
                TicketFragment.setSelectedId(-1)
                TicketFragment.Companion.resetAllFilters()

                val api = ApiClientFactory.Instance.getClient(context).create(TicketService::class.java)
                api.getTicket(getID).enqueue(object : Callback<Ticket?> {
                    override fun onResponse(call: Call<Ticket?>, response: Response<Ticket?>) {
                        loading.dismiss()

                        if (!response.isSuccessful) {
                            UiSupport.Companion.showSnackbar(coordinatorLayout, ErrorParser.parse(response))
                            return
                        }

                        val t = response.body() ?: return

                        val ticket = TicketViewHelper.toTicketModel(t, false)

                        // The fetched ticket becomes the current ticket and starts as neither
                        // accepted nor opened.
                        AppState.instance.currentTicket = ticket
                        AppState.instance.setTicketAccepted(false)
                        AppState.instance.setTicketOpened(false)

                        Navigator.navigateToTicket()

                        refreshCallback?.run()
                    }

                    override fun onFailure(call: Call<Ticket?>, t: Throwable) {
                        loading.dismiss()

                        // A transport failure shows a generic ticket error.
                        UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.error_ticket))
                    }
                })
            }
        }

        // Simulation starten oder beenden
        val simToken = rootView?.findViewById<CustomAppCompatEditText>(R.id.admin_simulation_token)
        val simBtn = rootView?.findViewById<MaterialButton>(R.id.admin_simulation_button)
        // If simulation is already active when the screen is built, the button offers to end it
        // and the field shows the stored token.
        val isBeenden = AppPrefs.isSimulationMode
        simBtn?.text = if (isBeenden) {
            simToken?.setText(AppPrefs.simulationToken)
            context?.getString(R.string.admin_simulation_button_beenden)
        } else {
            context?.getString(R.string.admin_simulation_button)
        }

        simBtn?.setOnClickListener { v ->
            val currentText = simBtn.text.toString()

            // The button label holds the state. Matching the start label means start; any other
            // label means end. The callbacks below switch the label.
            if (currentText == context?.getString(R.string.admin_simulation_button)) {
                // Starten
                val token = simToken?.text.toString()

                if (UiSupport.Companion.isBlank(token)) {
                    UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_simulation_meldung_1))
                    UiSupport.Companion.hideKeyboardDelayed(simToken)
                    return@setOnClickListener
                }

                // The token is stored before the request and cleared again if the server rejects
                // it.
                AppPrefs.simulationToken = token

                val loading = LoadingDialog(context)
                loading.show()

                val api = ApiClientFactory.Instance.getAnonymousClient(context).create(SimulationService::class.java)
                api.request().enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                        UiSupport.Companion.hideKeyboardDelayed(simToken)
                        // Hides the keyboard and dismisses the dialog 200 ms later, whatever the
                        // outcome.
                        loading.dismissAfter(200)

                        if (response.isSuccessful) {
                            // On success, the simulation token becomes the active location token.
                            // The ticket and maintenance screens are marked for rebinding and both
                            // history lists are refreshed.
                            AppPrefs.locationToken = token
                            AppPrefs.isSimulationMode = true

                            TicketFragment.Companion.setViewsBoundFlag(false)
                            MaintenanceFragment.Companion.initialized = false

                            TicketHistoryFragment.Companion.refreshCallback?.run()
                            MaintenanceHistoryFragment2.refreshCallback?.run()

                            simBtn.text = context?.getString(R.string.admin_simulation_button_beenden)

                            UiSupport.Companion.showToast(context?.getString(R.string.admin_simulation_meldung_3))

                            refreshCallback?.run()
                        } else {
                            // On rejection, only simulationToken is cleared; locationToken is left
                            // as it was.
                            AppPrefs.simulationToken = null
                            UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_simulation_meldung_2))
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        // On a transport failure, only the dialog is dismissed. The stored
                        // simulation token and the start label remain.
                        loading.dismissAfter(200)
                    }
                })

            } else {
                // Beenden
                AppPrefs.locationToken = AppPrefs.originalToken
                AppPrefs.isSimulationMode = false

                TicketFragment.Companion.setViewsBoundFlag(false)
                MaintenanceFragment.Companion.initialized = false

                TicketHistoryFragment.Companion.refreshCallback?.run()
                MaintenanceHistoryFragment2.refreshCallback?.run()

                simBtn.text = context?.getString(R.string.admin_simulation_button)

                UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_simulation_meldung_4))
            }
        }
        
        // Ticket-ID zu einer externen Ticketnummer suchen
        val externeTicketnummer = rootView?.findViewById<CustomAppCompatEditText>(R.id.admin_ticket_vodafone_ticketnummer)
        val externeTicketnummerButton = rootView?.findViewById<MaterialButton>(R.id.admin_ticket_vodafone_ticketnummer_button)
        externeTicketnummerButton?.setOnClickListener {
            UiSupport.Companion.hideKeyboardDelayed(externeTicketnummer)

            val inputTicketnummer = externeTicketnummer?.text.toString()

            if (UiSupport.Companion.isBlank(inputTicketnummer)) {
                UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_ticket_vodafone_meldung_1))
                return@setOnClickListener
            }

            val loading = LoadingDialog(context)
            loading.show()

            val api = ApiClientFactory.Instance.getClient(context).create(TicketService::class.java)
            api.getTicketIdFromNumber(inputTicketnummer).enqueue(object : Callback<LinkedTicketResponse?> {
                override fun onResponse(call: Call<LinkedTicketResponse?>, response: Response<LinkedTicketResponse?>) {
                    loading.dismiss()

                    // A failed status or a missing body both lead to -1, which is treated as "not
                    // found".
                    val ticketId = response.body()?.ticketId ?: -1

                    if (ticketId != -1) {
                        // Puts the found ID into the lookup field and unchecks the switch. Its
                        // listener then sets ticket mode in preferences, so the ID lookup button
                        // will fetch a ticket.
                        wartungId?.setText(ticketId.toString())
                        wartungSwitch?.isChecked = false
                        UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_ticket_vodafone_meldung_4))
                    } else {
                        UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_ticket_vodafone_meldung_3))
                    }
                }

                override fun onFailure(call: Call<LinkedTicketResponse?>, t: Throwable) {
                    loading.dismiss()

                    // A transport failure shows its own message, separate from "not found".
                    UiSupport.Companion.showSnackbar(coordinatorLayout, context?.getString(R.string.admin_ticket_vodafone_meldung_2))
                }
            })
        }
        // Version & Info-Card
        AppInfoCards.setupVersionCard(rootView?.findViewById(R.id.admin_version_include), coordinatorLayout, null)
        
    }

    /**
     * A new list of 15 entries is built on each call. nextInt(15) picks an index from 0 to 14,
     * each with equal chance.
     */
    private fun randomJoke(): String {
        val jokes = ArrayList<String>()
        jokes.add("Die letzten Worte eines Informatikers \"Ich bleibe hier bis das Problem gelöst ist\".")
        jokes.add("WWW steht für World Wide Wait.")
        jokes.add("Der Anwender steht immer im Mittelpunkt – und da steht er jedem im Weg.")
        jokes.add("Chuck Norris kann STRG + ALT + ENTF gleichzeitig mit einem Finger drücken.")
        jokes.add("Programmieren erklärt: den Code durchgehen und mit der linken Hand offene und mit der rechten geschlossene Klammern zählen!")
        jokes.add("Wie viele Programmierer braucht man, um eine Glühbirne zu wechseln? – Keinen einzigen, ist ein Hardware-Problem!")
        jokes.add("IT Support: Machen Sie mal bitte alle Fenster zu. User: Auch das im Bad?")
        jokes.add("Was sagt ein Informatiker wenn er auf die Welt kommt? – „Hallo Welt!“")
        jokes.add("Windows konnte keine Verbindung mit dem Internet herstellen, wollen sie Online nach einer Lösung für dieses Problem suchen?")
        jokes.add("Egal wie gut es dir geht, Bill Gates besser.")
        jokes.add("Chuck Norris bekommt Updates für Windows 3.11.")
        jokes.add("Bekomme ich mal bitte das W-LAN-Kabel?")
        jokes.add("An meinem Pc ist ein Reisverschluss damit er ZIP Dateien öffnen kann.")
        jokes.add("Zwei Informatiker telefonieren: „Wie ist bei dir das Wetter?“ „Capslock!“ „Häh?“ „Shift unendlich!“")
        jokes.add("Wie trinken Informatiker ihren Kaffee? #000000")
        return jokes[Random().nextInt(jokes.size)]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only once, without attaching it to the container. Later calls
        // return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_admin_optionen, container, false)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Runs setupContent only on the first resume. Setting the flag afterwards keeps later
        // resumes from wiring everything again.
        if (!dataLoaded) {
            setupContent()
            dataLoaded = true
        }
    }
}
