/*
 * Shows a list of network elements as cards, each with owner and number text, and opens
 * NetzelementeActivity when a card is tapped. Binding reads the element at the adapter position
 * from the list passed in. A tap hands that whole list and the tapped index to static fields on
 * NetzelementeActivity before starting it.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.NetworkElement
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.NetzelementeActivity

class NetzelementAdapter(private val netzelemente: ArrayList<NetworkElement>) : RecyclerView.Adapter<NetzelementAdapter.NetzelementViewHolder>() {

    class NetzelementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout's root must be a MaterialCardView, otherwise this cast throws when the
         * holder is created.
         */
        val card: MaterialCardView = view as MaterialCardView
        val primaryText: MaterialTextView = view.findViewById(R.id.item_netzelement_text_1)
        val secondaryText: MaterialTextView = view.findViewById(R.id.item_netzelement_text_2)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NetzelementViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_netzelemente, parent, false)
        return NetzelementViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: NetzelementViewHolder,
        position: Int
    ) {
        val context = holder.card.context
        UiSupport.helper.setHorizontalMargins(position, holder.card, this.itemCount)
        holder.primaryText.text = netzelemente[position].owner
        holder.secondaryText.text = netzelemente[position].number
        // The listener captures the position from this bind call, so the index passed on is the
        // one the row had when it was last bound.
        holder.card.setOnClickListener {
            onItemClicked(position, context, it)
        }
        holder.card.shapeAppearanceModel = UiSupport.helper.applyShapeDefaults(holder.card.shapeAppearanceModel)
    }

    override fun getItemCount(): Int {
        return netzelemente.size
    }

    private fun onItemClicked(index: Int, context: Context?, view: View) {
        // Both static fields are written before the intent is started, and they are written even
        // when context is null and no activity is started.
        NetzelementeActivity.netzelements = this.netzelemente
        NetzelementeActivity.selectedIndex = index
        if (context != null) {
            val intent = Intent(context, NetzelementeActivity::class.java)
            context.startActivity(intent)
        }
    }

}
