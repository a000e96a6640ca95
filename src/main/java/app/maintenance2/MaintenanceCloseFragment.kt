/*
 * Shows the closing step of a maintenance: counts of stored photo notes and documents, cards that
 * open the photo, document and defect-ticket screens, and a sign-out card. onResume compares the
 * maintenance id of MaintenanceStepsFragment.wartungItem with the shared currentId and calls
 * bindViews only when the two differ. bindViews records that id, so later resumes for the same
 * maintenance skip rebinding. The counts are read again on every resume from AppPrefs backups
 * keyed by currentId and the "Wartung" type. The defect count arrives asynchronously through
 * MgaCountCallback, and sign-out runs through WartungRegisterUtil behind a loading dialog.
 */
package app.maintenance2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MangelticketsActivity
import app.model.ActivityLauncher
import app.model.DokumenteActivityParcelable
import app.model.FotosActivityParcelable
import app.model.MgaCount
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.ui.AppPrefs
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.ui.WartungRegisterUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaintenanceCloseFragment : Fragment() {

    /**
     * currentId lives in the companion, so all instances share it and it outlives a single
     * fragment; setCurrentId lets other code change the value that onResume compares against.
     */
    companion object {
        private var currentId: Int = 0
        /**
         * Exposes the last logout card found by bindViews to other code; the private setter means
         * only this class assigns it.
         */
        var sharedLogoutButton: MaterialCardView? = null
            private set


        fun setCurrentId(id: Int) {
            currentId = id
        }
    }

    private var rootView: View? = null
    private var logoutButton: MaterialCardView? = null
    private var photoNotesInfoText: MaterialTextView? = null
    private var documentsInfoText: MaterialTextView? = null
    private var logoutInfoText: MaterialTextView? = null

    /**
     * Reads the read-only flag at call time; it is called only from bindViews in the non-simple
     * flow, so a later change of the flag is not picked up until the next rebind.
     */
    private fun updateLogoutButtonEnabled() {
        logoutButton?.isEnabled = !MaintenanceStepsFragment.isReadOnly
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept across view recreation so listeners and texts survive. On
        // reuse it is detached from its old parent first, because Android throws when a view that
        // still has a parent is added again.
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.fragment_wartung_abschluss,
                container,
                false
            )
        } else {
            UiSupport.removeFromParent(rootView)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        val wartungItem = MaintenanceStepsFragment.wartungItem
        val id = wartungItem?.maintenanceId ?: -1
        // A null wartungItem maps to -1, so with no item the fragment binds once, unless currentId
        // already holds -1, and then records -1.
        if (id != currentId) {
            bindViews()
            Logger.log("Wartung Abschluss - Initialisiere ID: $id - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Wartung Abschluss - ID ist noch gleich! Keine Initialisierung nötig!")
        }
        // Counts refresh on every resume, not only after a rebind, so notes or documents added in
        // the opened screens appear when the user returns.
        updatePhotoNotesInfo()
        updateDocumentsInfo()
    }

    private fun updatePhotoNotesInfo() {
        val notes = AppPrefs.loadNoteBackups(currentId, "Wartung")
        val photoCount = notes.size

        val infoTextView = rootView?.findViewById<MaterialTextView>(R.id.wartung_abschluss_fotos_notizen_info)

        // Example: 0 notes give the icon tint and text 1, 1 note gives the primary tint and text
        // 2, 5 notes give the primary tint and text 3 formatted with 5. The tint goes to the info
        // view looked up here, the string to the text view found in bindViews, which stays null
        // and unchanged before the first bind.
        photoNotesInfoText?.text = when {
            photoCount == 0 -> {
                UiSupport.setTextTint(infoTextView, R.color.color_icon_tint)
                context?.getString(R.string.wartung_abschluss_info_text_1)
            }
            photoCount == 1 -> {
                UiSupport.setTextTint(infoTextView, R.color.color_primary)
                context?.getString(R.string.ticket_abschluss_info_text_2)
            }
            else -> {
                UiSupport.setTextTint(infoTextView, R.color.color_primary)
                context?.getString(R.string.ticket_abschluss_info_text_3, photoCount)
            }
        }
    }

    private fun updateDocumentsInfo() {
        val docs = AppPrefs.loadDocumentBackups(currentId, "Wartung")
        val documentCount = docs.size

        val infoTextView = rootView?.findViewById<MaterialTextView>(R.id.wartung_abschluss_dokumente_info)

        // Same three cases as the photo notes: zero gets the icon tint, one gets a fixed text, and
        // larger counts are passed into the format string.
        documentsInfoText?.text = when {
            documentCount == 0 -> {
                UiSupport.setTextTint(infoTextView, R.color.color_icon_tint)
                context?.getString(R.string.wartung_abschluss_info_text_4)
            }
            documentCount == 1 -> {
                UiSupport.setTextTint(infoTextView, R.color.color_primary)
                context?.getString(R.string.ticket_abschluss_info_text_5)
            }
            else -> {
                UiSupport.setTextTint(infoTextView, R.color.color_primary)
                context?.getString(R.string.ticket_abschluss_info_text_6, documentCount)
            }
        }
    }

    private fun bindViews() {
        val wartungItem = MaintenanceStepsFragment.wartungItem
        // Storing the id here is what lets later onResume calls with the same id skip this method.
        currentId = wartungItem?.maintenanceId ?: -1

        // Text Views finden
        photoNotesInfoText = rootView?.findViewById(R.id.wartung_abschluss_fotos_notizen_info_text)
        documentsInfoText = rootView?.findViewById(R.id.wartung_abschluss_dokumente_info_text)
        logoutInfoText = rootView?.findViewById(R.id.wartung_abschluss_abmelden_info_text)

        // Logout-Button auch für den Zugriff über den Companion speichern
        val logout = rootView?.findViewById<MaterialCardView?>(R.id.wartung_abschluss_abmelden_button)
        logoutButton = logout
        sharedLogoutButton = logout
        logout?.let { card ->
            card.shapeAppearanceModel = TicketViewHelper.cardShapeWithMargins(card.shapeAppearanceModel)
        }

        // Abschluss-Hinweis
        rootView?.findViewById<MaterialTextView>(R.id.wartung_abschluss_hinweis)?.text =
            if (MaintenanceStepsFragment.isSimpleFlow) {
                context?.getString(R.string.wartung_abschluss_info_text_qm)
            } else {
                context?.getString(R.string.wartung_abschluss_info_text)
            }

        // Fotos & Notizen Button
        rootView?.findViewById<MaterialCardView?>(R.id.wartung_abschluss_fotos_button)
            ?.setOnClickListener { view: View? ->

                val params = FotosActivityParcelable(
                    currentId,
                    "Wartung",
                    wartungItem?.maintenanceOwner ?: 0,
                    wartungItem?.maintenanceNumber,
                    false
                )

                // The listener reads currentId when tapped rather than when bound; the owner falls
                // back to 0 when no item exists.
                ActivityLauncher().startFotosActivity(context, params)
            }

        // Dokumente Button
        rootView?.findViewById<MaterialCardView?>(R.id.wartung_abschluss_dokumente_button)
            ?.setOnClickListener { view: View? ->

                // Erstelle das Parcelable Objekt mit den Daten
                val params = DokumenteActivityParcelable(
                    currentId,
                    "Wartung",
                    wartungItem?.maintenanceOwner ?: 0,
                    wartungItem?.maintenanceNumber
                )

                ActivityLauncher().startDokumenteActivity(context, params)
            }

        // The defect section, its request and its open card are only set up outside the simple
        // flow; in the simple flow the holder keeps its layout state.
        if (!MaintenanceStepsFragment.isSimpleFlow) {
            val mgaListeHolder = rootView?.findViewById<LinearLayout?>(R.id.wartung_abschluss_mga_liste_holder)
            val mgaListeCount = rootView?.findViewById<MaterialTextView?>(R.id.wartung_abschluss_mga_liste_count)

            // The request is asynchronous and its callback hides the holder on failure or when the
            // count is zero.
            ApiClientFactory.getClient(context)
                .create(MaintenanceApi::class.java).getMgaCount(currentId)
                .enqueue(MgaCountCallback(mgaListeCount, this, mgaListeHolder))

            // MGA-Liste öffnen
            rootView?.findViewById<MaterialCardView?>(R.id.wartung_abschluss_mga_liste_oeffnen)
                ?.setOnClickListener { view: View? ->
                    MangelticketsActivity.setItemId(currentId)
                    // MangelticketsActivity is configured through these static setters, so they
                    // must run before startActivity.
                    MangelticketsActivity.setSubtitle(wartungItem?.maintenanceNumber)
                    MangelticketsActivity.setItemType("Wartung")
                    context?.startActivity(Intent(context, MangelticketsActivity::class.java))
                }
        }


        // In the simple flow the sign-out card is hidden and gets no listener at all.
        if (MaintenanceStepsFragment.isSimpleFlow) {
            logoutButton?.visibility = View.GONE
        } else {
            updateLogoutButtonEnabled()
            setLogoutClick()
        }
    }

    private fun setLogoutClick() {
        logoutButton?.setOnClickListener { view: View ->
            val loadingDialog = LoadingDialog(context)
            // The sign-out result re-enables nothing. On success the button stays disabled, and on
            // failure it stays enabled so the user can retry.
            val registerUtil = WartungRegisterUtil(
                context,
                object : WartungRegisterUtil.ResultCallback {
                    override fun onResult(success: Boolean, errorMessage: String) {
                        if (success) {
                            logoutInfoText?.text = context?.getString(R.string.ticket_abschluss_info_text_8)
                            logoutButton?.setEnabled(false)

                            UiSupport.setTextColorRes(
                                rootView?.findViewById<MaterialTextView>(R.id.wartung_abschluss_abmelden),
                                R.color.color_primary
                            )

                        } else {
                            UiSupport.showError(errorMessage)
                        }

                        loadingDialog.dismissAfter(200)
                    }
                })
            // The dialog is shown before unregister starts, and onResult dismisses it after 200 ms
            // in both outcomes.
            loadingDialog.show()
            registerUtil.unregister(currentId)
        }
    }

    /**
     * A nested rather than inner class: it reaches the fragment only through the passed reference
     * and uses its context, which is null once the fragment is detached, so the count text is then
     * left unset.
     */
    class MgaCountCallback(
        private val mgaListeCount: MaterialTextView?,
        private val wartungAbschlussFragment: MaintenanceCloseFragment,
        private val mgaListeHolder: LinearLayout?
    ) : Callback<MgaCount?> {
        override fun onResponse(call: Call<MgaCount?>, response: Response<MgaCount?>) {
            // A missing body, which includes unsuccessful responses, counts as 0. Example:
            // mgaCount 3 sets the count text with 3 and shows the holder, while 0 or a negative
            // value hides it.
            val countValue = response.body()?.mgaCount ?: 0
            mgaListeCount?.text =
                wartungAbschlussFragment.context?.getString(R.string.ticket_abschluss_mangeltickets_anzahl, countValue)
            mgaListeHolder?.visibility = if (countValue <= 0) View.GONE else View.VISIBLE
        }

        override fun onFailure(call: Call<MgaCount?>, t: Throwable) {
            // On a network failure the defect section is hidden rather than showing a stale or
            // missing count.
            mgaListeHolder?.visibility = View.GONE
        }
    }
}
