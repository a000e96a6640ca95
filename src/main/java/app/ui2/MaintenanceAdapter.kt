/*
 * Shows maintenance reports as cards and runs the actions offered for each report. The options
 * button calls showPopupMenu, which builds menu entries from the report's flags and the editable
 * setting. onMenuItemClick then dispatches the chosen entry. Send and delete go through a
 * confirmation dialog and then an asynchronous Retrofit call; its callback dismisses the
 * LoadingDialog, shows a snackbar on coordinatorLayout and runs onSuccess when the call succeeds.
 * Signing calls startSigning, waits one second, then polls getSigningUrl every five seconds until
 * it gets a non-blank URL, which is opened in a Custom Tab.
 */
package app.ui2

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.telvilor.SitemanTicketSystem.R
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import api.ReportsApi
import app.remote.SignMeApi
import app.remote.SigningReport
import app.remote.SigningUrl
import app.ui.ConfirmDialogHelper
import app.ui.CustomTabsLauncher
import app.ui.LoadingDialog
import app.ui.PopupMenuStyler
import app.ui.UiSupport

/**
 * An entityId of -1 stops every API action before a request is sent. onSuccess runs only after a
 * successful send or delete. coordinatorLayout may be null and is the target for all snackbars and
 * errors. editable controls whether the sign and send entries can appear.
 */
