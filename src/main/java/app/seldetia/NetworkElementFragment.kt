/*
 * Builds a list of label/value rows from an Antenna and shows them in a RecyclerView through
 * AlarmDetailsAdapter. setAntenna only stores the reference. The fields are read when
 * populateDetails runs on the first onResume after a view is created. Each field becomes a row
 * only when the matching UiSupport.helper check passes, so the number of rows varies from antenna
 * to antenna. After the adapter is set, a posted step swaps the progress bar for the details
 * holder.
 */
package app.seldetia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.Antenna
import app.model.DetailRow
import app.ui.UiSupport
import app.ui2.AlarmDetailsAdapter
import com.telvilor.SitemanTicketSystem.R

/**
 * Shows the fields of one Antenna as label/value rows. The antenna must be set before the first
 * onResume, because the rows are built only once per view.
 */
class NetworkElementFragment : Fragment() {

    private var rootView: View? = null
    private var populated = false

    /**
     * The antenna is read only inside populateDetails. A change after the rows are built shows up
     * only with a new view.
     */
    private var antenna: Antenna? = null
    private var detailsHolder: LinearLayout? = null
    private var progressBar: ProgressBar? = null

    fun setAntenna(antenna: Antenna?) {
        this.antenna = antenna
    }

    /**
     * All views are looked up in the current rootView, which onCreateView replaces each time it
     * runs.
     */
    private fun populateDetails() {
        detailsHolder = rootView?.findViewById(R.id.elemente_holder)
        progressBar = rootView?.findViewById(R.id.elemente_progress_bar)

        val recyclerView = rootView?.findViewById<RecyclerView>(R.id.elemente_details_recyclerview)

        // The rows appear in the order of the checks below. A field that fails its check adds no
        // row, so the list can be empty.
        val items = ArrayList<DetailRow>()

        // There is a separate helper check for each kind of field: hasValue, isIntSet,
        // isBooleanSet and isFloatSet.
        val h = UiSupport.helper

        if (h.hasValue(antenna?.installationDate)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_installationsdatum),
                    antenna?.installationDate.toString()
                )
            )
        }
        // The azimuth gets a degree sign appended. For example, 120 becomes "120°".
        if (h.isIntSet(antenna?.azimuth)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_anzimut),
                    "${antenna?.azimuth}°"
                )
            )
        }
        if (h.isIntSet(antenna?.amount)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_anzahl),
                    antenna?.amount.toString()
                )
            )
        }
        if (h.hasValue(antenna?.model)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_modell),
                    antenna?.model.toString()
                )
            )
        }
        // The Boolean is turned into display text by booleanToText, using the fragment's context.
        if (h.isBooleanSet(antenna?.shared)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_geteilt_mit_anderen),
                    h.booleanToText(antenna?.shared, context)
                )
            )
        }
        if (h.hasValue(antenna?.type)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.netzwerkelemente_adapter_type),
                    antenna?.type.toString()
                )
            )
        }
        if (h.hasValue(antenna?.producer)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_hersteller),
                    antenna?.producer.toString()
                )
            )
        }
        if (h.hasValue(antenna?.serialNumber)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_seriennummer),
                    antenna?.serialNumber.toString()
                )
            )
        }
        if (h.hasValue(antenna?.endOfLife)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_end_of_life),
                    antenna?.endOfLife.toString()
                )
            )
        }
        if (h.isIntSet(antenna?.nodes)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_netzelemente),
                    antenna?.nodes.toString()
                )
            )
        }
        // Float fields are shown with toString and no unit added. For example, 2.5f becomes "2.5".
        if (h.isFloatSet(antenna?.height)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_installationshöhe),
                    antenna?.height.toString()
                )
            )
        }
        if (h.isFloatSet(antenna?.openingAngle)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_oeffnungswinkel),
                    antenna?.openingAngle.toString()
                )
            )
        }
        if (h.isFloatSet(antenna?.weight)) {
            items.add(
                DetailRow(
                    context?.getString(R.string.antennen_adapter_gewicht_kg),
                    antenna?.weight.toString()
                )
            )
        }

        // The cache size of 1000 is far above the 13 rows possible here, so every row view is kept
        // once it has been created.
        recyclerView?.setItemViewCacheSize(1000)

        recyclerView?.adapter = AlarmDetailsAdapter(items)

        // The swap is queued on the RecyclerView's message queue, so it runs after populateDetails
        // returns.
        recyclerView?.post {
            progressBar?.visibility = View.GONE
            detailsHolder?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated again on every onCreateView, so populated is cleared to fill the
        // rows of each new view.
        populated = false
        rootView = inflater.inflate(
            R.layout.fragment_netzelemente,
            container,
            false
        )
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The flag keeps later resumes from rebuilding the rows. It is reset for each new view.
        if (!populated) {

            populateDetails()
            populated = true
        }
    }
}
