/*
 * Shows one notification and lets the user open the ticket, maintenance or SLA item it points to,
 * or delete it. The notification and the other companion fields are read when the activity is
 * created, so callers set them before starting it. bindViews fills the texts and picks the open
 * button's label and icon from notificationType and closed. onOpenClick either passes the id and
 * texts to SlaHunterActivity, or closes this screen and the activity in activityRef, then fetches
 * the ticket or maintenance, stores the mapped model in static fields of the target fragment and
 * asks MainActivityHolder to show it. Deleting goes through a confirm dialog and then
 * deleteNotification, whose DeleteCallback calls closeThen with pendingAction.
 */
package com.telvilor.sitemanTicketSystem

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity
import app.model.Maintenance
import app.model.Notification
import app.model.Ticket
import app.maintenance.MaintenanceHistoryFragment
import app.maintenance2.MaintenanceFragment
import app.maintenance2.MaintenanceStepsFragment
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.NotificationApi
import app.remote.TicketService
import app.ticket.AppState
import app.ticket.TicketFragment
import app.ticket.ui.TicketHistoryFragment2
import app.ui.ConfirmDialogHelper
import app.ui.LoadingDialog
import app.ui.MainActivityHolder
import app.ui.TicketViewHelper
import app.ui.UiSupport
import java.lang.ref.WeakReference

class BenachrichtigungenViewActivity : AppCompatActivity() {

    companion object {

        /**
         * Another activity that is finished together with this one before a ticket or maintenance
         * is opened. It is held weakly, so this static field does not keep that activity alive,
         * and a collected reference is skipped.
         */
        var activityRef: WeakReference<BenachrichtigungenActivity>? = null

        /**
         * Layout in which DeleteCallback shows the success snackbar; this activity's own layout is
         * being left at that point.
         */
        var layoutHolder: CoordinatorLayout? = null
        /**
         * Notification being shown. Any of its fields may be null, and bindViews falls back to
         * fixed texts, -1 or an empty type.
         */
        var notification: Notification? = null

        /**
         * Passed to closeThen after a successful delete; if it is null, the screen does not close
         * by itself.
         */
        var pendingAction: Runnable? = null
    }

    /**
     * Internal so that DeleteCallback can show its failure snackbars on this layout.
     */
    internal var coordinatorLayout: CoordinatorLayout? = null

    private var backArrow: ImageView? = null


    /**
     * A null id does nothing and shows no dialog. Otherwise the loading dialog stays up until
     * DeleteCallback dismisses it, on both response and failure.
     */
    private fun deleteNotification(id: Int?) {

        if (id == null) return

        val dialog = LoadingDialog(this)

        dialog.show()

        val api = ApiClientFactory.get(this)
            .create(NotificationApi::class.java)

        api.deleteNotification(id)
            .enqueue(DeleteCallback(dialog, this))
    }

