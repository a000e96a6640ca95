/*
 * Builds the access step of a maintenance flow: one inflated layout with two radio groups, a few
 * toggled holders and two action buttons. The view is inflated once and kept, and onResume runs
 * initViews only when the maintenance id in MaintenanceStepsFragment differs from ticketId.
 * initViews binds the views, attaches listeners and then calls loadAccessStatus, whose callback
 * applies the server's access state to the radios and to the shared navigation button text.
 * Selection flags in the companion and fields of MaintenanceStepsFragment are shared with other
 * screens, and initViews must run after onCreateView has set rootView.
 */
package app.maintenance2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.model.AccessStatus
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.TicketDetailBinder2
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.ui.WartungStatusUtil

/**
 * View fields stay null until initViews runs, so every access to them goes through safe calls.
 */
class MaintenanceSignupFragment : Fragment() {
    private var rootView: View? = null
    private var vorOrtHolder: LinearLayout? = null
    private var vorOrtButton: MaterialButton? = null
    private var zugangMoeglichGroup: RadioGroup? = null
    private var zugangGeklaertGroup: RadioGroup? = null
    private var zugangNichtMoeglichButton: MaterialButton? = null
    private var kontaktZugangKlaerenHolder: LinearLayout? = null
    private var keinZugangGeklaertHolder: LinearLayout? = null
    private var keinZugangMoeglichHolder: LinearLayout? = null
    private var holder: LinearLayout? = null
    private var progressBar: ProgressBar? = null

    /**
     * Companion values are shared by every instance. ticketId also serves as the marker that
     * onResume uses to decide whether the screen needs loading again.
     */
    companion object {
        var zugangJa = false
            private set
        var ticketId = 0
        var geklaertSelected = false
            private set
        var zugangChanged = false
    }

    /**
     * Runs before initViews on an id change, so the selections of the previous item do not carry
     * over.
     */
    private fun resetFlags() {
        zugangJa = false
        zugangChanged = false
        geklaertSelected = false
    }

