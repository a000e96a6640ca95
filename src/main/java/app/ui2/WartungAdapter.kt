/*
 * Lists maintenance plan groups, each as a header line and a nested list of its maintenances
 * driven by MaintenanceAdapter2. Binding a group copies its maintenances and may sort the copy by
 * partner, city or postal code, according to a stored filter string. It then gives the copy to a
 * fresh child adapter. Taps on a child row go to the public listener, and long presses open a
 * quick access sheet. The showHistory flag picks which stored filter key is read and is also
 * passed on to the child adapter.
 */
package app.ui2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.MaintenancePlan
import app.model.MaintenanceSummary
import app.ui.AppPrefs
import app.ui.TicketViewHelper
import app.ui.UiSupport
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class WartungAdapter(
    private val groups: ArrayList<MaintenancePlan>,
    private val showHistory: Boolean
) : RecyclerView.Adapter<WartungAdapter.WartungViewHolder>() {

    interface WartungSelectListener {
        fun onWartungSelected(wartung: MaintenanceSummary)
    }

    /**
     * Stays null until the owner sets it; while it is null, taps on child rows are ignored here.
     */
    var listener: WartungSelectListener? = null

    class WartungViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayout = view as LinearLayout
        val yearText: MaterialTextView = view.findViewById(R.id.wartung_item_kw_jahr)
        val childRecyclerView: RecyclerView = view.findViewById(R.id.wartung_item_child_recycler_view)
    }

    /**
     * All three comparators assert non-null elements with !!, and compareValues orders a null
     * field before any non-null one.
     */
    class PartnerComparator : Comparator<MaintenanceSummary> {
        override fun compare(o1: MaintenanceSummary?, o2: MaintenanceSummary?): Int {
            return compareValues(o1!!.maintenanceOwner, o2!!.maintenanceOwner)
        }
    }

    class CityComparator : Comparator<MaintenanceSummary> {
        override fun compare(o1: MaintenanceSummary?, o2: MaintenanceSummary?): Int {
            // Cities are lowercased before comparing, so "aachen" sorts before "Berlin" because
            // "aachen" is less than "berlin".
            return compareValues(o1!!.city?.lowercase(), o2!!.city?.lowercase())
        }
    }

    class PostalCodeComparator : Comparator<MaintenanceSummary> {
        override fun compare(o1: MaintenanceSummary?, o2: MaintenanceSummary?): Int {
            return compareValues(o1!!.postalCode, o2!!.postalCode)
        }
    }

    private class WartungClickListener(private val context: Context?) : MaintenanceAdapter2.OnItemLongClickListener {
        override fun onItemLongClick(maintenanceSummary: MaintenanceSummary) {
            // When checkUpdate returns true, the method returns and the sheet is not shown.
            if (UiSupport.helper.checkUpdate(UiSupport.helper.getActivityFromContext(this.context)))
                return

            // Null fields of the summary fall back to -1 for the id, 0 for the owner, an empty
            // number and false for readOnly.
            TicketViewHelper.showQuickAccessSheet(
                UiSupport.helper.getActivityFromContext(this.context),
                "Wartung",
                maintenanceSummary.maintenanceId ?: -1,
                maintenanceSummary.maintenanceOwner ?: 0,
                maintenanceSummary.maintenanceNumber ?: "",
                maintenanceSummary.readOnly ?: false,
                false,
                "",
                ""
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WartungViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_wartung, parent,
                false)
        return WartungViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: WartungViewHolder,
        position: Int
    ) {
        val context = holder.container.context
        // A group whose maintenances are null is treated as empty, and both views are hidden
        // below.
        val items = groups[position].maintenances ?: arrayListOf()

        // The count argument is the unsorted total of the group's maintenances, so a group with 3
        // entries passes 3.
        holder.yearText.text = context?.getString(
            R.string.wartungen_kw,
            groups[position].planCw,
            groups[position].planYear,
            items.size)

        if (items.isEmpty()) {
            holder.yearText.visibility = View.GONE
            holder.childRecyclerView.visibility = View.GONE
        } else {
            holder.yearText.visibility = View.VISIBLE
            holder.childRecyclerView.visibility = View.VISIBLE
            UiSupport.helper.setToggleListener(holder.yearText, holder.childRecyclerView)

            val isSorted = AppPrefs.getFilter(if (this.showHistory) "Wartung_Verlauf" else "Wartung").isNotEmpty()
            // Sorting works on this copy, so the group's own list keeps its order.
            val selectedItems = ArrayList<MaintenanceSummary>(items)
            if (isSorted) {
                val sortOrder = AppPrefs.getFilter(if (this.showHistory) "Wartung_Verlauf" else "Wartung")
                // The stored value must equal one of the localized sort labels; any other
                // non-empty value leaves the copy in its stored order.
                if (sortOrder == context?.getString(R.string.sortieren_nach_partner)) {
                    if (selectedItems.size > 1)
                        selectedItems.sortWith(PartnerComparator())
                } else if (sortOrder == context?.getString(R.string.sortieren_nach_stadt)) {
                    if (selectedItems.size > 1)
                        selectedItems.sortWith(CityComparator())
                } else if (sortOrder == context?.getString(R.string.sortieren_nach_plz)) {
                    if (selectedItems.size > 1)
                        selectedItems.sortWith(PostalCodeComparator())
                }
            }

            // A new child adapter and new listeners are built every time this group is bound.
            val itemAdapter = MaintenanceAdapter2(selectedItems, this.showHistory)
            itemAdapter.setOnItemClickListener(object: MaintenanceAdapter2.OnItemClickListener {
                override fun onItemClick(maintenanceSummary: MaintenanceSummary) {
                    listener?.onWartungSelected(maintenanceSummary)
                }
            })
            itemAdapter.setOnItemLongClickListener(WartungClickListener(context))
            holder.childRecyclerView.adapter = itemAdapter
        }
    }

    override fun getItemCount(): Int {
        return groups.size
    }

}
