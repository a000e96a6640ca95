/*
 * Shows Antenna entries as cards with the owner as title and the installation date as subtitle,
 * with margins and card shape set by UiSupport on each bind. A tap puts the whole list and the
 * tapped position into static fields of AntennenActivity and then starts it, so the screen opens
 * on that antenna.
 */
package app.ui2

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.Antenna
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AntennenActivity

class AntennaAdapter(
    private var items: ArrayList<Antenna>
) : RecyclerView.Adapter<AntennaAdapter.AntennaViewHolder>() {

    class AntennaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view as MaterialCardView
        val title: MaterialTextView = view.findViewById(R.id.item_netzelement_text_1)
        val subtitle: MaterialTextView = view.findViewById(R.id.item_netzelement_text_2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AntennaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recycler_view_netzelemente,
            parent,
            false
        )

        return AntennaViewHolder(view)
    }

    override fun onBindViewHolder(holder: AntennaViewHolder, position: Int) {
        val context = holder.card.context

        // The margins are worked out from this position together with itemCount.
        UiSupport.setHorizontalMargins(position, holder.card, itemCount)
        holder.title.text = items[position].owner
        // A null installation date is set as an empty string, so a recycled card does not keep the
        // previous entry's date.
        holder.subtitle.text = items[position].installationDate ?: ""

        // materialCard
        holder.card.setOnClickListener {
            // Both static fields are set before the activity starts, because the started screen
            // receives nothing through the Intent.
            AntennenActivity.antennas = items
            AntennenActivity.selectedIndex = position
            context?.startActivity(Intent(context, AntennenActivity::class.java))
        }

        // The shape is rebuilt from the card's current shapeAppearanceModel on every bind.
        holder.card.shapeAppearanceModel = UiSupport.buildShapeAppearanceModel(holder.card.shapeAppearanceModel)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
