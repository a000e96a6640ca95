/*
 * Shows absences grouped by date. Each outer row shows a date heading with its entry count and
 * holds a nested list built by ChildAbsenceAdapter from that day's entries. A click on a nested
 * entry is passed to the single OnEntryClickListener together with the date of the row that holds
 * it.
 */
package absence

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.remote.AbsenceEntry
import app.remote.AbsenceListItem
import app.ui.UiSupport

import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class AbsenceAdapter(private var items: ArrayList<AbsenceListItem>) :
    RecyclerView.Adapter<AbsenceAdapter.AbsenceViewHolder?>() {

    /**
     * Read-only from outside and replaced through setOnEntryClickListener. It is read when a click
     * happens, not at bind time, so a later change also reaches rows that are already bound.
     */
    var listener: OnEntryClickListener? = null
        private set

    fun setOnEntryClickListener(listener: OnEntryClickListener?) {
        this.listener = listener
    }

    class AbsenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView as LinearLayout
        val dateText: MaterialTextView
        var childRecyclerView: RecyclerView

        init {
            this.dateText = itemView.findViewById<MaterialTextView>(R.id.abwesenheit_item_date)
            this.childRecyclerView =
                itemView.findViewById<RecyclerView>(R.id.abwesenheit_item_child_recycler_view)
        }
    }

    override fun onBindViewHolder(holder: AbsenceViewHolder, position: Int) {
        val context = holder.container.context
        // A null entry list is treated as empty. A day without entries then hides both its heading
        // and its nested list instead of failing.
        var item = items[holder.bindingAdapterPosition].entries
        if (item == null) {
            item = arrayListOf()
        }
        holder.dateText.text =
            context?.getString(R.string.abwesenheit_datum, items[position].date, item.size)
        if (item.isEmpty()) {
            holder.dateText.visibility = View.GONE
            holder.childRecyclerView.visibility = View.GONE
        } else {
            holder.dateText.visibility = View.VISIBLE; holder.childRecyclerView.visibility = View.VISIBLE
            // Each bind builds a fresh child adapter for the day's entries. The click bridge looks
            // up the date through bindingAdapterPosition when the click happens, so it reports the
            // day the holder shows at that moment.
            val adapter = ChildAbsenceAdapter(item)
            adapter.setOnEntryClickListener(object : ChildAbsenceAdapter.OnChildEntryClickListener {
                override fun onEntryClick(entry: AbsenceEntry) {
                    if (listener != null) {
                        listener!!.onEntryClick(
                            entry,
                            items[holder.bindingAdapterPosition].date
                        )
                    }
                }
            })

            holder.childRecyclerView.adapter = adapter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsenceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cellForRow = inflater.inflate(
            R.layout.item_recycler_view_abwesenheit,
            parent,
            false
        )
        return AbsenceViewHolder(cellForRow)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnEntryClickListener {
        fun onEntryClick(entry: AbsenceEntry, datum: String?)
    }
}
