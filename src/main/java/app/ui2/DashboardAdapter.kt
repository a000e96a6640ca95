/*
 * Shows dashboard entries as cards, each with an icon, a title and a subtitle, and passes a tap on
 * a card to the one listener set through setOnItemClickListener. Binding reads the entry at the
 * given position from the list passed to the constructor, and the adapter never changes that list.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.DashboardItem
import app.ui.DrawableUtil
import app.ui.UiSupport

class DashboardAdapter(private var items: ArrayList<DashboardItem>) :
    RecyclerView.Adapter<DashboardAdapter.DashboardHolder>() {

    interface ItemClickListener {
        fun onItemClick(item: DashboardItem)
    }

    /**
     * Null until setOnItemClickListener is called. Taps are ignored while it is null, and passing
     * null there turns clicks off again.
     */
    private var listener: ItemClickListener? = null

    class DashboardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card: MaterialCardView
        val icon: ImageView
        val titleText: MaterialTextView
        val subtitleText: MaterialTextView

        init {
            // The root of the inflated layout must be a MaterialCardView, otherwise this cast
            // throws.
            card = itemView as MaterialCardView
            icon = itemView.findViewById(R.id.dashboard_item_icon)
            titleText = itemView.findViewById(R.id.dashboard_item_titel)
            subtitleText = itemView.findViewById(R.id.dashboard_item_sub_titel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_dashboard, parent, false)
        return DashboardHolder(view)
    }

    override fun onBindViewHolder(holder: DashboardHolder, position: Int) {
        val context = holder.card.context
        UiSupport.helper.setItemMarginsHorizontal(position, holder.card)

        holder.titleText.setText(items[position].title)
        holder.subtitleText.setText(items[position].subtitle)
        holder.icon.setImageDrawable(
            DrawableUtil.loadDrawable(context, items[position].iconRes)
        )

        // The lambda keeps the position from this bind, so the listener receives the entry that
        // was at that index when the card was bound.
        holder.card.setOnClickListener { view ->
            if (listener != null) listener!!.onItemClick(items[position])
        }
    }

    override fun getItemCount(): Int = items.size

    fun setOnItemClickListener(clickListener: ItemClickListener?) {
        this.listener = clickListener
    }
}
