/*
 * Shows one checklist page as a list. The parent sets its fields through the setters, and each
 * time the view is created the stored groups, flags and coordinator are passed to a new
 * ChecklistAdapter on the recycler. The setters only change fields, so a value set after the view
 * exists reaches the list only when the view is created again.
 */
package app.maintenance2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.Checklist
import app.model.ChecklistGroup
import app.ui2.ChecklistAdapter
import com.telvilor.SitemanTicketSystem.R

class ChecklistChildFragment : Fragment() {

    private var rootView: View? = null
    private var childRecycler: RecyclerView? = null

    /**
     * The caller's list is stored by reference, not copied, so the adapter works on the same
     * instance the parent passed in.
     */
    private var items: ArrayList<ChecklistGroup> = ArrayList()
    private var editable = false
    private var showItemNumbers = true
    private var showStatus = true

    private var coordinator: CoordinatorLayout? = null

    /**
     * Runs from onViewCreated and replaces the recycler's adapter on each call, so the adapter
     * sees the field values of that moment; the fifth adapter argument is always false here.
     */
    private fun setupRecycler() {
        childRecycler = rootView?.findViewById(R.id.wartung_checklist_child_recycler_view)
        // Up to 1000 off-screen item views are kept cached instead of being handed back to the
        // recycled pool.
        childRecycler?.setItemViewCacheSize(1000)
        childRecycler?.adapter = ChecklistAdapter(
            items, showItemNumbers, editable, showStatus, false, coordinator
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept for the fragment's lifetime, so later calls return that same
        // view without inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wartung_check_child, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
    }

    fun setItems(items: ArrayList<ChecklistGroup>) {
        this.items = items
    }

    fun getChildRecycler(): RecyclerView? {
        return childRecycler
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setShowItemNumbers(showItemNumbers: Boolean) {
        this.showItemNumbers = showItemNumbers
    }

    fun setShowStatus(showStatus: Boolean) {
        this.showStatus = showStatus
    }

    // The following values are accepted but not kept by this fragment.
    fun bindChecklist(checklist: Checklist?) {
    }

    fun setChecklistId(id: Int) {}

    fun setDescription(description: String) {}

    fun setName(name: String) {}

    fun setPosition(position: Int) {}

    fun setCoordinator(coordinator: CoordinatorLayout?) {
        this.coordinator = coordinator
    }
}
