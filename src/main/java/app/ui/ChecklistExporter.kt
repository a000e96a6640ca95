/*
 * Reads and toggles checklist rows held in RecyclerView view holders, in either of two modes: a
 * single list reached through ChecklistenActivity.RECYCLER_VIEW_ACCESSOR, or one nested list per
 * tab from MaintenanceChecklistFragment.pageItems. The lookup helpers scan the parent holders and
 * their child recyclers by adapter position. The visibility setters use those helpers to collapse
 * a row to height 0 or restore a stored height. collectChecklistJson walks the same nesting and
 * treats height 0 as hidden, so it only sees what the setters wrote. Only holders the RecyclerView
 * currently has can be found or exported.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import app.maintenance2.ChecklistChildFragment
import app.maintenance2.MaintenanceChecklistFragment
import app.model.TabItem
import app.ui2.ChecklistAdapter
import app.ui2.ChecklistChildAdapter
import com.telvilor.sitemanTicketSystem.ChecklistenActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state; all behaviour lives in the companion and reads shared static UI references.
 */
class ChecklistExporter {

    companion object {

        /**
         * Returns the first parent holder whose boundPosition equals itemPosition, or null. In tab
         * mode the tabs are searched in list order, so the first tab with a match wins.
         */
        private fun findItemHolder(itemPosition: Int, isChecklist: Boolean): ChecklistAdapter.ChecklistViewHolder? {
            if( isChecklist ) {
                // A null accessor or adapter gives a count of 0, so the loop is skipped and null
                // is returned.
                val parentCount = (ChecklistenActivity.RECYCLER_VIEW_ACCESSOR?.adapter as ChecklistAdapter?)?.itemCount ?: 0

                for (parent in 0 until parentCount) {
                    // findViewHolderForAdapterPosition yields null for positions without a current
                    // holder. Null never equals the Int itemPosition, so those positions are
                    // simply skipped.
                    val parentHolder = ChecklistenActivity.RECYCLER_VIEW_ACCESSOR?.findViewHolderForAdapterPosition(parent) as ChecklistAdapter.ChecklistViewHolder?

                    if (itemPosition == parentHolder?.boundPosition) {
                        return parentHolder
                    }
                }
            }
            else {
                val tabs = MaintenanceChecklistFragment.pageItems

                for (tab in tabs) {
                    // A tab without a fragment gives a null childFrag and a count of 0, so that
                    // tab adds nothing.
                    val childFrag = tab.fragment as ChecklistChildFragment?
                    val parentCount = (childFrag?.getChildRecycler()?.adapter as ChecklistAdapter?)?.itemCount ?: 0

                    for (parent in 0 until parentCount) {
                        val parentHolder = childFrag?.getChildRecycler()?.findViewHolderForAdapterPosition(parent) as ChecklistAdapter.ChecklistViewHolder?

                        if (itemPosition == parentHolder?.boundPosition) {
                            return parentHolder
                        }
                    }
                }
            }
            return null
        }


        /**
         * Uses the same two-mode search one level deeper, matching child holders by itemId rather
         * than by position.
         */
        private fun findSubItemHolder(itemId: Int, isChecklist: Boolean): ChecklistChildAdapter.ItemHolder? {

            if( isChecklist ) {
                val parentCount = (ChecklistenActivity.RECYCLER_VIEW_ACCESSOR?.adapter as ChecklistAdapter?)?.itemCount ?: 0

                for (parent in 0 until parentCount) {
                    val parentHolder = ChecklistenActivity.RECYCLER_VIEW_ACCESSOR?.findViewHolderForAdapterPosition(parent) as ChecklistAdapter.ChecklistViewHolder?

                    val childCount = (parentHolder?.childRecycler?.adapter as ChecklistChildAdapter?)?.itemCount ?: 0

                    // Child positions are indices within that parent's child adapter, so every
                    // parent's children are scanned until the first match.
                    for (child in 0 until childCount) {

                        val itemHolder = parentHolder?.childRecycler?.findViewHolderForAdapterPosition(child) as ChecklistChildAdapter.ItemHolder?

                        if (itemId == itemHolder?.itemId) {
                            return itemHolder
                        }
                    }
                }
            }
            else {
                val tabs = MaintenanceChecklistFragment.pageItems

                for (tab in tabs) {
                    val childFrag = tab.fragment as ChecklistChildFragment?
                    val parentCount = (childFrag?.getChildRecycler()?.adapter as ChecklistAdapter?)?.itemCount ?: 0

                    for (parent in 0 until parentCount) {
                        val parentHolder = childFrag?.getChildRecycler()?.findViewHolderForAdapterPosition(parent) as ChecklistAdapter.ChecklistViewHolder?

                        val childCount = (parentHolder?.childRecycler?.adapter as ChecklistChildAdapter?)?.itemCount ?: 0

                        for (child in 0 until childCount) {
                            val itemHolder = parentHolder?.childRecycler?.findViewHolderForAdapterPosition(child) as ChecklistChildAdapter.ItemHolder?

                            if (itemId == itemHolder?.itemId) {
                                return itemHolder
                            }
                        }
                    }
                }
            }
            return null
        }


        /**
         * Visibility is inferred only from a layout height of 0. A null holder or null params
         * compare as not equal to 0 and therefore count as visible.
         */
        private fun isGroupVisible(holder: ChecklistAdapter.ChecklistViewHolder?): Boolean {
            val isGone = holder?.itemView?.layoutParams?.height == 0
            return !isGone
        }

        private fun isItemVisible(holder: ChecklistChildAdapter.ItemHolder?): Boolean {
            val isGone = holder?.itemView?.layoutParams?.height == 0
            return !isGone
        }

        /**
         * Hiding sets the found group's height to 0. Showing restores the height stored in the
         * holder's childLayoutParams, so that value must be set before a group is shown again.
         */
        fun setGroupVisible(visible: Boolean, itemPosition: Int, isChecklist: Boolean) {
            val holder = findItemHolder(itemPosition, isChecklist)
            var params = holder?.itemView?.layoutParams;
            if( visible ) {
                params?.height = holder?.childLayoutParams?.height as Int;
            }else {
                params?.height = 0;
            }
            // Reassigning layoutParams makes the view request a new layout, which a mutated height
            // alone does not trigger.
            holder?.itemView?.layoutParams = params;
            holder?.itemView?.invalidate()
        }

        /**
         * Works like setGroupVisible for a single item found by itemId. The restored height comes
         * from the holder's marginParams.
         */
        fun setItemVisible(visible: Boolean, itemId: Int, isChecklist: Boolean) {
            val holder = findSubItemHolder(itemId, isChecklist)
            var params = holder?.itemView?.layoutParams;
            if( visible ) {
                params?.height = holder?.marginParams?.height as Int;
            }
            else {
                params?.height = 0;
            }
            holder?.itemView?.layoutParams = params;
            holder?.itemView?.invalidate()
        }
        /**
        * Sammelt alle einzelnen Check- und Textwerte einer Checkliste und
        * fasst sie in einer ChecklistJson zusammen
        */
        fun collectChecklistJson(tabs: ArrayList<TabItem>?, singleTabRecycler: RecyclerView?, selectedDate: String?): JSONArray {
            val json = JSONArray()

            // A non-null tabs list selects tab mode, and singleTabRecycler is then ignored. For
            // example, two tabs each holding one group of three items, with one item at height 0,
            // yield five objects.
            if( tabs != null ) {
                for (tab in tabs) {
                    val childFrag = tab.fragment as ChecklistChildFragment?
                    val parentCount = (childFrag?.getChildRecycler()?.adapter as ChecklistAdapter?)?.itemCount ?: 0

                    for (parent in 0 until parentCount) {
                        val parentHolder = childFrag?.getChildRecycler()?.findViewHolderForAdapterPosition(parent) as ChecklistAdapter.ChecklistViewHolder?
                        val childCount =
                            (parentHolder?.childRecycler?.adapter as ChecklistChildAdapter?)?.itemCount ?: 0

                        // A group at height 0 skips all its children, even those whose own height
                        // is not 0.
                        if (isGroupVisible(parentHolder)) {
                            for (child in 0 until childCount) {
                                val itemHolder = parentHolder?.childRecycler?.findViewHolderForAdapterPosition(child) as ChecklistChildAdapter.ItemHolder?

                                if (isItemVisible(itemHolder)) {
                                    val obj = JSONObject()
                                    // A holder that is not currently available still passes
                                    // isItemVisible and is written with item_id -1.
                                    obj.put("item_id", itemHolder?.itemId ?: -1)
                                    // In tab mode the last argument passed to buildValue is the
                                    // tab title, while single mode passes selectedDate instead. In
                                    // both modes an empty string replaces a null.
                                    obj.put(
                                        "value",
                                        itemHolder?.buildValue(itemHolder, itemHolder.value, child,
                                            Helper.isOne(itemHolder.flag),
                                            tab.title ?: ""))
                                    // Only tab mode writes a comment key, so single-mode objects
                                    // carry item_id and value only.
                                    obj.put("comment", itemHolder?.comment ?: "")
                                    json.put(obj)
                                }
                            }
                        }
                    }
                }
            }
            else {
                // A null recycler or adapter gives a count of 0, and an empty array is returned.
                val parentCount = (singleTabRecycler?.adapter as ChecklistAdapter?)?.itemCount ?: 0

                for (parent in 0 until parentCount) {
                    val parentHolder = singleTabRecycler?.findViewHolderForAdapterPosition(parent) as ChecklistAdapter.ChecklistViewHolder?
                    val childCount = (parentHolder?.childRecycler?.adapter as ChecklistChildAdapter?)?.itemCount ?: 0

                    if (isGroupVisible(parentHolder)) {
                        for (child in 0 until childCount) {
                            val itemHolder = parentHolder?.childRecycler?.findViewHolderForAdapterPosition(child) as ChecklistChildAdapter.ItemHolder?

                            if (isItemVisible(itemHolder)) {
                                val obj = JSONObject()
                                obj.put("item_id", itemHolder?.itemId ?: -1)
                                obj.put(
                                    "value",
                                    itemHolder?.buildValue(itemHolder, itemHolder.value, child,
                                        Helper.isOne(itemHolder.flag),
                                        selectedDate ?: ""))
                                json.put(obj)
                            }
                        }
                    }
                }
            }
            // Logs the complete array, including comments, before it is returned.
            Logger.log("Wartung Checkliste: $json")
            return json
        }
    }
}
