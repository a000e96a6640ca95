/*
 * Lists AreaInfo entries as cards, each with one radio button labelled with bereichName, a space
 * and bereich, and checked from isActive. Tapping a card either clears that radio button through
 * the companion's setRadioChecked, or reports the position and entry to listener. On the click
 * path the adapter itself only ever unchecks. Checking a row is left to whatever the listener does
 * with isActive and the next bind. The companion helpers take a nullable holder, so callers can
 * pass a view holder they looked up without checking it first.
 */
package app.ui2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.AreaInfo
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.telvilor.SitemanTicketSystem.R
import java.util.ArrayList

/**
 * RecyclerView adapter displaying all available feedback categories as
 * selectable radio buttons within a card. Selection is handled via
 * [OnCategorySelectedListener].
 */
class FeedbackCategoryAdapter(private var items: ArrayList<AreaInfo>) : RecyclerView.Adapter<FeedbackCategoryAdapter.FeedbackCategoryViewHolder>() {

    fun interface OnCategorySelectedListener {
        fun onCategorySelected(position: Int, kategorieInfo: AreaInfo)
    }

    class FeedbackCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view as MaterialCardView
        val radioButton: MaterialRadioButton = view.findViewById(R.id.feedback_kategorie_item_bereich_name)
        /**
         * Holds the raw bereich of the last item bound to this holder, so labelOf can read it
         * without access to the item list.
         */
        var label: String = ""
    }

    var listener: OnCategorySelectedListener? = null

    override fun onBindViewHolder(holder: FeedbackCategoryViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val name = items[position].bereichName + " " + items[position].bereich
        holder.label = items[position].bereich
        holder.radioButton.text = name
        holder.radioButton.isChecked = items[position].isActive
        holder.card.setOnClickListener { view ->
            // A checked category gets unchecked; otherwise the listener is notified.
            if (holder.radioButton.isChecked) {
                // Passing true clears the button, because setRadioChecked stores the negation of
                // its argument: true gives isChecked = false.
                setRadioChecked(holder, true)
            } else {
                // position is the value captured when this row was bound, and items is read at tap
                // time.
                listener?.onCategorySelected(position, items[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_feedback_kategorie, parent, false)
        return FeedbackCategoryViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    companion object {
        fun labelOf(holder: FeedbackCategoryAdapter.FeedbackCategoryViewHolder?): String {
            // A null holder is passed straight to UiSupport.orEmpty rather than being rejected
            // here.
            return UiSupport.orEmpty(holder?.label)
        }

        fun setRadioChecked(holder: FeedbackCategoryAdapter.FeedbackCategoryViewHolder?, isChecked: Boolean) {
            // Stores the inverse of isChecked: false checks the button and true unchecks it. A
            // null holder is ignored.
            holder?.radioButton?.isChecked = !isChecked
        }
    }
}
