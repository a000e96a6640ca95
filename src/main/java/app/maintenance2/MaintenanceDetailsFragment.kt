/*
 * Loads and displays the details of the maintenance selected in MaintenanceStepsFragment. The
 * owner logo and title come straight from the cached item, then the full Maintenance record is
 * fetched through MaintenanceApi while the details holder stays hidden behind a progress bar.
 * bindDetails hands the record to TicketDetailBinder2 for the description, the detail list, the
 * creator block and the scheduler contacts. A companion currentId makes onResume reload only when
 * the selected id changes, and a failed request is retried once after 500 ms.
 */
package app.maintenance2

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
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.ContactPerson
import app.model.Maintenance
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.ui.Logger
import app.ui.TicketDetailBinder2
import app.ui.TicketViewHelper
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MaintenanceDetailsFragment : Fragment() {

    /**
     * Shared by all instances, so a new fragment for the same maintenance skips the reload;
     * setCurrentId lets other code change the compared value.
     */
    companion object {
        private var currentId: Int = 0

        fun setCurrentId(id: Int) {
            currentId = id
        }
    }

    private var rootView: View? = null
    private var detailsHolder: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set only when the first failure schedules a retry and never cleared, so each fragment
     * instance retries at most once over its lifetime.
     */
    private var dataLoaded = false

    private var nameText: MaterialTextView? = null


    /**
     * Called only from a successful response with a non-null body.
     */
    private fun bindDetails(wartung: Maintenance) {

        val detailBinder = TicketDetailBinder2(wartung, context)

        // Create a part of the screen for the description:
        val description = wartung.description
        detailBinder.bindOptionalText(
            description,
            rootView?.findViewById(R.id.wartung_details_beschreibung),
            rootView?.findViewById(R.id.wartung_details_beschreibung_toggle),
            rootView?.findViewById(R.id.wartung_details_beschreibung_karte)
        )

        detailBinder.bindMaintenanceDetails(
            rootView?.findViewById(R.id.wartung_details_recycler_view),
            false
        )

        // Create the creator section on the screen:
        val creator = wartung.maintenanceCreator
        detailBinder.bindContactBlock(
            creator,
            rootView?.findViewById(R.id.kontakt_details_wartung_holder),
            rootView?.findViewById(R.id.kontakt_details_wartung_ersteller_recycler_view)
        )

        // Create the scheduling contact section on the screen:
        val scheduler: ContactPerson? = wartung.scheduler
        detailBinder.bindContactList(
            scheduler,
            rootView?.findViewById<LinearLayout>(R.id.kontakt_details_telvilor_ag_holder),
            rootView?.findViewById<RecyclerView>(R.id.kontakt_details_telvilor_ag_recycler_view)
        )
    }

    private fun loadDetails() {

        // Load the subject area and the progress circle:
        detailsHolder = rootView?.findViewById<LinearLayout?>(R.id.wartung_details_holder)
        progressBar = rootView?.findViewById<ProgressBar?>(R.id.wartung_details_progress_bar)
        detailsHolder?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        val wartungItem = MaintenanceStepsFragment.wartungItem
        // Stored before the request, so onResume treats this id as loaded even if the request
        // later fails.
        currentId = wartungItem?.maintenanceId ?: -1
        TicketViewHelper.loadOwnerLogo(
            rootView?.findViewById<MaterialCardView?>(R.id.wartung_details_owner_karte),
            rootView?.findViewById<ImageView?>(R.id.wartung_details_owner_image),
            wartungItem?.maintenanceOwner
        )

        nameText = rootView?.findViewById<MaterialTextView?>(R.id.wartung_details_name)
        nameText?.text = wartungItem?.title

        ApiClientFactory.getClient(context)
            .create(MaintenanceApi::class.java)
            .getMaintenance(currentId)
            .enqueue(object : Callback<Maintenance?> {
                override fun onResponse(call: Call<Maintenance?>, response: Response<Maintenance?>) {
                    // A successful response with an empty body binds nothing, yet the holder is
                    // still shown below.
                    if (response.isSuccessful()) {
                        val wartung = response.body()
                        if (wartung != null) {
                            bindDetails(wartung)
                        }
                    } else {
                        UiSupport.showError(ErrorParser.getErrorMessage(response))
                    }
                    // Runs after both success and an HTTP error, so the progress bar does not stay
                    // up once a response arrives.
                    detailsHolder?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                }

                override fun onFailure(call: Call<Maintenance?>, t: Throwable) {
                    // Example: the first failure waits 500 ms, sets dataLoaded and calls
                    // loadDetails again, which hides the holder and shows the progress bar anew; a
                    // second failure takes the else branch and shows the holder with whatever it
                    // already held.
                    if (!dataLoaded) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            dataLoaded = true
                            loadDetails()
                        }, 500)
                    } else {
                        detailsHolder?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is reused across view recreation and detached from its old parent,
        // because Android throws when a view that still has a parent is added again.
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.fragment_wartung_details,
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
        // A null wartungItem maps to -1, so the first resume without an item still loads once and
        // records -1.
        if (id != currentId) {
            loadDetails()
            Logger.log("Wartungdetails - Initialisiere ID: $id - Weil diese noch nicht geladen wurde!")
        } else {
            Logger.log("Wartungdetails - ID ist noch gleich! Keine Initialisierung nötig!")
        }
    }
}
