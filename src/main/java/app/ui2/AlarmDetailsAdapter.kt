/*
 * Shows a fixed list of title/detail rows as cards in a RecyclerView. Backgrounds alternate
 * between two colours by position, and tapping a card opens a confirm dialog with that row's title
 * and detail. The adapter only reads the list it is given, so row order and count follow that
 * list.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.DetailRow
import app.ui.ConfirmDialogHelper
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import java.util.ArrayList

class AlarmDetailsAdapter(private val alarmDetails: ArrayList<DetailRow>) :
    RecyclerView.Adapter<AlarmDetailsAdapter.AlarmDetailViewHolder>() {

    override fun onBindViewHolder(holder: AlarmDetailViewHolder, position: Int) {
        val context = holder.cardView.context
        val title = alarmDetails[position].title
        val detail = alarmDetails[position].detail

        holder.titleView.text = title
        holder.detailView.text = detail
        // A TextView runs marquee scrolling only while it is selected, so this lets a long detail
        // scroll if the layout sets marquee ellipsizing.
        holder.detailView.isSelected = true

        // Odd positions get color_row_2 and even ones color_row_1, so positions 0, 1 and 2 give
        // row_1, row_2, row_1. Both branches set a colour, so a recycled card never keeps its
        // previous one.
        if (position % 2 != 0) {
            holder.cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    holder.cardView.context,
                    R.color.color_row_2
                )
            )
        } else {
            holder.cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    holder.cardView.context,
                    R.color.color_row_1
                )
            )
        }

        // The lambda captures title and detail from this bind, so the dialog shows the row the
        // card was last bound to.
        holder.cardView.setOnClickListener {
            ConfirmDialogHelper.showConfirm(
                UiSupport.helper.getActivityFromContext(context), title, detail
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmDetailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_alarm_details, parent, false)

        return AlarmDetailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return alarmDetails.size
    }

    class AlarmDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast requires the root of the inflated layout to be a MaterialCardView, otherwise it
         * throws ClassCastException.
         */
        val cardView: MaterialCardView = view as MaterialCardView
        val titleView: MaterialTextView = view.findViewById(R.id.item_alarm_details_1)
        val detailView: MaterialTextView = view.findViewById(R.id.item_alarm_details_2)
    }

}
