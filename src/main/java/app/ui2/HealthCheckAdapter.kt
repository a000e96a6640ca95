/*
 * Shows a list of health check results, one row per item with its name and status text.
 * onCreateViewHolder inflates the row layout, and the view holder looks up its text, card and
 * image views once. onBindViewHolder then fills them from the item at the bound position, choosing
 * icon and card color from the status.
 */
package app.ui2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

import app.model.HealthCheckItem

class HealthCheckAdapter(private val items: ArrayList<HealthCheckItem>) : RecyclerView.Adapter<HealthCheckAdapter.HealthCheckViewHolder>() {

    class HealthCheckViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast requires the inflated row layout's root to be a RelativeLayout; any other root
         * type makes creating the holder throw a ClassCastException.
         */
        val root: RelativeLayout = view as RelativeLayout

        val serviceText: MaterialTextView = root.findViewById(R.id.item_health_check_service)

        val statusText: MaterialTextView = root.findViewById(R.id.item_health_check_status)

        val card: MaterialCardView = root.findViewById(R.id.item_health_check_image_karte)

        val image: ImageView = root.findViewById(R.id.item_health_check_image)

    }

    override fun onBindViewHolder(holder: HealthCheckViewHolder, position: Int) {

        val context: Context = holder.root.getContext()

        val serviceString: String = items[position].name
        val statusString: String = items[position].status

        holder.serviceText.setText(serviceString)
        holder.statusText.setText(statusString)

        // The comparison is exact and case-sensitive, so "Working" or an empty status gets the
        // close icon and major color. Both branches set the icon and the card color, so a recycled
        // row never keeps the previous item's look.
        if (statusString == "working") {

            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_check))

            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_primary))

        } else {

            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_close))

            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_major))
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthCheckViewHolder {

        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_health_check, parent, false)
        return HealthCheckViewHolder(view)

    }

    override fun getItemCount(): Int {

        return items.size
    }

}
