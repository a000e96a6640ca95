/*
 * Binds a list of Ticket objects into cards for a RecyclerView, one card per ticket, inflated from
 * item_recycler_view_karten_listenansicht. Each bind derives a "Ticket" or "Wartung" label from
 * the ticket kind and uses it for date texts, the status button and the assign button text, while
 * the raw kind chooses address tint, card shapes and the maintenance row. Optional rows are
 * explicitly shown or set GONE on each bind, so a recycled card does not keep texts from an
 * earlier ticket. Card clicks and assign-request clicks are passed to listeners registered through
 * the two setters; without them, clicks do nothing.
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
import app.remote.Ticket
import app.ui.DrawableUtil
import app.ui.TicketDetailBinder2
import app.ui.TicketMenuHelper
import app.ui.TicketViewHelper
import app.ui.UiSupport
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

/**
 * The ticket list is kept by reference and read by position on each bind and each click.
 * assignable gates both the contact scheduler binding and the assign-request button.
 */
class TicketCardAdapter(
    private val tickets: ArrayList<Ticket>,
    private val assignable: Boolean
) : RecyclerView.Adapter<TicketCardAdapter.TicketCardViewHolder>() {

    interface OnCardClickListener {
        fun onCardClick(ticket: Ticket)
    }
    interface OnAssignClickListener {
        fun onAssignClick(ticket: Ticket)
    }

    /**
     * Both listeners are read when a click happens, not when a card is bound, so a listener set
     * after binding still receives clicks from cards already on screen.
     */
    private var cardClickListener: OnCardClickListener? = null
    private var assignClickListener: OnAssignClickListener? = null

    class TicketCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view.findViewById(R.id.karte_adapter_karte)
        val contentLayout: LinearLayout = view.findViewById(R.id.karte_adapter_linear)
        val itemName: MaterialTextView = view.findViewById(R.id.karte_adapter_item_name)
        val fixedDate: MaterialTextView = view.findViewById(R.id.karte_adapter_fixed_datum)
        val datum: MaterialTextView = view.findViewById(R.id.karte_adapter_datum)
        val datum2: MaterialTextView = view.findViewById(R.id.karte_adapter_datum_2)
        val datum3: MaterialTextView = view.findViewById(R.id.karte_adapter_datum_3)
        val address: MaterialTextView = view.findViewById(R.id.karte_adapter_adresse)
        val standortnummer: MaterialTextView = view.findViewById(R.id.karte_adapter_standortnummer)
        val readOnly: MaterialTextView = view.findViewById(R.id.karte_adapter_read_only)
        val qmModus: MaterialTextView = view.findViewById(R.id.karte_adapter_qm_modus)
        val statusButton: MaterialButton = view.findViewById(R.id.karte_adapter_status)
        val ownerCard: MaterialCardView = view.findViewById(R.id.karte_adapter_owner_karte)
        val ownerIcon: ImageView = view.findViewById(R.id.karte_adapter_owner_icon)
        val prioritaetCard: MaterialCardView = view.findViewById(R.id.karte_adapter_prioritaet)
        val typ: MaterialTextView = view.findViewById(R.id.karte_adapter_typ)
        val typWartungHolder: LinearLayout = view.findViewById(R.id.karte_adapter_typ_wartung_holder)
        val iconAntennenerdung: ImageView = view.findViewById(R.id.karte_adapter_wartung_icon_antennenerdung)
        val iconBlitzschutz: ImageView = view.findViewById(R.id.karte_adapter_wartung_icon_blitzschutz)
        val iconKlimatechnik: ImageView = view.findViewById(R.id.karte_adapter_wartung_icon_klimatechnik)
        val iconStromzaehler: ImageView = view.findViewById(R.id.karte_adapter_wartung_icon_stromzaehler)
        val iconSystemtechnik: ImageView = view.findViewById(R.id.karte_adapter_wartung_icon_systemtechnik)
        val schedulerHolder: LinearLayout = view.findViewById(R.id.karte_adapter_scheduler_holder)
        val schedulerRecyclerView: RecyclerView = view.findViewById(R.id.karte_adapter_scheduler_recycler_view)
        val anfrageZuweisungHolder: LinearLayout = view.findViewById(R.id.karte_adapter_anfrage_zuweisung_holder)
        val anfrageZuweisungButton: MaterialButton = view.findViewById(R.id.karte_adapter_anfrage_zuweisung_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_karten_listenansicht, parent, false)
        return TicketCardViewHolder(view)
    }

    override fun getItemCount(): Int = tickets.size

    /**
     * Every ticket field is read through tickets[position], so the whole bind reflects the list
     * contents at this moment.
     */
    override fun onBindViewHolder(holder: TicketCardViewHolder, position: Int) {
        val context = holder.card.context
        val uiSupport = UiSupport.helper
        // Passes the position together with itemCount so the helper can size and space the card by
        // its place in the list.
        uiSupport.setLinearMarginsWithWidth(position, holder.card, itemCount)
        holder.itemName.text = tickets[position].name
        TicketViewHelper.applyOwnerIcon(holder.ownerCard, holder.ownerIcon, tickets[position].owner)
        // Adresse
        if (uiSupport.hasValue(tickets[position].street) && uiSupport.hasValue(tickets[position].zipCode) && uiSupport.hasValue(tickets[position].city)) {
            holder.address.text = context?.getString(R.string.ticket_adapter_adresse, tickets[position].zipCode, tickets[position].city, tickets[position].street)
            holder.address.visibility = View.VISIBLE
        } else { holder.address.visibility = View.GONE }
        // Standortnummer
        if (uiSupport.hasValue(tickets[position].siteNumber) && tickets[position].siteNumber != "00000000") {
            holder.standortnummer.text = tickets[position].siteNumber
            holder.standortnummer.visibility = View.VISIBLE
        } else {
            holder.standortnummer.visibility = View.GONE
        }
        // Typ + Prio
        if (uiSupport.hasValue(tickets[position].typeName)) {
            holder.typ.visibility = View.VISIBLE
            val prio = tickets[position].priority
            if (prio != null) {
                holder.typ.text = context?.getString(R.string.ticket_type_prio, tickets[position].typeName, prio)
            } else {
                holder.typ.text = tickets[position].typeName
            }
        } else { holder.typ.visibility = View.GONE }
        // TICKET / WARTUNG
        val typ = when (tickets[position].kind) { "TICKET", "TICKET_NEAR" -> "Ticket" else -> "Wartung" }
        holder.datum.text = when (typ) { "Ticket" -> context?.getString(R.string.ticket_resolved_until, tickets[position].dueDate) else -> context?.getString(R.string.wartung_carried_out_until, tickets[position].dueDate) }
        // The due-date row is hidden when there is no due date. Otherwise it is visible with the
        // text chosen by the Ticket/Wartung label.
        if (uiSupport.hasValue(tickets[position].dueDate)) {
            holder.datum.visibility = View.VISIBLE
            // Datum
            holder.datum.text = when (typ) { "Ticket" -> context?.getString(R.string.ticket_resolved_until, tickets[position].dueDate) else -> context?.getString(R.string.wartung_carried_out_until, tickets[position].dueDate) }
        } else { holder.datum.visibility = View.GONE }
        // Datum 2 + 3
        if (uiSupport.hasValue(tickets[position].plannedDate)) {
            holder.datum2.text = context?.getString(R.string.ticket_details_geplanter_termin, tickets[position].plannedDate)
            holder.datum2.visibility = View.VISIBLE
        } else { holder.datum2.visibility = View.GONE }
        if (uiSupport.hasValue(tickets[position].plannedArrival)) {
            holder.datum3.text = context?.getString(R.string.ticket_details_geplante_ankunft_eta_holder, tickets[position].plannedArrival)
            holder.datum3.visibility = View.VISIBLE
        } else { holder.datum3.visibility = View.GONE }
        // Status button
        TicketMenuHelper.bindStatusButton(typ, false, tickets[position].status, holder.statusButton, "", null)
        // Read-only + QM
        holder.readOnly.visibility = if (tickets[position].readOnly == true && (tickets[position].status != 0)) View.VISIBLE else View.GONE
        holder.qmModus.visibility = if (uiSupport.isOne(tickets[position].qmMode)) View.VISIBLE else View.GONE
        		// Differences between Ticket and Wartung    		
		// A reused row first loses the near marker that an earlier TICKET_NEAR put on the address.
		holder.address.setCompoundDrawablesRelative(null, null, null, null)
		// This matches the raw kind, not the derived label. "WARTUNG" gets the major tint and the
		// plain margin shapes. Both ticket kinds get the primary tint and rounded shapes and hide
		// the maintenance row. Any other kind changes none of these views here.
		when (tickets[position].kind) {
			"WARTUNG" -> {
				TextViewCompat.setCompoundDrawableTintList(holder.address, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_major)))
				holder.card.shapeAppearanceModel = TicketViewHelper.cardShapeWithMargins(holder.card.shapeAppearanceModel)
				holder.prioritaetCard.shapeAppearanceModel = TicketViewHelper.cardShapeWithMarginsAlt(holder.prioritaetCard.shapeAppearanceModel)
				holder.typWartungHolder.visibility = View.VISIBLE	
			}
			"TICKET", "TICKET_NEAR" -> {
				TextViewCompat.setCompoundDrawableTintList(holder.address, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_primary)))
				holder.card.shapeAppearanceModel = TicketViewHelper.cardShapeWithRoundedMargins(holder.card.shapeAppearanceModel)
				holder.prioritaetCard.shapeAppearanceModel = TicketViewHelper.cardShapeWithRoundedMarginsAlt(holder.prioritaetCard.shapeAppearanceModel)
				holder.typWartungHolder.visibility = View.GONE
                if (tickets[position].kind == "TICKET_NEAR") {
                    DrawableUtil.applyDrawable(holder.address, R.drawable.resource_map_marker_1_near, 1)
                }
			}		
		}
        		// Wartung icons
		fun iconVisibility(position: Int, iconId: Int): Int {
			var visibility = View.GONE
			tickets[position].maintenanceIds?.let { ids ->
				for (icon in ids) {
					if (icon.toInt() == iconId) visibility = View.VISIBLE
				}
			}
			return visibility
		}
		// Ids 1 to 5 each select one maintenance icon. For example, ids [2, 5] show the lightning
		// protection and system technology icons and hide the other three.
		holder.iconAntennenerdung.visibility = iconVisibility(position, 1)
		holder.iconBlitzschutz.visibility = iconVisibility(position, 2)
		holder.iconKlimatechnik.visibility = iconVisibility(position, 3)
		holder.iconStromzaehler.visibility = iconVisibility(position, 4)
		holder.iconSystemtechnik.visibility = iconVisibility(position, 5)
        // Priority card
        holder.prioritaetCard.visibility = if (tickets[position].maintenanceIds?.isNotEmpty() != false) View.VISIBLE else View.GONE
        (holder.contentLayout.layoutParams as FrameLayout.LayoutParams?)?.marginEnd = if (holder.prioritaetCard.visibility == View.VISIBLE) uiSupport.getDimensionPixels(R.dimen.margin_34) else 0
        // One priority color fills the priority card and tints the due-date and planned-date
        // drawables. The planned-arrival row keeps its own tint.
        val priorityColors = ColorStateList.valueOf(TicketViewHelper.priorityColor(tickets[position].priority, context))
        holder.prioritaetCard.setCardBackgroundColor(priorityColors)
        TextViewCompat.setCompoundDrawableTintList(holder.datum, priorityColors)
        TextViewCompat.setCompoundDrawableTintList(holder.datum2, priorityColors)
        // Scheduler and ticket assigning logic
        val isTicketNear = tickets[position].kind == "TICKET_NEAR"
        // Contacts are bound only for assignable adapters and TICKET_NEAR tickets with a non-null
        // contact list. When the binder reports the list as handled, the scheduler holder is
        // hidden. If this condition fails, the scheduler holder's visibility is left unchanged
        // here.
        if (assignable && tickets[position].contacts != null && isTicketNear) {
            val builder = TicketDetailBinder2(context)
            val handled = builder.bindContactListInternal(
                tickets[position].contacts,
                holder.schedulerHolder,
                holder.schedulerRecyclerView,
                false,
                true
            )
            if (handled) { holder.schedulerHolder.visibility = View.GONE }
        }
        // Button visibility logic
        holder.anfrageZuweisungHolder.visibility = if (assignable && isTicketNear && tickets[position].status == 0) View.VISIBLE else View.GONE
        if (typ == "Ticket") { holder.anfrageZuweisungButton.text = context.getString(R.string.ticket_details_anfrage_ticket) }
        else { holder.anfrageZuweisungButton.text = context.getString(R.string.ticket_details_anfrage_wartung) }
        // The lambda captures this bind's position and looks up the ticket only when the button is
        // clicked.
        holder.anfrageZuweisungButton.setOnClickListener { assignClickListener?.onAssignClick(tickets[position]) }
        // Fixed date
        if (uiSupport.hasValue(tickets[position].fixedDate)) { holder.fixedDate.text = context.getString(R.string.ticket_fixed_date, tickets[position].fixedDate); holder.fixedDate.visibility = View.VISIBLE } else { holder.fixedDate.visibility = View.GONE }
        // Forwards the ticket at the bound position to the card listener. If no listener is
        // registered, the click is ignored.
        holder.card.setOnClickListener { cardClickListener?.onCardClick(tickets[position]) }
    }

    /**
     * Only one card listener is kept, so each call replaces the previous one.
     */
    fun setOnCardClickListener(listener: OnCardClickListener) {
        this.cardClickListener = listener
    }
    /**
     * Only one assign listener is kept, so each call replaces the previous one.
     */
    fun setOnAssignClickListener(listener: OnAssignClickListener) {
        this.assignClickListener = listener
    }
}