    /**
     * accessType is 0 when on-site has already been allowed and 1 otherwise. protocolExists and
     * zugangSelected only decide which radio groups get locked. The content stays hidden behind
     * the progress bar until this callback runs.
     */
    private fun loadAccessStatus(accessType: Int, protocolExists: Boolean, zugangSelected: Boolean) {
        ApiClientFactory.getClient(context).create(MaintenanceApi::class.java).getAccessStatus(ticketId).enqueue(object : Callback<AccessStatus> {
            // On a network failure the content is shown with no server state applied.
            override fun onFailure(call: Call<AccessStatus>, t: Throwable) {
                holder?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }

            override fun onResponse(call: Call<AccessStatus>, response: Response<AccessStatus>) {
                val accessStatus = response.body()
                // A null body, such as from a non-success response, skips straight to revealing
                // the content.
                if (accessStatus != null) {
                    val zugangMoeglich = UiSupport.helper.isOne(accessStatus.accessPossible)
                    val zugangSetMoeglich = UiSupport.helper.isOne(accessStatus.setAccessPossible)
                    val zugangGeklärt = UiSupport.helper.isOne(accessStatus.accessClarified)
                    val zugangSetGeklärt = UiSupport.helper.isOne(accessStatus.setAccessClarified)
                    Logger.logInfo("Zugang typ: " + accessType)
                    Logger.logInfo("Zugang möglich: " + zugangMoeglich)
                    Logger.logInfo("Zugang möglich ausgewählt: " + zugangSetMoeglich)
                    Logger.logInfo("Zugang geklärt: " + zugangGeklärt)
                    Logger.logInfo("Zugang geklärt ausgewählt: " + zugangSetGeklärt)
                    // This is only the starting value. Listeners are attached before this call,
                    // and each check() below fires them, which sets zugangChanged to true again.
                    zugangChanged = zugangSetMoeglich
                    // Example: accessType 1 with setAccessPossible not 1 shows the content and
                    // returns, and the keinZugangMoeglich holder keeps its layout visibility. Any
                    // other combination shows that holder and goes on.
                    if (zugangSetMoeglich || accessType != 1) {
                        keinZugangMoeglichHolder?.visibility = View.VISIBLE
                    } else {
                        holder?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                        return
                    }
                    // For type 0 nothing is applied unless the access-possible answer was already
                    // set. The clarified answer is applied only if it was set too.
                    if (accessType == 0) {
                        if (zugangSetMoeglich) {
                            if (zugangMoeglich) {
                                // check() fires the group's listener, which sets zugangJa and
                                // hides the not-possible button.
                                zugangMoeglichGroup?.check(R.id.ticket_anmelden_zugang_radio_ja)
                            } else {
                                zugangMoeglichGroup?.check(R.id.ticket_anmelden_zugang_radio_nein)
                                zugangNichtMoeglichButton?.visibility = View.GONE
                                keinZugangMoeglichHolder?.visibility = View.GONE
                                keinZugangGeklaertHolder?.visibility = View.VISIBLE
                                if (zugangSetGeklärt) {
                                    if (zugangGeklärt) {
                                        // The listener run by this check sets the label to
                                        // auswahlDurchfuehrenLabel, so the assignment two lines
                                        // down has to come after it to leave weiterLabel showing.
                                        zugangGeklaertGroup?.check(R.id.ticket_anmelden_zugang_geklaert_radio_ja)
                                        TicketViewHelper.setChildrenEnabledLater(zugangGeklaertGroup, false)
                                        MaintenanceStepsFragment.navigationButton?.text = MaintenanceStepsFragment.weiterLabel
                                    } else {
                                        if (protocolExists) {
                                            TicketViewHelper.setChildrenEnabledLater(zugangGeklaertGroup, false)
                                        }
                                        // Checking "nein" runs the listener, which shows the
                                        // contact holder, loads contacts and sets
                                        // zugangsproblemeLabel. The next line then replaces that
                                        // label with weiterLabel.
                                        zugangGeklaertGroup?.check(R.id.ticket_anmelden_zugang_geklaert_radio_nein)
                                        MaintenanceStepsFragment.navigationButton?.text = MaintenanceStepsFragment.weiterLabel
                                    }
                                }
                            }
                            // zugangSelected comes from MaintenanceStepsFragment.checkAllowed.
                            if (zugangSelected) {
                                TicketViewHelper.setChildrenEnabledLater(zugangMoeglichGroup, false)
                            }
                        }
                    } else {
                        if (zugangSetMoeglich) {
                            if (zugangMoeglich) {
                                TicketViewHelper.setChildrenEnabledLater(zugangMoeglichGroup, false)
                                zugangMoeglichGroup?.check(R.id.ticket_anmelden_zugang_radio_ja)
                                MaintenanceStepsFragment.navigationButton?.text = MaintenanceStepsFragment.weiterLabel
                            } else {
                                zugangMoeglichGroup?.check(R.id.ticket_anmelden_zugang_radio_nein)
                                keinZugangMoeglichHolder?.visibility = View.GONE
                                zugangNichtMoeglichButton?.visibility = View.GONE
                                keinZugangGeklaertHolder?.visibility = View.VISIBLE
                                if (zugangGeklärt) {
                                    zugangGeklaertGroup?.check(R.id.ticket_anmelden_zugang_geklaert_radio_ja)
                                    TicketViewHelper.setChildrenEnabledLater(zugangGeklaertGroup, false)
                                    MaintenanceStepsFragment.navigationButton?.text = MaintenanceStepsFragment.weiterLabel
                                } else {
                                    zugangGeklaertGroup?.check(R.id.ticket_anmelden_zugang_geklaert_radio_nein)
                                }
                            }
                        }
                        // Example: setAccessClarified 1 with accessClarified 0 ends with
                        // zugangsproblemeLabel, whatever the listener set.
                        if (zugangSetGeklärt && !zugangGeklärt) {
                            MaintenanceStepsFragment.navigationButton?.text = MaintenanceStepsFragment.zugangsproblemeLabel
                        }
                    }
                    // Comes after all the checks so the stored answers are shown but can no longer
                    // be changed.
                    if (protocolExists) {
                        TicketViewHelper.setChildrenEnabledLater(zugangMoeglichGroup, false)
                        TicketViewHelper.setChildrenEnabledLater(zugangGeklaertGroup, false)
                    }
                }
                // Runs on every response, with or without a body.
                holder?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }
        })
    }

