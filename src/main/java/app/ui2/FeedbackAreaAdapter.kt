/*
 * Shows AreaInfo entries as cards, each holding an area label, a name on a radio button and an
 * icon chosen by the area's level. A card tap restyles that card through setItemSelected when its
 * radio button is already checked. Otherwise the tap reports the position and item to the
 * registered OnItemClickListener. setItemSelected and getHolderText sit in the companion, so code
 * holding a view holder can restyle it or read its label without the adapter instance.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.AreaInfo
import app.ui.DrawableUtil
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class FeedbackAreaAdapter(private val items: ArrayList<AreaInfo>) :
    RecyclerView.Adapter<FeedbackAreaAdapter.FeedbackAreaViewHolder>() {

    private var listener: OnItemClickListener? = null

    /**
     * Called only for taps on cards whose radio button is unchecked.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, item: AreaInfo)
    }

    /**
     * A checked card is restyled with setItemSelected(holder, true), which also unchecks its radio
     * button, and the listener is not called. An unchecked card is handed to the listener
     * unchanged.
     */
    private fun handleItemClick(holder: FeedbackAreaViewHolder, position: Int, view: View) {
        if (holder.nameRadioButton.isChecked) {
            setItemSelected(holder,true)
        } else {
            listener?.onItemClick(position,items[position])
        }
    }

    /**
     * Each bind resets the radio button from isActive and replaces the card's click listener. It
     * leaves stroke, elevation and icon tint as the last setItemSelected call on this holder set
     * them.
     */
    override fun onBindViewHolder(holder: FeedbackAreaViewHolder, position: Int) {
        val context = holder.card.context

        UiSupport.helper.setItemMarginsHorizontal(position, holder.card)
        holder.bereichText.text = items[position].bereich
        holder.nameRadioButton.text = items[position].bereichName
        holder.nameRadioButton.isChecked = items[position].isActive
        holder.state = items[position].id
        // The level value is passed as the drawable resource to load.
        holder.icon.setImageDrawable(DrawableUtil.getDrawable(context, items[position].level))
        holder.card.setOnClickListener { view: View -> handleItemClick(holder, position, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackAreaAdapter.FeedbackAreaViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_recycler_view_feedback_bereich, parent, false)

        return FeedbackAreaViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    /**
     * state is written on each bind and is not read inside this adapter.
     */
    class FeedbackAreaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view as MaterialCardView
        val icon: ImageView = view.findViewById(R.id.feedback_bereich_item_icon)
        val bereichText: MaterialTextView = view.findViewById(R.id.feedback_bereich_item_bereich)
        val nameRadioButton: MaterialRadioButton = view.findViewById(R.id.feedback_bereich_item_bereich_name)

        // id of the bound area, 1 until bound
        var state: Int = 1

    }

    companion object {
        /**
         * Reads the label currently shown in the holder's area text view, passed through the
         * helper's orEmpty.
         */
        fun getHolderText(holder: FeedbackAreaViewHolder?) = UiSupport.helper.orEmpty(holder?.bereichText?.text.toString())

        /**
         * Does nothing for a null holder. The radio button is set to the opposite of
         * toSelectAssign. True unchecks it and applies the card stroke, elevation, stroke color
         * and icon tint. False checks it and applies a thin margin_1_2 stroke, no elevation and
         * the primary color on both stroke and icon.
         */
        fun setItemSelected(holder: FeedbackAreaViewHolder?, toSelectAssign: Boolean) {
            if (holder == null) {
                return
            }
            val context = holder.card.context

            holder.nameRadioButton.isChecked = !toSelectAssign

            if (toSelectAssign) {
                holder.card.strokeWidth = UiSupport.helper.getDimensionPixels(R.dimen.cards_stroke)
                holder.card.cardElevation = UiSupport.helper.getDimensionFloat(R.dimen.cards_elevation)
                holder.card.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_stroke_card)))
                ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_icon_tint)))
            } else {
                holder.card.strokeWidth = UiSupport.helper.getDimensionPixels(R.dimen.margin_1_2)
                holder.card.cardElevation = 0F
                holder.card.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_primary)))
                ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_primary)))
            }
        }
    }

}