    private fun bindViews() {

        coordinatorLayout = findViewById(R.id.coordinatorLayout)

        backArrow = findViewById(R.id.benachrichtigungen_view_activity_back_arrow)
        backArrow?.setOnClickListener { onBackArrowClick(it) }

        // --- Date ---
        findViewById<MaterialTextView>(R.id.benachrichtigungen_view_activity_date)
            ?.text = notification?.sentAt

        // --- Absender ---
        findViewById<MaterialTextView>(R.id.benachrichtigungen_view_sended_from)
            ?.text = if (UiSupport.helper.isBlank(notification?.sender))
            getString(R.string.benachrichtigungen_view_kein_absender)
        else
            getString(R.string.benachrichtigungen_gesendet_von, notification?.sender)

        // --- Subject ---
        val subjectCard =
            findViewById<MaterialCardView>(R.id.benachrichtigungen_view_subject_card)

        // The subject card is hidden as a side effect inside this expression when the subject is
        // blank, and the text is set to an empty string.
        findViewById<MaterialTextView>(R.id.benachrichtigungen_view_subject)
            ?.text =
            if (UiSupport.helper.isBlank(notification?.subject)) {
                subjectCard?.visibility = View.GONE
                ""
            } else {
                notification?.subject
            }

        // --- Message ---
        findViewById<MaterialTextView>(R.id.benachrichtigungen_view_message)
            ?.text =
            if (UiSupport.helper.isBlank(notification?.message)) {
                getString(R.string.benachrichtigungen_view_keine_nachricht)
            } else {
                notification?.message
            }

        // --- Object Logic ---
        val objectId = notification?.objectId ?: -1
        val type = notification?.notificationType ?: ""
        val closed = notification?.closed ?: -1

        val openButton =
            findViewById<MaterialButton>(R.id.benachrichtigungen_view_oeffnen_button)

        // Any other type keeps the layout's own label and icon. The button is still shown if there
        // is an object id, but tapping it does nothing because onOpenClick has no branch for that
        // type.
        when (type) {

            "Ticket" -> {
                openButton?.text =
                    if (closed == 1)
                        getString(R.string.benachrichtigungen_view_oeffnen_ticket_verlauf)
                    else
                        getString(R.string.benachrichtigungen_view_oeffnen_ticket)

                openButton?.icon =
                    ContextCompat.getDrawable(this, R.drawable.resource_ticket)
            }

            "Wartung" -> {
                openButton?.text =
                    if (closed == 1)
                        getString(R.string.benachrichtigungen_view_oeffnen_wartung_verlauf)
                    else
                        getString(R.string.benachrichtigungen_view_oeffnen_wartung)

                openButton?.icon =
                    ContextCompat.getDrawable(this, R.drawable.resource_wartung)
            }

            "SLA" -> {
                openButton?.text = getString(R.string.benachrichtigungen_view_oeffnen_sla)
                openButton?.icon = ContextCompat.getDrawable(this, R.drawable.resource_kommentar)
            }
        }

        if (objectId != -1) {
            openButton?.visibility = View.VISIBLE
            // For example, type "Ticket", closed 1 and objectId 42 load ticket 42 and open the
            // ticket history; closed 0 opens the ticket steps instead.
            openButton?.setOnClickListener {
                onOpenClick(type, closed, objectId, it)
            }
        } else {
            openButton?.visibility = View.GONE
        }

        // --- Delete ---
        val deleteButton =
            findViewById<MaterialButton>(R.id.benachrichtigungen_view_loeschen_button)

        deleteButton?.setOnClickListener {
            onDeleteClick(it)
        }
    }

    private fun onBackArrowClick(view: View) {
        onBackPressed()
    }

