/*
 * Shows a list of sort options as tappable cards and marks the one currently stored as the filter
 * for type. Each bind reads the saved choice from AppPrefs, giving the matching row a checked icon
 * tinted in the primary color and every other row an unchecked icon in the normal icon tint. A tap
 * only reports the tapped string to the registered WartungSortClickListener. The adapter neither
 * stores the choice nor redraws its rows itself.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppPrefs
import app.ui.DrawableUtil
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class WartungSortAdapter(private var list: ArrayList<String>, private val type: String) :
    RecyclerView.Adapter<WartungSortAdapter.WartungSortViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and taps before that do nothing.
     */
    private var listener: WartungSortClickListener? = null

    interface WartungSortClickListener {

        fun onItemClick(item: String)
    }

    class WartungSortViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val card: MaterialCardView = view as MaterialCardView
        val textView: MaterialTextView = view.findViewById(R.id.item_recycler_view_sortieren_text)
    }

    fun setOnItemClickListener(onItemClickListener: WartungSortClickListener) {
        listener = onItemClickListener
    }

    private fun onItemClick(position: Int, view: View) {

        listener?.onItemClick(list[position])
    }

    override fun onBindViewHolder(holder: WartungSortViewHolder, position: Int) {

        // Read on every bind, so a row shows the saved choice only once it is bound again. A row
        // is checked only when its text equals the saved value exactly; with no saved value
        // (null), every row is unchecked.
        val selectedSort: String? = AppPrefs.getFilter(type)

        holder.textView.setCompoundDrawablesWithIntrinsicBounds(
            DrawableUtil.getDrawable(
                holder.textView.context,
                when (selectedSort == list[position]) {
                    true -> R.drawable.resource_checked_true
                    false -> R.drawable.resource_checked_false
                }
            ),
            null,
            null,
            null
        )


        // The tint uses the same comparison, so the checked icon and the primary color always
        // appear together.
        TextViewCompat.setCompoundDrawableTintList(
            holder.textView, ColorStateList.valueOf(
                ContextCompat.getColor(
                    holder.textView.context,
                    when (selectedSort == list[position]) {
                        true -> R.color.color_primary
                        else -> R.color.color_icon_tint
                    }
                )
            )
        )


        holder.textView.text = list[position]
        // The listener keeps the position from this bind and reports that entry's text.
        holder.card.setOnClickListener { view ->
            onItemClick(position, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WartungSortViewHolder {

        val inflater: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_ticket_wartungen_sortieren, parent, false)
        return WartungSortViewHolder(inflater)
    }

    override fun getItemCount(): Int {

        return list.size
    }
}
