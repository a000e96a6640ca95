/*
 * Lists checklist groups, each with a title and a nested list of its items, shown through a
 * ChecklistChildAdapter in the holder's child RecyclerView. Binding copies the group's fields into
 * the holder, then either creates a fresh child adapter or clears it. A group marked done is
 * handed to the child adapter as not editable, while the other flags pass through unchanged.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

import java.util.ArrayList

import app.model.ChecklistGroup
import app.ui.UiSupport

class ChecklistAdapter(
    private var items: ArrayList<ChecklistGroup>,
    private var isEditable: Boolean,
    private var isExpandable: Boolean,
    private var isSelectable: Boolean,
    private var isMultiLine: Boolean,
    private var coordinatorLayout: CoordinatorLayout?
) : RecyclerView.Adapter<ChecklistAdapter.ChecklistViewHolder>() {

    override fun onBindViewHolder(holder: ChecklistViewHolder, position: Int) {
        // A missing groupId is stored as -1, the same value the holder starts with.
        holder.boundPosition = items[position].groupId ?: -1
        holder.setDescription(items[position].name ?: "")
        holder.setRemark(items[position].topic ?: "")
        // done drives isExpanded, which in turn decides whether the children below are editable.
        holder.isExpanded = items[position].done ?: false

        holder.titleText?.text = items[position].name
        // The cast requires the item view to carry RecyclerView layout params, which holds because
        // it is inflated with the list as parent.
        holder.childLayoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams

        val checklistItems = items[position].items ?: ArrayList()

        // For an empty group, no toggle listener or child adapter is set. Any child adapter left
        // from the group a recycled holder showed before is removed.
        if (checklistItems.isNotEmpty()) {
            UiSupport.helper.setToggleListener(holder.titleText, holder.childRecycler)

            holder.childRecycler?.let {
                // A new child adapter is built on every bind. editable is false when the group is
                // done and isEditable otherwise, so done = true with isEditable = true still
                // yields a read-only child list.
                it.adapter = ChecklistChildAdapter(
                    checklistItems,
                    when (holder.isExpanded) { true -> false else -> isEditable },
                    isExpandable,
                    isSelectable,
                    isMultiLine,
                    coordinatorLayout
                )
            }
        } else {
            holder.childRecycler?.adapter = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_checkliste, parent, false)
        return ChecklistViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ChecklistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: LinearLayout = itemView as LinearLayout
        val titleText: MaterialTextView? = itemView.findViewById(R.id.checklist_item_titel)
        var childRecycler: RecyclerView? = itemView.findViewById(R.id.checklist_item_child_recycler_view)
        var childLayoutParams: RecyclerView.LayoutParams? = null
        var isExpanded: Boolean = false
        var boundPosition: Int = -1

        fun setDescription(description: String) {
        }

        fun setRemark(remark: String) {
        }
    }
}