class MaintenanceAdapter(
    private var reports: ArrayList<SigningReport>,
    private val entityId: Int,
    private val coordinatorLayout: CoordinatorLayout?,
    private var onSuccess: Runnable?,
    private val editable: Boolean
) : RecyclerView.Adapter<MaintenanceAdapter.MaintenanceViewHolder>() {

    /** ViewHolder für ein einzelnes Wartungsprotokoll-Item. */
    class MaintenanceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The inflated item layout's root must be a MaterialCardView, or this cast throws a
         * ClassCastException.
         */
        val card: MaterialCardView = view as MaterialCardView
        val pdfIcon: MaterialCardView = view.findViewById(R.id.item_wartungsprotokolle_pdf_icon)
        val icon: ImageView = view.findViewById(R.id.item_wartungsprotokolle_icon)
        val nameView: TextView = view.findViewById(R.id.item_wartungsprotokolle_name)
        val optionsButton: ImageView = view.findViewById(R.id.item_wartungsprotokolle_optionen_button)

        /**
         * onBindViewHolder fills these three fields from signingDone, signingRequired and the
         * report's name, in that order.
         */
        var pdfAvailable: Boolean = false
        var hasSignature: Boolean = false
        var fileUrl: String = ""

        /**
         * True unless a signature is required and the PDF is not yet available. For example,
         * hasSignature=true and pdfAvailable=false gives false, while hasSignature=false gives
         * true whatever pdfAvailable is.
         */
        val isPdfEnabled: Boolean
            get() = !hasSignature || pdfAvailable
    }

    /**
     * Both members are shared by every adapter instance. refreshEnabled is set to false before a
     * PDF URL is opened, and nothing in this class sets it back to true.
     */
    companion object {
        /** Flag, das beim Öffnen einer PDF-URL auf false gesetzt wird. */
        @JvmField
        var refreshEnabled: Boolean = true

        /** Handler auf dem Main-Looper für verzögerte Abfragen. */
        @JvmField
        val handler = Handler(Looper.getMainLooper())
    }

    /**
     * Löscht einen Berichte per API-Call.
     * @param reportId Die ID des zu löschenden Berichte.
     * @param loadingDialog Wird nach Abschluss geschlossen.
     */
    private fun deleteReport(reportId: Int, loadingDialog: LoadingDialog) {
        // -1 is the value the menu passes when the report id is null. The dialog is still
        // dismissed here so it does not stay open when no request is made.
        if (reportId == -1 || entityId == -1) {
            loadingDialog.dismissAfter(200)
            return
        }

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // and the dialog directly.
        ApiClientFactory.getInstance().getClient(loadingDialog.context).create(ReportsApi::class.java)
            .deleteReport(reportId)
            .enqueue(object : Callback<Response<Void?>?> {
                override fun onResponse(
                    call: Call<Response<Void?>?>,
                    response: Response<Response<Void?>?>
                ) {
                    // The dialog is dismissed before the branch, so both success and error
                    // responses close it.
                    loadingDialog.dismissAfter(200)

                    if (response.isSuccessful) {
                        UiSupport.helper.showSnackbar(
                            coordinatorLayout,
                            coordinatorLayout?.context?.getString(R.string.wartungsprotokolleAdapter_loeschen_erfolgreich)
                        )
                        // Runs only on a 2xx response, so the owner can reload the list after the
                        // delete.
                        onSuccess?.run()
                    } else {
                        UiSupport.helper.showSnackbar(coordinatorLayout, ErrorParser.parse(response))
                    }
                }

                override fun onFailure(call: Call<Response<Void?>?>, t: Throwable) {
                    loadingDialog.dismissAfter(200)
                    // Covers network or conversion failures where no HTTP response arrived.
                    UiSupport.helper.showError(coordinatorLayout, t)
                }
            })
    }

    /** Sendet einen Bericht per API. */
    private fun sendReport(reportId: Int, loadingDialog: LoadingDialog) {
        if (reportId == -1 || entityId == -1) {
            loadingDialog.dismissAfter(200)
            return
        }

        // Works like deleteReport, with the same guard, dialog handling, snackbars and onSuccess
        // hook, but sends the report instead.
        ApiClientFactory.getInstance().getClient(loadingDialog.context).create(ReportsApi::class.java)
            .sendReport(reportId)
            .enqueue(object : Callback<Response<Void?>?> {
                override fun onResponse(
                    call: Call<Response<Void?>?>,
                    response: Response<Response<Void?>?>
                ) {
                    loadingDialog.dismissAfter(200)

                    if (response.isSuccessful) {
                        UiSupport.helper.showSnackbar(
                            coordinatorLayout,
                            coordinatorLayout?.context?.getString(R.string.wartungsprotokolleAdapter_senden_erfolgreich)
                        )
                        onSuccess?.run()
                    } else {
                        UiSupport.helper.showSnackbar(coordinatorLayout, ErrorParser.parse(response))
                    }
                }

                override fun onFailure(call: Call<Response<Void?>?>, t: Throwable) {
                    loadingDialog.dismissAfter(200)
                    UiSupport.helper.showError(coordinatorLayout, t)
                }
            })
    }

    /** Startet die Signatur-Erstellung für einen Bericht und fragt danach die Signatur-URL ab. */
    private fun pollReportStatus(context: Context, reportId: Int, loadingDialog: LoadingDialog) {
        // The same -1 guard as send and delete, so a report without an id never starts signing.
        if (reportId == -1 || entityId == -1) {
            loadingDialog.dismissAfter(200)
            return
        }

        ApiClientFactory.getInstance().getClient(context).create(SignMeApi::class.java)
            .startSigning(reportId)
            .enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    // On success the loading dialog stays open, because downloadPdfUrl dismisses
                    // it once the URL arrives or the polling fails.
                    if (response.isSuccessful) {
                        // The first URL query is delayed by 1000 ms after signing starts, and it
                        // uses a fresh Handler on the main looper rather than the shared one.
                        Handler(Looper.getMainLooper()).postDelayed({ downloadPdfUrl(context, reportId, loadingDialog) }, 1000)
                    } else {
                        // An error response ends the flow at once, so the dialog is dismissed
                        // without delay.
                        loadingDialog.dismiss()
                        UiSupport.helper.showSnackbar(coordinatorLayout, ErrorParser.parse(response))
                    }
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    loadingDialog.dismissAfter(200)
                    UiSupport.helper.showError(coordinatorLayout, t)
                }
            })
    }

    /** Fragt die Signatur-URL ab und öffnet sie im CustomTab; solange sie leer ist, wird nach 5 s erneut gefragt. */
    private fun downloadPdfUrl(context: Context, reportId: Int, loadingDialog: LoadingDialog) {
        ApiClientFactory.getInstance().getClient(context).create(SignMeApi::class.java)
            .getSigningUrl(reportId)
            .enqueue(object : Callback<SigningUrl?> {
                override fun onResponse(
                    call: Call<SigningUrl?>,
                    response: Response<SigningUrl?>
                ) {
                    if (response.isSuccessful) {
                        // A missing body or a null url both become "", which takes the retry
                        // branch below.
                        var url = response.body()?.url ?: ""

                        // The URL is trimmed first, so a whitespace-only value like "  " also
                        // counts as not ready and leads to another query.
                        if (url.trim().isNotEmpty()) {
                            loadingDialog.dismiss()

                            CustomTabsLauncher.companion.openUrl(
                                UiSupport.helper.getActivityFromContext(context),
                                coordinatorLayout,
                                url
                            )
                        } else {
                            // Retries through the shared main-looper handler after 5000 ms,
                            // reusing the same context, report id and still-open dialog.
                            handler.postDelayed(
                                { downloadPdfUrl(context, reportId, loadingDialog) },
                                5000
                            )
                        }
                    } else {
                        // A non-2xx response stops the polling and closes the dialog.
                        UiSupport.helper.showSnackbar(coordinatorLayout, ErrorParser.parse(response))
                        loadingDialog.dismiss()
                    }
                }

                override fun onFailure(call: Call<SigningUrl?>, t: Throwable) {
                    loadingDialog.dismissAfter(200)
                    UiSupport.helper.showError(coordinatorLayout, t)
                }
            })
    }

    /**
     * Item ids here match the ids given in showPopupMenu: 1 is the PDF, 2 the checklists, 3
     * signing and 4 sending. Returning true for every item marks the click as handled.
     */
    private fun onMenuItemClick(
        activityContext: AppCompatActivity?,
        wartungsprotokolleAdapter: MaintenanceAdapter,
        dokumentePdfUrl: String,
        checklisten: ArrayList<String>,
        loadingDialog: LoadingDialog,
        context: Context,
        reportsModel: SigningReport,
        item: MenuItem
    ): Boolean {
        when (item.itemId) {
            1 -> {
                // PDF-URL im CustomTab öffnen
                refreshEnabled = false

                CustomTabsLauncher.companion.openUrl(
                    activityContext,
                    wartungsprotokolleAdapter.coordinatorLayout,
                    dokumentePdfUrl
                )
            }

            2 -> {
                // Checklisten anzeigen
                ConfirmDialogHelper.companion.showChecklists(activityContext, checklisten)
            }

            3 -> {
                // Signatur-Erstellung starten
                loadingDialog.show()
                // A null id becomes -1, and pollReportStatus then only dismisses the dialog.
                wartungsprotokolleAdapter.pollReportStatus(context, reportsModel.id ?: -1, loadingDialog)
            }

            4 -> {
                // Bericht senden (mit Bestätigungsdialog)
                ConfirmDialogHelper.companion.confirmSend(activityContext) {
                    loadingDialog.show()
                    wartungsprotokolleAdapter.sendReport(reportsModel.id ?: -1, loadingDialog)
                }
            }

            5 -> {
                // Berichte löschen (mit Bestätigungsdialog)
                ConfirmDialogHelper.companion.confirmDelete(activityContext) {
                    loadingDialog.show()
                    wartungsprotokolleAdapter.deleteReport(reportsModel.id ?: -1, loadingDialog)
                }
            }
        }
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaintenanceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_wartungsprotokolle, parent, false)
        return MaintenanceViewHolder(view)
    }

    override fun onBindViewHolder(holder: MaintenanceViewHolder, position: Int) {
        // These flags are set on every bind, so a recycled holder never keeps values from the
        // report it showed before.
        holder.pdfAvailable = UiSupport.helper.isOne(reports[position].signingDone)
        holder.hasSignature = UiSupport.helper.isOne(reports[position].signingRequired)
        holder.fileUrl = reports[position].name ?: ""

        val context = holder.card.context
        UiSupport.helper.setVerticalMargins(position, holder.card, itemCount)
        // A null fileUrl becomes "", which leaves the PDF icon without a click listener below.
        val dokumentePdfUrl = reports[position].fileUrl ?: ""

        holder.icon.setImageResource(R.drawable.resource_dokument)
        holder.nameView.text = reports[position].name

        // The listener captures this bind's position, and onItemClick looks up the report from the
        // list at that index.
        holder.optionsButton.setOnClickListener { view -> onItemClick(this, context, position, view) }

        // Without a non-blank URL the listener is cleared, so a reused holder keeps no listener
        // from an earlier item.
        if (dokumentePdfUrl.trim().isNotEmpty()) {
            holder.pdfIcon.setOnClickListener { view -> openPdfUrl(this, dokumentePdfUrl, view) }
        } else {
            holder.pdfIcon.setOnClickListener(null)
        }
    }

    /** Zeigt das Popup-Menü mit Optionen für das angeklickte Protokoll. */
    private fun onItemClick(wartungsprotokolleAdapter: MaintenanceAdapter, context: Context?, position: Int, view: View) {
        val reportsModel = wartungsprotokolleAdapter.reports[position]
        wartungsprotokolleAdapter.showPopupMenu(view, context, reportsModel)
    }

    /** Öffnet die PDF-URL einer Berichte im Custom Tab. */
    private fun openPdfUrl(wartungsprotokolleAdapter: MaintenanceAdapter, dokumentePdfUrl: String, view: View) {
        // The flag is cleared before the Custom Tab opens, just as in menu item 1.
        refreshEnabled = false
        val activityContext = UiSupport.helper.getActivityFromContext(view.context)
        CustomTabsLauncher.companion.openUrl(activityContext, wartungsprotokolleAdapter.coordinatorLayout, dokumentePdfUrl)
    }

    override fun getItemCount(): Int = reports.size

    /**
     * Zeigt das Kontext-Menü mit Optionen für einen Berichte an.
     * Unterschreiben nur, wenn signingRequired gesetzt und signingDone nicht gesetzt ist.
     */
    @SuppressLint("RestrictedApi")
    fun showPopupMenu(view: View, contextMaybe: Context?, berichte: SigningReport) {
        // Without a context no menu is built.
        if (contextMaybe == null) return
        val activityContext = UiSupport.helper.getActivityFromContext(contextMaybe)
        val context = contextMaybe
        // One LoadingDialog is created per popup, and whichever action is picked shows and
        // dismisses this same instance.
        val loadingDialog = LoadingDialog(context)
        val dokumentePdfUrl = berichte.fileUrl ?: ""
        val checklisten = berichte.checklists ?: ArrayList()
        // Example: signingRequired set and signingDone unset gives true. Once signingDone is also
        // set, the result is false and the sign entry is left out.
        val showSignature =
            UiSupport.helper.isOne(berichte.signingRequired) && !UiSupport.helper.isOne(berichte.signingDone)
        // The send entry is left out for reports marked internOnly.
        val showSend = !UiSupport.helper.isOne(berichte.internOnly)

        val popup =
            PopupMenu(PopupMenuStyler.createPopupThemeContext(context), view)

        // setOptionalIconsVisible belongs to the restricted MenuBuilder API, which is why the
        // method suppresses RestrictedApi. Without this call, popup menus hide the icons set
        // below.
        if (popup.menu is MenuBuilder) {
            (popup.menu as MenuBuilder).setOptionalIconsVisible(true)
        }

        // The second argument is the item id that onMenuItemClick switches on. The third, the
        // order, is set to the same number so entries keep a fixed order.
        if (dokumentePdfUrl.trim().isNotEmpty()) {
            popup.menu.add(0, 1, 1, context.getString(R.string.wartungsprotokolleAdapter_pdf_oeffnen)).icon =
                ContextCompat.getDrawable(context, R.drawable.resource_pdf)
        }
        if (checklisten.isNotEmpty()) {
            popup.menu.add(0, 2, 2, context.getString(R.string.wartungsprotokolleAdapter_checklisten_anzeigen)).icon =
                ContextCompat.getDrawable(context, R.drawable.resource_checklisten)
        }
        // Sign and send are only offered when the adapter is editable. The PDF and checklist
        // entries do not depend on this flag.
        if (editable) {
            if (showSignature) {
                popup.menu.add(0, 3, 3, context.getString(R.string.wartungsprotokolleAdapter_unterschreiben)).icon =
                    ContextCompat.getDrawable(context, R.drawable.resource_unterschreiben)
            }
            if (showSend) {
                popup.menu.add(0, 4, 4, context.getString(R.string.wartungsprotokolleAdapter_senden)).icon =
                    ContextCompat.getDrawable(context, R.drawable.resource_upload)
            }
        }

        // The listener captures the values computed above, so the action uses the report's state
        // from when the popup was built.
        popup.setOnMenuItemClickListener { item ->
            onMenuItemClick(
                activityContext, this, dokumentePdfUrl, checklisten,
                loadingDialog, context, berichte, item
            )
        }
        // Icon tinting runs after every entry and its icon have been added.
        PopupMenuStyler.tintMenuIcons(popup, context)
    }
}
