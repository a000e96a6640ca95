/*
 * Shows the details of the maintenance held in MaintenanceHistoryFragment.selectedTicket. The view
 * is inflated once and kept for later onCreateView calls, and each view creation starts
 * loadDetails. loadDetails hides the details holder behind a progress bar, fills the owner logo
 * and title from the summary, then requests the full Maintenance through MaintenanceApi. A
 * successful body goes to bindDetails, which hands the description, detail list and contact
 * sections to a TicketDetailBinder2. A failed call triggers one delayed reload, guarded by the
 * retried field that the callback and loadDetails share.
 */
package app.maintenance

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.model.Maintenance
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.ui.Logger
import app.ui.TicketDetailBinder2
import app.ui.TicketViewHelper
import app.ui.UiSupport

class MaintenanceDetailFragment : Fragment() {

    /**
     * Created on the first onCreateView and returned by every later call, so fields bound to views
     * from it stay valid when the view is recreated.
     */
    private var rootView: View? = null
    private var progressBar: ProgressBar? = null
    private var detailsHolder: LinearLayout? = null
    /**
     * Set only inside the delayed retry and not cleared afterwards, so onFailure schedules at most
     * one retry for this fragment instance.
     */
    private var retried = false
    private var nameText: MaterialTextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_verlauf_wartung_details, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs every time the view is created, so a recreated view sends a new request.
        loadDetails()
    }

    private fun loadDetails() {
        // Views are looked up again on each call, including the retry.
        detailsHolder = rootView?.findViewById(R.id.wartung_details_holder)
        progressBar = rootView?.findViewById(R.id.wartung_details_progress_bar)
        // The holder stays hidden until a response or the final failure arrives.
        detailsHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        val ticket = MaintenanceHistoryFragment.selectedTicket
        // -1 marks a missing ticket or id; the early return sends no request, leaving the progress
        // bar shown and the holder hidden.
        val maintenanceId = ticket?.maintenanceId ?: -1
        if (maintenanceId == -1) {
            Logger.d("VerlaufWartungdetails: ID = -1")
            return
        }

        val ownerCard = rootView?.findViewById<MaterialCardView>(R.id.wartung_verlauf_details_owner_karte)
        val ownerImage = rootView?.findViewById<ImageView>(R.id.wartung_verlauf_details_owner_image)
        // Owner logo and title come from the summary, so they appear before the network call
        // finishes.
        TicketViewHelper.loadOwnerLogo(ownerCard, ownerImage, ticket?.maintenanceOwner)

        nameText = rootView?.findViewById(R.id.wartung_details_name)
        nameText?.text = ticket?.title

        ApiClientFactory.instance.client(context)
            .service(MaintenanceApi::class.java)
            .getMaintenance(maintenanceId)
            .enqueue(object : Callback<Maintenance> {
                override fun onResponse(call: Call<Maintenance>, response: Response<Maintenance>) {
                    // For a non-2xx response the error is shown instead of binding; a successful
                    // response with a null body binds nothing.
                    if (response.isSuccessful) {
                        response.body()?.let { bindDetails(it) }
                    } else {
                        UiSupport.showError(ErrorParser.parse(response))
                    }
                    // Reached for both successful and error responses, so the holder is revealed
                    // either way.
                    detailsHolder?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                }

                override fun onFailure(call: Call<Maintenance>, t: Throwable) {
                    // Retry once after a short delay before showing the empty details
                    if (!retried) {
                        // Example: the first failure waits 500 ms, sets retried and calls
                        // loadDetails, which hides the holder again and sends a new request; a
                        // second failure takes the else branch and reveals the holder.
                        Handler(Looper.getMainLooper()).postDelayed({
                            retried = true
                            // selectedTicket is read again here, so a selection changed during the
                            // delay is the one reloaded.
                            loadDetails()
                        }, 500)
                    } else {
                        detailsHolder?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Each section is passed views found in rootView, with the description text, its toggle and
     * its card together. The creator goes to a single contact block and the scheduler to a contact
     * list, each with its own holder and recycler view.
     */
    private fun bindDetails(maintenance: Maintenance) {
        val binder = TicketDetailBinder2(maintenance, context)
        binder.bindOptionalText(maintenance.description,
            rootView?.findViewById(R.id.wartung_verlauf_details_beschreibung),
            rootView?.findViewById(R.id.wartung_verlauf_details_beschreibung_toggle),
            rootView?.findViewById(R.id.wartung_verlauf_details_beschreibung_karte))

        binder.bindMaintenanceDetails(rootView?.findViewById(R.id.wartung_details_recycler_view), true)
        binder.bindContactBlock(maintenance.maintenanceCreator,
            rootView?.findViewById(R.id.kontakt_details_wartung_holder),
            rootView?.findViewById(R.id.kontakt_details_wartung_ersteller_recycler_view))
        binder.bindContactList(maintenance.scheduler,
            rootView?.findViewById(R.id.kontakt_details_telvilor_ag_holder),
            rootView?.findViewById(R.id.kontakt_details_telvilor_ag_recycler_view))
    }
}