    /**
     * Content is hidden and the progress bar shown until the loadAccessStatus callback reveals
     * them.
     */
    private fun initViews() {
        holder = rootView?.findViewById(R.id.ticket_anmelden_holder)
        progressBar = rootView?.findViewById(R.id.ticket_anmelden_progress_bar)
        holder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
        // Must be set before loadAccessStatus and the listeners read ticketId. It is -1 when there
        // is no item.
        ticketId = MaintenanceStepsFragment.wartungItem?.maintenanceId ?: -1
        vorOrtHolder = rootView?.findViewById(R.id.ticket_anmelden_vor_ort_holder)
        vorOrtButton = rootView?.findViewById(R.id.ticket_anmelden_vor_ort_button)
        zugangMoeglichGroup = rootView?.findViewById(R.id.ticket_anmelden_zugang_moeglich_radio_group)
        zugangGeklaertGroup = rootView?.findViewById(R.id.ticket_anmelden_zugang_geklaert_radio_group)
        zugangNichtMoeglichButton = rootView?.findViewById(R.id.ticket_anmelden_zugang_nicht_moeglich_button)
        kontaktZugangKlaerenHolder = rootView?.findViewById(R.id.ticket_anmelden_kontakt_zugang_klaeren_holder)
        keinZugangMoeglichHolder = rootView?.findViewById(R.id.ticket_anmelden_kein_zugang_moeglich_holder)
        keinZugangGeklaertHolder = rootView?.findViewById(R.id.ticket_anmelden_kein_zugang_geklaert_holder)

        // Also fires on programmatic check() calls, so zugangChanged becomes true for user and
        // server selections alike.
        zugangMoeglichGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.ticket_anmelden_zugang_radio_ja -> {
                    zugangNichtMoeglichButton?.visibility = View.GONE
                    zugangJa = true
                }
                R.id.ticket_anmelden_zugang_radio_nein -> {
                    zugangNichtMoeglichButton?.visibility = View.VISIBLE
                    zugangJa = false
                }
            }
            zugangChanged = true
        }

        // zugangJa is also written by the other group's listener, so the last change in either
        // group decides its value.
        zugangGeklaertGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.ticket_anmelden_zugang_geklaert_radio_ja -> {
                    kontaktZugangKlaerenHolder?.visibility = View.GONE
                    zugangJa = true
                    MaintenanceStepsFragment.navigationButton?.text = MaintenanceStepsFragment.auswahlDurchfuehrenLabel
                }
                R.id.ticket_anmelden_zugang_geklaert_radio_nein -> {
                    kontaktZugangKlaerenHolder?.visibility = View.VISIBLE
                    zugangJa = false
                    // Fills the contact list so the user can clarify access with someone.
                    TicketDetailBinder2(context).loadDetails(
                        rootView?.findViewById<RecyclerView>(R.id.wartung_details_kontakt_recycler_view),
                        "Wartung",
                        ticketId
                    )
                    MaintenanceStepsFragment.navigationButton?.text = MaintenanceStepsFragment.zugangsproblemeLabel
                }
            }
            geklaertSelected = true
        }

        // Records on the server that access is not possible, then moves to the clarified question
        // with the contacts shown. The buttons and holders change only once the server reports
        // success.
        zugangNichtMoeglichButton?.setOnClickListener {
            val loadingDialog = LoadingDialog(context)
            val updater = WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                override fun onResult(success: Boolean, errorMessage: String) {
                    // The dialog is dismissed whether the call succeeds or fails.
                    loadingDialog.dismissDelayed(200L)
                    if (success) {
                        zugangNichtMoeglichButton?.visibility = View.GONE
                        keinZugangMoeglichHolder?.visibility = View.GONE
                        keinZugangGeklaertHolder?.visibility = View.VISIBLE
                        kontaktZugangKlaerenHolder?.visibility = View.VISIBLE
                        TicketDetailBinder2(context).loadDetails(
                            rootView?.findViewById<RecyclerView>(R.id.wartung_details_kontakt_recycler_view),
                            "Wartung",
                            ticketId
                        )
                    } else {
                        UiSupport.helper.showMessage(errorMessage, 5000)
                    }
                }
            })
            loadingDialog.show()
            // The second argument 0 is passed with the field name "AccessPossible".
            updater.updateAccessStatus(ticketId, 0, "AccessPossible")
        }

        // Posts status 4 for the ticket. On success it sets vorOrtAllowed, so the next initViews
        // loads with access type 0, and it disables the button so the status cannot be posted
        // twice.
        vorOrtButton?.setOnClickListener {
            val loadingDialog = LoadingDialog(context)
            val updater = WartungStatusUtil(context, object : WartungStatusUtil.StatusCallback {
                override fun onResult(success: Boolean, errorMessage: String) {
                    loadingDialog.dismissDelayed(200L)
                    if (success) {
                        MaintenanceStepsFragment.vorOrtAllowed = true
                        vorOrtButton?.isEnabled = false
                        keinZugangMoeglichHolder?.visibility = View.VISIBLE
                    } else {
                        UiSupport.helper.showMessage(errorMessage, 5000)
                    }
                }
            })
            loadingDialog.show()
            updater.postStatus(ticketId, 4)
        }

        // The on-site flag picks the accessType. With the flag set the button starts disabled.
        if (MaintenanceStepsFragment.vorOrtAllowed) {
            vorOrtButton?.isEnabled = false
            loadAccessStatus(0, MaintenanceStepsFragment.protokollAllowed, MaintenanceStepsFragment.checkAllowed)
        } else {
            loadAccessStatus(1, MaintenanceStepsFragment.protokollAllowed, MaintenanceStepsFragment.checkAllowed)
        }
        // Runs after the listeners are attached, disabling the whole tree for read-only items. The
        // async callback only disables radio children and never enables them.
        if (MaintenanceStepsFragment.readOnly) {
            UiSupport.helper.setEnabledRecursive(rootView, false)
        }
    }

    /**
     * Lets callers freeze both answers, using the same calls as the protocol case.
     */
    fun lockAccessSelection() {
        TicketViewHelper.setChildrenEnabledLater(zugangMoeglichGroup, false)
        TicketViewHelper.setChildrenEnabledLater(zugangGeklaertGroup, false)
    }

    /**
     * Returns false before initViews has bound the holder.
     */
    fun isVorOrtVisible(): Boolean {
        val vorOrt = vorOrtHolder
        return vorOrt != null && vorOrt.visibility == View.VISIBLE
    }

    fun isKeinZugangMoeglichVisible(): Boolean {
        val keinZugang = keinZugangMoeglichHolder
        return keinZugang != null && keinZugang.visibility == View.VISIBLE
    }

    /**
     * The view is kept in a field across view recreation. A reused view is first detached from its
     * old parent, since a View can have only one parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = rootView
        if (view == null) {
            rootView = inflater.inflate(R.layout.fragment_wartung_anmelden, container, false)
        } else {
            // reuse the already inflated view
            UiSupport.helper.removeFromParent(view)
        }
        return rootView
    }

    /**
     * ticketId lives in the companion, so this comparison also holds across fragment instances.
     * Example: wartungItem id 12 with ticketId 12 skips loading, and id 13 resets the flags and
     * reloads.
     */
    override fun onResume() {
        super.onResume()
        val id = MaintenanceStepsFragment.wartungItem?.maintenanceId ?: -1
        if (id != ticketId) {
            resetFlags()
            initViews()
            Logger.logInfo("Wartung Anmelden - Initialisiere ID: " + id + " - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.logInfo("Wartung Anmelden - ID ist noch gleich! Keine Initialisierung nötig!")
        }
    }
}
