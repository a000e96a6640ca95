/*
 * Shows a list of Ticket2 records as cards in a RecyclerView. onCreateViewHolder inflates one card
 * layout per holder, ViewHolder looks up its child views once, and onBindViewHolder fills them
 * from the ticket at that position, hiding any row whose values fail UiSupport.hasValue. The
 * archived flag, fixed at construction, picks which completion date is shown, hides the fixed,
 * planned and ETA rows, and is passed to the status button as its hidden flag. Taps and long
 * presses on a card go through handleClick and handleLongClick, which call the listeners
 * registered through the setters only when UiSupport.isOnlineOptionalError(true) returns true.
 */
package app.ui2

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Ticket2
import app.ui.TicketMenuHelper
import app.ui.TicketViewHelper
import app.ui.UiSupport
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

/**
 * Adapter positions index tickets directly, and getItemCount reports its size, so a position
 * always maps to the ticket at the same index.
 */
class TicketAdapter(
    private var tickets: ArrayList<Ticket2>,
    private val archived: Boolean
) : RecyclerView.Adapter<TicketAdapter.ViewHolder>() {
    /**
     * Both listeners stay null until their setters are called; until then taps still pass the
     * online check but reach no one.
     */
    private var clickListener: OnItemClickListener? = null
    private var longClickListener: OnItemLongClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add it twice.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_ticket, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holders are reused for other tickets, so every optional row sets its visibility in both
     * branches; a row hidden for one ticket would otherwise stay hidden for the next.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.card.context

        // Margins depend on where the row sits in the list, so the current itemCount is passed
        // along with the position.
        UiSupport.setVerticalMargins(position, holder.card, itemCount)

        /**
         * Name
         */
        holder.nameView.text = tickets[position].title


        /**
         * Owner
         */
        TicketViewHelper.applyOwnerIcon(
            holder.ownerCard,
            holder.ownerIcon,
            tickets[position].ticketOwner
        )


        /**
         * Adresse
         */
        val hasPostalCode = UiSupport.hasValue(tickets[position].postalcode)

        // The address appears only when postal code, city and street all have values; a ticket
        // with a postal code and city but no street gets no address row.
        if (hasPostalCode
            && UiSupport.hasValue(tickets[position].city)
            && UiSupport.hasValue(tickets[position].street)) {
            holder.addressView.visibility = View.VISIBLE
            holder.addressView.text = context?.getString(R.string.ticket_adapter_adresse, tickets[position].postalcode, tickets[position].city, tickets[position].street)
        } else {
            holder.addressView.visibility = View.GONE
        }


        /**
         * Standortnummer
         */
        if (UiSupport.hasValue(tickets[position].siteIdOwner)
            && tickets[position].siteIdOwner != "00000000") {
            // Reached only when the site id has a value and is not equal to the literal compared
            // above.
            holder.locationView.visibility = View.VISIBLE
            holder.locationView.text = tickets[position].siteIdOwner
        } else {
            holder.locationView.visibility = View.GONE
        }


        /**
         * Typ
         */
        if (UiSupport.hasValue(tickets[position].ticketType)) {
            holder.typeView.visibility = View.VISIBLE
            // With a severity level the type text combines type and level through a format string;
            // with a null level it shows the type alone.
            tickets[position].severityLevel
                ?.let {
                    holder.typeView.text = context?.getString(R.string.ticket_type_prio, tickets[position].ticketType, it)
                } ?: run {
                holder.typeView.text = tickets[position].ticketType
            }
        } else {
            holder.typeView.visibility = View.GONE
        }


        /**
         * Datum erledigt
         */
        if (!archived) {
            // Open tickets show the resolved-until deadline, while archived tickets show the
            // resolvedAt value instead, in the same view.
            if (UiSupport.hasValue(tickets[position].resolvedUntil)) {
                holder.resolvedDateView.visibility = View.VISIBLE
                holder.resolvedDateView.text = context?.getString(R.string.ticket_resolved_until, tickets[position].resolvedUntil)
            } else {
                holder.resolvedDateView.visibility = View.GONE
            }
        } else {
            if (UiSupport.hasValue(tickets[position].resolvedAt)) {
                holder.resolvedDateView.visibility = View.VISIBLE
                holder.resolvedDateView.text = context?.getString(R.string.ticket_resolved_at, tickets[position].resolvedAt)
            } else {
                holder.resolvedDateView.visibility = View.GONE
            }
        }


        /**
         * Datum gefixt
         */
        if (UiSupport.hasValue(tickets[position].fixedDate) && !archived) {
            // This row and the planned and ETA rows below are hidden for archived tickets even
            // when their values are present.
            holder.fixedDateView.visibility = View.VISIBLE
            holder.fixedDateView.text = context?.getString(R.string.ticket_fixed_date, tickets[position].fixedDate)
        } else {
            holder.fixedDateView.visibility = View.GONE
        }


        /**
         * Geplanter Termin
         */
        if (UiSupport.hasValue(tickets[position].onSiteUntil) && !archived) {
            holder.plannedDateView.visibility = View.VISIBLE
            holder.plannedDateView.text = context?.getString(R.string.ticket_details_geplanter_termin, tickets[position].onSiteUntil)
        } else {
            holder.plannedDateView.visibility = View.GONE
        }


        /**
         * Geplante Ankunft (ETA)
         */
        if (UiSupport.hasValue(tickets[position].assignedToEta) && !archived) {
            holder.etaView.visibility = View.VISIBLE
            holder.etaView.text = context?.getString(R.string.ticket_details_geplante_ankunft_eta_holder, tickets[position].assignedToEta)
        } else {
            holder.etaView.visibility = View.GONE
        }


        /**
         * Status
         */
        TicketMenuHelper.bindStatusButton(
            mode = "Ticket",
            hidden = archived,
            status = tickets[position].status,
            btn = holder.statusButton,
            info = tickets[position].info ?: "",
            iconState = holder.infoIcon
        )


        /**
         * Read Only
         */
        holder.readOnlyView.visibility = if (tickets[position].readonly == true) View.VISIBLE else View.GONE


        /**
         * ClickListeners
         */
        holder.card.setOnClickListener {
            // The lambda keeps the position given at bind time, and handleClick looks the ticket
            // up by that index when the tap happens.
            handleClick(position, it)
        }
        holder.card.setOnLongClickListener {
            // Returns handleLongClick's result, which is always true, so the long press is
            // consumed.
            handleLongClick(position, it)
        }

        /**
         * Colors
         */
        holder.card.shapeAppearanceModel = TicketViewHelper.cardShapeWithRoundedMargins(holder.card.shapeAppearanceModel)
        // The card and the priority strip each get a new shape built from their current shape
        // model on every bind.
        holder.priorityCard.shapeAppearanceModel = TicketViewHelper.cardShapeWithRoundedMarginsAlt(holder.priorityCard.shapeAppearanceModel)

        // One color derived from the ticket's severityLevel tints the priority strip and the
        // compound drawables of the resolved and planned date rows, so all three match.
        val priorityColor = ColorStateList.valueOf(
            TicketViewHelper.priorityColor(
                tickets[position].severityLevel,
                context
            )
        )
        holder.priorityCard.setCardBackgroundColor(priorityColor)
        TextViewCompat.setCompoundDrawableTintList(holder.resolvedDateView, priorityColor)
        TextViewCompat.setCompoundDrawableTintList(holder.plannedDateView, priorityColor)
    }

    private fun handleClick(adapterPosition: Int, view: View) {
        // The listener is read into a local before the call; nothing is sent when the online check
        // fails or no listener is set.
        if (UiSupport.isOnlineOptionalError(true)) {
            val listener = clickListener
            listener?.onItemClick(tickets[adapterPosition])
        }
    }

    private fun handleLongClick(adapterPosition: Int, view: View): Boolean {
        if (UiSupport.isOnlineOptionalError(true)) {
            val listener = longClickListener
            listener?.onItemLongClick(tickets[adapterPosition])
        }
        // Returns true in every case, including when the check fails or no listener is set.
        return true
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        longClickListener = listener
    }

    override fun getItemCount(): Int {
        return tickets.size
    }

    /**
     * The inflated root must itself be a MaterialCardView, because it is cast directly;
     * findViewById runs once per holder instead of once per bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view as MaterialCardView
        val nameView: MaterialTextView = view.findViewById(R.id.item_tickets_name)
        val fixedDateView: MaterialTextView = view.findViewById(R.id.item_tickets_fixed_datum)
        val resolvedDateView: MaterialTextView = view.findViewById(R.id.item_tickets_datum)
        val plannedDateView: MaterialTextView = view.findViewById(R.id.item_tickets_datum_2)
        val etaView: MaterialTextView = view.findViewById(R.id.item_tickets_datum_3)
        val addressView: MaterialTextView = view.findViewById(R.id.item_tickets_adresse)
        val locationView: MaterialTextView = view.findViewById(R.id.item_tickets_standortnummer)
        val readOnlyView: MaterialTextView = view.findViewById(R.id.item_tickets_read_only)
        val statusButton: MaterialButton = view.findViewById(R.id.item_tickets_status)
        val infoIcon: ImageView = view.findViewById(R.id.item_tickets_info)
        val ownerCard: MaterialCardView = view.findViewById(R.id.item_tickets_owner_karte)
        val ownerIcon: ImageView = view.findViewById(R.id.item_tickets_owner_icon)
        val typeView: MaterialTextView = view.findViewById(R.id.item_tickets_typ)
        val priorityCard: MaterialCardView = view.findViewById(R.id.item_tickets_prioritaet)

    }

    /**
     * Callbacks get the Ticket2 object rather than its position, so receivers need not index the
     * list themselves.
     */
    interface OnItemClickListener {
        fun onItemClick(ticket: Ticket2)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(ticket: Ticket2)
    }
}
