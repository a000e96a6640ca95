/*
 * Fills one screen with the non-empty fields of a NetworkElement, one label and value per row, in
 * a RecyclerView driven by AlarmDetailsAdapter. The rows are built on the first onResume after
 * each onCreateView; a progress bar shows until the list is attached.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.DetailRow
import app.model.NetworkElement
import app.ui.UiSupport
import app.ui2.AlarmDetailsAdapter
import com.telvilor.SitemanTicketSystem.R

/**
 * Shows the fields of one NetworkElement as label/value rows, like NetworkElementFragment does for
 * an antenna. The element must be set before the first onResume; unset fields get no row.
 */
class NetworkElementItem : Fragment() {

    private var rootView: View? = null
    /**
     * Set in onResume after the first fill, so later resumes of the same view do not rebuild the
     * rows.
     */
    private var populated = false
    private var element: NetworkElement? = null

    fun setElement(element: NetworkElement?) {
        this.element = element
    }

    private fun populateDetails() {
        val detailsHolder = rootView?.findViewById<LinearLayout>(R.id.elemente_holder)
        val progressBar = rootView?.findViewById<ProgressBar>(R.id.elemente_progress_bar)
        val recyclerView = rootView?.findViewById<RecyclerView>(R.id.elemente_details_recyclerview)

        val h = UiSupport.helper
        val items = ArrayList<DetailRow>()
        // Adds a row only when UiSupport.helper.hasValue accepts the value. If the fragment is
        // detached, context is null and the label becomes null.
        fun text(label: Int, value: String?) {
            if (h.hasValue(value)) items.add(DetailRow(context?.getString(label), value.toString()))
        }

        // The row order is fixed by these calls. For example, an element with only owner and
        // status gives two rows: owner first, status second.
        text(R.string.netzwerkelemente_adapter_eigentuemer, element?.owner)
        text(R.string.netzelement_details_nummer, element?.number)
        text(R.string.netzwerkelemente_adapter_type, element?.type)
        text(R.string.netzwerkelemente_adapter_vendor, element?.vendor)
        text(R.string.netzelement_details_modell, element?.model)
        text(R.string.netzelement_details_ip_adresse, element?.ipAddress)
        text(R.string.netzelement_details_status, element?.status)
        text(R.string.netzelement_details_ist_typ, element?.istTyp)
        text(R.string.netzelement_details_parent, element?.parent)
        // Numeric and boolean fields use their own set-checks, and the boolean is shown as text
        // produced by booleanToText.
        if (h.isIntSet(element?.numberOfCustomers)) {
            items.add(DetailRow(context?.getString(R.string.netzelement_details_kunden), element?.numberOfCustomers.toString()))
        }
        if (h.isBooleanSet(element?.monitoringState)) {
            items.add(DetailRow(context?.getString(R.string.netzelement_details_ueberwacht), h.booleanToText(element?.monitoringState, context)))
        }

        recyclerView?.adapter = AlarmDetailsAdapter(items)
        // The progress bar is swapped for the details only after the RecyclerView's queue runs the
        // posted action, which comes after the adapter assignment above.
        recyclerView?.post {
            progressBar?.visibility = View.GONE
            detailsHolder?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_netzelemente, container, false)
        // each new view is filled again
        populated = false
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (!populated) {
            populateDetails()
            populated = true
        }
    }
}