    private fun onOpenClick(
        type: String,
        closed: Int,
        objectId: Int,
        view: View
    ) {

        when (type) {

            // An SLA notice asks for a comment on its ticket: the SLA screen shows the notice's
            // subject and message and sends the comment.
            "SLA" -> {
                // The SLA screen receives its data through static fields, so they are set before
                // startActivity. This screen stays open on this path.
                SlaHunterActivity.ticketId = objectId
                SlaHunterActivity.ticketTitle = notification?.subject ?: ""
                SlaHunterActivity.ticketMessage = notification?.message ?: ""
                startActivity(Intent(this, SlaHunterActivity::class.java))
            }

            "Ticket" -> {

                UiSupport.helper.showToastLong(
                    getString(R.string.karte_laden_ticket),
                    1500
                )

                // Both screens are finished before the request is sent. The callbacks then only
                // write static state and call MainActivityHolder.
                finish()
                activityRef?.get()?.finish()

                val api = ApiClientFactory.get(this)
                    .create(TicketService::class.java)

                // closed == 1 opens the read-only history with step 3 shown; any other value opens
                // the active ticket steps.
                when (closed) {

                    1 -> {

                        api.getTicket(objectId)
                            .enqueue(object : Callback<Ticket> {

                                override fun onFailure(
                                    call: Call<Ticket>,
                                    t: Throwable
                                ) {
                                    UiSupport.helper.showToast(getString(R.string.error_ticket))
                                }

                                override fun onResponse(
                                    call: Call<Ticket>,
                                    response: Response<Ticket>
                                ) {

                                    // An empty body, which Retrofit also gives for a non-success
                                    // response, returns silently. Only a transport failure shows
                                    // the error toast.
                                    val ticket =
                                        response.body() ?: return

                                    val mapped =
                                        TicketViewHelper.toTicketModel(ticket, false)

                                    TicketHistoryFragment2.currentTicket = mapped
                                    TicketHistoryFragment2.showStep3 = true

                                    MainActivityHolder.openTicketHistory()
                                }
                            })
                    }

                    else -> {

                        // The previous ticket selection and all filters are cleared before the
                        // fetch. The selected id becomes objectId only after the ticket has
                        // loaded.
                        MainActivity.setLastTicketId(-999)
                        TicketFragment.setSelectedId(-1)
                        TicketFragment.resetAllFilters()

                        api.getTicket(objectId)
                            .enqueue(object : Callback<Ticket> {

                                override fun onResponse(
                                    call: Call<Ticket>,
                                    response: Response<Ticket>
                                ) {

                                    val ticket =
                                        response.body() ?: return

                                    val mapped =
                                        TicketViewHelper.toTicketModel(ticket, false)

                                    AppState.setCurrentTicket(mapped)

                                    TicketFragment.setSelectedId(objectId)

                                    MainActivityHolder.openTicketSteps()
                                }

                                override fun onFailure(
                                    call: Call<Ticket>,
                                    t: Throwable
                                ) {
                                    UiSupport.helper.showToast(getString(R.string.error_ticket))
                                }
                            })
                    }
                }
            }

            "Wartung" -> {

                UiSupport.helper.showToastLong(
                    getString(R.string.karte_laden_wartung),
                    1500
                )

                finish()
                activityRef?.get()?.finish()

                val api = ApiClientFactory.get(this)
                    .create(MaintenanceApi::class.java)

                // Same split as for tickets: 1 opens the maintenance history, and any other value
                // opens the maintenance steps.
                when (closed) {

                    1 -> {

                        api.getMaintenance(objectId)
                            .enqueue(object : Callback<Maintenance> {

                                override fun onFailure(
                                    call: Call<Maintenance>,
                                    t: Throwable
                                ) {
                                    UiSupport.helper.showToast(getString(R.string.error_wartung))
                                }

                                override fun onResponse(
                                    call: Call<Maintenance>,
                                    response: Response<Maintenance>
                                ) {

                                    // A null body returns silently, without a toast or navigation.
                                    val maintenance =
                                        response.body() ?: return

                                    val mapped =
                                        TicketViewHelper.toWartungModel(maintenance, false)

                                    MaintenanceHistoryFragment.selectedTicket = mapped
                                    MaintenanceHistoryFragment.wartungSelected = true

                                    MainActivityHolder.openMaintenanceHistory()
                                }
                            })
                    }

                    else -> {

                        // The old maintenance selection is cleared before the fetch. The pending
                        // selection is set to objectId only once the maintenance has loaded.
                        MainActivity.setLastMaintenanceId(-999)
                        MaintenanceFragment.setPendingSelection(-1)
                        MaintenanceFragment.resetAll()

                        api.getMaintenance(objectId)
                            .enqueue(object : Callback<Maintenance> {

                                override fun onResponse(
                                    call: Call<Maintenance>,
                                    response: Response<Maintenance>
                                ) {

                                    val maintenance =
                                        response.body() ?: return

                                    val mapped =
                                        TicketViewHelper.toWartungModel(maintenance, false)

                                    MaintenanceStepsFragment.wartungItem = mapped
                                    MaintenanceFragment.setPendingSelection(objectId)

                                    MainActivityHolder.openMaintenanceSteps()
                                }

                                override fun onFailure(
                                    call: Call<Maintenance>,
                                    t: Throwable
                                ) {
                                    UiSupport.helper.showToast(getString(R.string.error_wartung))
                                }
                            })
                    }
                }
            }
        }
    }

    private fun onDeleteClick(view: View) {

        // The notification is deleted only after the user confirms the dialog.
        ConfirmDialogHelper.confirm(this) {

            confirmDelete()
        }
    }

    private fun confirmDelete() {

        deleteNotification(notification?.notificationId)
    }

    // Leaves this screen, then runs the action shortly afterwards on the main thread.
    internal fun closeThen(action: Runnable?) {

        // With no action, the screen stays open.
        if (action == null) return

        onBackPressed()

        // The action runs 200 ms after onBackPressed on the main looper. This is scheduled through
        // a fresh Handler, so the delay does not depend on this activity still existing.
        Handler(Looper.getMainLooper()).postDelayed(action, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so that the inflated layout uses AppTheme.
        setTheme(R.style.AppTheme)

        setContentView(R.layout.activity_benachrichtigungen_view)

        bindViews()
    }
}
