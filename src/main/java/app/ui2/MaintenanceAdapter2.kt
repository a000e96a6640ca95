/*
 * Shows maintenance summaries as cards with a title, owner icon, address, site id, a date, a
 * status button, flags and up to five category icons. The isCarriedOutAt flag, fixed at
 * construction, switches the card between two views. The done view shows carriedOutAt and hides
 * the fixed date, while the open view shows carriedOutUntil and the fixed date. Taps and long
 * presses go through an online check and are then forwarded with the tapped summary to any
 * listeners registered by the setters. Each optional line is set to VISIBLE or GONE on every bind,
 * so a recycled holder does not keep a previous item's state.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

import java.util.ArrayList

import app.model.MaintenanceSummary
import app.ui.TicketMenuHelper
import app.ui.TicketViewHelper
import app.ui.UiSupport

class MaintenanceAdapter2(
    private var items: ArrayList<MaintenanceSummary>,
    private val isCarriedOutAt: Boolean
) : RecyclerView.Adapter<MaintenanceAdapter2.MaintenanceViewHolder>() {

    /**
     * Both listeners stay null until set, and a null listener makes the tap a no-op after the
     * online check.
     */
    private var clickListener: OnItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaintenanceViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_wartung_child, parent, false)
        return MaintenanceViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MaintenanceViewHolder, position: Int) {
        val context = holder.card.context

        UiSupport.helper.setVerticalMargins(position, holder.card, itemCount)

        holder.name.setText(items[position].title)
        TicketViewHelper.applyOwnerIcon(holder.ownerCard, holder.ownerIcon, items[position].maintenanceOwner)

        // The address shows only when postal code, city and street all have values. A postal code
        // with no city, for example, hides the whole line.
        when (true) {
            UiSupport.helper.hasValue(items[position].postalCode)
                -> if (!UiSupport.helper.hasValue(items[position].city)
                    || !UiSupport.helper.hasValue(items[position].street)
                ) { holder.address.visibility = View.GONE } else {
                    holder.address.visibility = View.VISIBLE
                    holder.address.text = context?.getString(R.string.ticket_adapter_adresse, items[position].postalCode, items[position].city, items[position].street)
                }
            else
                -> holder.address.visibility = View.GONE
        }

        // The site id shows only when it has a value and differs from the literal compared here.
        when (true) {
            (UiSupport.helper.hasValue(items[position].siteIdOwner)
            && items[position].siteIdOwner != "00000000")
                -> {
                    holder.locationNumber.visibility = View.VISIBLE
                    holder.locationNumber.text = items[position].siteIdOwner
                }
            else
                -> holder.locationNumber.visibility = View.GONE
        }

        // In the done view the date line shows carriedOutAt, and otherwise it shows
        // carriedOutUntil, each with its own label string. The line is hidden when the chosen
        // field has no value.
        when (isCarriedOutAt) {
            false
                -> when (UiSupport.helper.hasValue(items[position].carriedOutUntil)) {
                true
                    -> {
                        holder.date.visibility = View.VISIBLE
                        holder.date.text = context?.getString(
                            R.string.wartung_carried_out_until,
                            items[position].carriedOutUntil
                        )
                    }
                else
                    -> holder.date.visibility = View.GONE
            }
            else
                -> when (UiSupport.helper.hasValue(items[position].carriedOutAt)) {
                true
                    -> {
                        holder.date.visibility = View.VISIBLE
                        holder.date.text = context?.getString(
                            R.string.wartung_carried_out_at,
                            items[position].carriedOutAt
                        )
                    }
                else
                    -> holder.date.visibility = View.GONE
            }
        }

        // The fixed date is never shown in the done view, even when it is set.
        when (UiSupport.helper.hasValue(items[position].fixedDate) && !isCarriedOutAt) {
            true
                -> {
                    holder.fixedDate.visibility = View.VISIBLE
                    holder.fixedDate.text = context?.getString(
                        R.string.ticket_fixed_date,
                        items[position].fixedDate
                    )
                }
            else
                -> holder.fixedDate.visibility = View.GONE
        }

        // The status button is bound with the Wartung type and the same done flag that picks the
        // date fields.
        TicketMenuHelper.bindStatusButton("Wartung", isCarriedOutAt, items[position].status, holder.status, "", null)

        // The click handlers capture the position passed to this bind rather than reading the
        // holder's current position.
        holder.card.setOnClickListener { view -> onItemClick(position, view) }
        holder.card.setOnLongClickListener { view -> onItemLongClick(position, view) }

        // Any readOnly value other than true hides the read-only label.
        when (items[position].readOnly) {
            true
                -> holder.readOnly.visibility = View.VISIBLE
            else
                -> holder.readOnly.visibility = View.GONE
        }

        // The QM label shows only when qualityCheck passes the helper's isOne test.
        when (UiSupport.helper.isOne(items[position].qualityCheck)) {
            true -> holder.qmMode.visibility = View.VISIBLE
            else -> holder.qmMode.visibility = View.GONE
        }

        // Both shapes are rebuilt from the current model on each bind. The priority card always
        // gets the grey background, whatever the item.
        holder.card.shapeAppearanceModel = TicketViewHelper.cardShapeWithMargins(holder.card.shapeAppearanceModel)
        holder.priorityCard.shapeAppearanceModel = TicketViewHelper.cardShapeWithMarginsAlt(holder.priorityCard.shapeAppearanceModel)
        val iconColorTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_icon_tint))
        val priorityIconColorTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_google_grey))
        holder.priorityCard.setCardBackgroundColor(priorityIconColorTint)
        TextViewCompat.setCompoundDrawableTintList(holder.date, iconColorTint)

        // Each category icon maps to a fixed code from 1 to 5. For example, icons = [2, 5] shows
        // the lightning protection and system technology icons and hides the other three.
        holder.antennaGroundingIcon.visibility = visibilityForCode(position, 1)
        holder.lightningProtectionIcon.visibility = visibilityForCode(position, 2)
        holder.climateIcon.visibility = visibilityForCode(position, 3)
        holder.meterIcon.visibility = visibilityForCode(position, 4)
        holder.systemTechIcon.visibility = visibilityForCode(position, 5)

        // An empty icons list hides the priority card.
        when (items[position].icons?.isNullOrEmpty()) {
            true -> holder.priorityCard.visibility = View.GONE
            else -> holder.priorityCard.visibility = View.VISIBLE
        }

        // While the priority card is visible, the content gets margin_34 at its end to leave room
        // for it. Once the card is hidden, the margin drops to 0.
        val params = holder.linearLayout.layoutParams as FrameLayout.LayoutParams?
        params?.marginEnd = when (holder.priorityCard.visibility) {
            View.VISIBLE -> UiSupport.helper.getDimensionPixels(R.dimen.margin_34)
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns VISIBLE only if icons contains code. A null icons list gives null, which is not
     * true, so every icon is GONE.
     */
    private fun visibilityForCode(position: Int, code: Int): Int {
        return if (items[position].icons?.any { number -> number == code } == true)
            View.VISIBLE else View.GONE
    }

    /**
     * Passing null removes the listener.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.clickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        this.longClickListener = listener
    }

    /**
     * The item is forwarded only when isOnlineOptionalError(true) returns true. Otherwise nothing
     * reaches the listener.
     */
    private fun onItemClick(position: Int, v: View) {
        if (UiSupport.helper.isOnlineOptionalError(true)) {
            clickListener?.onItemClick(items[position])
        }
    }

    /**
     * Always returns true, so the long press counts as handled even when the online check fails or
     * no listener is set.
     */
    private fun onItemLongClick(position: Int, v: View): Boolean {
        if (UiSupport.helper.isOnlineOptionalError(true)) {
            longClickListener?.onItemLongClick(items[position])
        }
        return true
    }

    class MaintenanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout root must be a MaterialCardView, and item_wartung_linear must sit in a
         * FrameLayout for the margin cast in the bind.
         */
        val card: MaterialCardView = itemView as MaterialCardView
        val linearLayout: LinearLayout = itemView.findViewById(R.id.item_wartung_linear)
        val name: MaterialTextView = itemView.findViewById(R.id.item_wartung_name)
        val fixedDate: MaterialTextView =
            itemView.findViewById(R.id.item_wartung_fixed_datum)
        val date: MaterialTextView = itemView.findViewById(R.id.item_wartung_datum)
        val address: MaterialTextView = itemView.findViewById(R.id.item_wartung_adresse)
        val locationNumber: MaterialTextView = itemView.findViewById(R.id.item_wartung_standortnummer)
        val readOnly: MaterialTextView = itemView.findViewById(R.id.item_wartung_read_only)
        val qmMode: MaterialTextView = itemView.findViewById(R.id.item_wartung_qm_modus)
        val status: MaterialButton = itemView.findViewById(R.id.item_wartung_status)
        val ownerCard: MaterialCardView = itemView.findViewById(R.id.item_wartung_owner_karte)
        val ownerIcon: ImageView = itemView.findViewById(R.id.item_wartung_owner_icon)
        val priorityCard: MaterialCardView = itemView.findViewById(R.id.item_wartung_prioritaet)
        val antennaGroundingIcon: ImageView = itemView.findViewById(R.id.item_wartung_icon_antennenerdung)
        val lightningProtectionIcon: ImageView = itemView.findViewById(R.id.item_wartung_icon_blitzschutz)
        val climateIcon: ImageView = itemView.findViewById(R.id.item_wartung_icon_klimatechnik)
        val meterIcon: ImageView = itemView.findViewById(R.id.item_wartung_icon_stromzaehler)
        val systemTechIcon: ImageView = itemView.findViewById(R.id.item_wartung_icon_systemtechnik)
    }

    interface OnItemClickListener {
        fun onItemClick(summary: MaintenanceSummary)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(summary: MaintenanceSummary)
    }
}
