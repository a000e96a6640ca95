/*
 * Binds TicketSummary entries to ticket cards and handles two kinds of row. Rows with a ticketId
 * show the title and a priority card and report clicks straight to the OnTicketClickListener. Rows
 * without one are linked tickets: they show the ticket number instead. A click on a linked ticket
 * first asks TicketService for the id by number, with a LoadingDialog shown meanwhile.
 * LinkTicketCallback then stores the returned id in the TicketSummary and reports it to the same
 * listener, which it reads through getListener.
 */
package app.ui2

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.model.LinkedTicketResponse
import app.model.TicketSummary

import app.remote.ApiClientFactory
import app.remote.TicketService

import app.ui.LoadingDialog
import app.ui.TicketMenuHelper
import app.ui.TicketViewHelper
import app.ui.UiSupport

class TicketAdapter2(tickets: ArrayList<TicketSummary>) : RecyclerView.Adapter<TicketAdapter2.TicketViewHolder>() {
    private var listener: OnTicketClickListener? = null

    private var tickets: ArrayList<TicketSummary>

    class TicketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView
        val name: MaterialTextView
        val fixedDate: MaterialTextView
        val date: MaterialTextView
        val date2: MaterialTextView
        val date3: MaterialTextView
        val address: MaterialTextView
        val siteId: MaterialTextView
        val readOnly: MaterialTextView
        val statusButton: MaterialButton
        val infoIcon: ImageView
        val ownerCard: MaterialCardView
        val ownerIcon: ImageView
        val priorityCard: MaterialCardView
        val type: MaterialTextView

        init {
            // The layout's root must be a MaterialCardView, or this cast throws.
            card = view as MaterialCardView
            name = view.findViewById(R.id.item_tickets_name)
            fixedDate = view.findViewById(R.id.item_tickets_fixed_datum)
            date = view.findViewById(R.id.item_tickets_datum)
            date2 = view.findViewById(R.id.item_tickets_datum_2)
            date3 = view.findViewById(R.id.item_tickets_datum_3)
            address = view.findViewById(R.id.item_tickets_adresse)
            siteId = view.findViewById(R.id.item_tickets_standortnummer)
            readOnly = view.findViewById(R.id.item_tickets_read_only)
            statusButton = view.findViewById(R.id.item_tickets_status)
            infoIcon = view.findViewById(R.id.item_tickets_info)
            ownerCard = view.findViewById(R.id.item_tickets_owner_karte)
            ownerIcon = view.findViewById(R.id.item_tickets_owner_icon)
            priorityCard = view.findViewById(R.id.item_tickets_prioritaet)
            type = view.findViewById(R.id.item_tickets_typ)
        }
    }

    interface OnTicketClickListener {
        fun onTicketClick(ticket: TicketSummary)
    }

    init {
        this.tickets = tickets
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recycler_view_ticket,
            parent,
            false
        )
        return TicketViewHolder(view)
    }

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
        val context = holder.card.context
        UiSupport.helper.setVerticalMargins(position, holder.card, itemCount)
        TicketViewHelper.applyOwnerIcon(holder.ownerCard, holder.ownerIcon, tickets[position].ticketOwner)

        // The address line appears only when postal code, city and street all have a value. If any
        // of them is missing, the line is hidden rather than shown in part.
        if (UiSupport.helper.hasValue(tickets[position].postalCode) &&
            UiSupport.helper.hasValue(tickets[position].city) &&
            UiSupport.helper.hasValue(tickets[position].street)
        ) {
            holder.address.text =
                context?.getString(
                    R.string.ticket_adapter_adresse,
                    tickets[position].postalCode,
                    tickets[position].city,
                    tickets[position].street
                )
            holder.address.visibility = View.VISIBLE
        } else {
            // Views are recycled, so each branch sets the visibility.
            holder.address.visibility = View.GONE
        }
        // The site id is hidden both when it is empty and when it equals the literal "00000000".
        if (UiSupport.helper.hasValue(tickets[position].siteIdOwner) && tickets[position].siteIdOwner != "00000000") {
            holder.siteId.text = tickets[position].siteIdOwner
            holder.siteId.visibility = View.VISIBLE
        } else {
            holder.siteId.visibility = View.GONE
        }
        if (UiSupport.helper.hasValue(tickets[position].ticketType)) {
            holder.type.text = tickets[position].ticketType
            holder.type.visibility = View.VISIBLE
        } else {
            holder.type.visibility = View.GONE
        }
        // Only the first date line is used, for resolvedAt. It is also tinted with the priority
        // colour further down.
        if (UiSupport.helper.hasValue(tickets[position].resolvedAt)) {
            holder.date.text = context?.getString(
                R.string.ticket_resolved_at,
                tickets[position].resolvedAt
            )
            holder.date.visibility = View.VISIBLE
        } else {
            holder.date.visibility = View.GONE
        }
        // These four views are hidden on every bind; this adapter never fills them.
        holder.fixedDate.visibility = View.GONE
        holder.date2.visibility = View.GONE
        holder.date3.visibility = View.GONE
        holder.readOnly.visibility = View.GONE
        // TicketMenuHelper sets up the status button and info icon with fixed arguments for every
        // row. This adapter attaches no click handler to infoIcon itself.
        TicketMenuHelper.setStatusButton(
            "Ticket",
            true,
            tickets[position].status,
            holder.statusButton,
            "",
            holder.infoIcon
        )

        holder.card.shapeAppearanceModel = TicketViewHelper.cardShapeWithRoundedMargins(
            holder.card.shapeAppearanceModel
        )
        holder.priorityCard.shapeAppearanceModel = TicketViewHelper.cardShapeWithRoundedMarginsAlt(
            holder.priorityCard.shapeAppearanceModel
        )
        // One colour, taken from severityLevel, fills the priority card and tints the date line's
        // drawables.
        val color = ColorStateList.valueOf(
            TicketViewHelper.priorityColor(tickets[position].severityLevel, context)
        )
        holder.priorityCard.setCardBackgroundColor(color)
        TextViewCompat.setCompoundDrawableTintList(holder.date, color)

        // A null ticketId marks a linked ticket. Example: with ticketId null and ticketNumber set,
        // the row is titled by the number, has no priority card and uses margin_16 padding. Its
        // click resolves the id first. A row with ticketId 7 shows its title and priority card
        // instead.
        if (tickets[position].ticketId == null) {
            holder.name.text = tickets[position].ticketNumber
            holder.priorityCard.visibility = View.GONE
            val pad = UiSupport.helper.getDimensionPixels(R.dimen.margin_16)
            holder.name.setPadding(pad, pad, pad, pad)
            holder.card.setOnClickListener { v -> onLinkedTicketClick(context, position, v) }
        } else {
            holder.name.text = tickets[position].title
            holder.priorityCard.visibility = View.VISIBLE
            // a reused row gets the layout's padding back
            val pad = UiSupport.helper.getDimensionPixels(R.dimen.margin_4)
            holder.name.setPadding(pad, pad, pad, pad)
            holder.card.setOnClickListener { v -> notifyTicketClicked(position, v) }
        }
    }

    private fun onLinkedTicketClick(context: Context, position: Int, v: View) {
        val ticket = tickets[position]
        loadLinkedTicket(context, ticket)
    }

    private fun loadLinkedTicket(context: Context, ticket: TicketSummary) {
        // A linked ticket without a number cannot be looked up, so the click returns before any
        // dialog is shown.
        val ticketNumber = ticket.ticketNumber ?: return
        val loading = LoadingDialog(context)
        loading.show()
        // The service is created from the ApiClientFactory client on each click. enqueue runs the
        // call asynchronously and reports the result to LinkTicketCallback.
        val service = ApiClientFactory.instance
            .getClient(context)
            .create(TicketService::class.java)
        service.getTicketIdFromNumber(ticketNumber)
            .enqueue(LinkTicketCallback(loading, ticket, this, context))
    }

    /**
     * Holds the dialog, the clicked ticket and the adapter for the length of the request. context
     * is nullable here, so the toast strings are read with ?.
     */
    private class LinkTicketCallback(
        private val loadingDialog: LoadingDialog,
        private val ticket: TicketSummary,
        private val adapter: TicketAdapter2,
        private val context: Context?
    ) : Callback<LinkedTicketResponse?> {
        override fun onFailure(call: Call<LinkedTicketResponse?>, t: Throwable) {
            // The dialog is dismissed first in both callbacks, so it closes however the request
            // ends.
            loadingDialog.dismiss()
            UiSupport.helper.showToast(context?.getString(R.string.admin_ticket_vodafone_meldung_2))
        }

        override fun onResponse(call: Call<LinkedTicketResponse?>, response: Response<LinkedTicketResponse?>) {
            loadingDialog.dismiss()
            val data = response.body()
            // A null body, as from an unsuccessful response, or a null ticketId both become -1,
            // which selects the error toast. For example, a body with ticketId 42 takes the
            // success branch.
            val ticketId = data?.ticketId ?: -1
            if (ticketId != -1) {
                // The TicketSummary is the same object held in the adapter's list, so a later bind
                // of that row takes the ticketId branch.
                ticket.ticketId = ticketId
                // The listener is read when the response arrives, not when the row was clicked. If
                // none is set, the resolved id is stored but not reported.
                val listener = adapter.getListener()
                if (listener != null) {
                    listener.onTicketClick(ticket)
                }
            } else {
                UiSupport.helper.showToast(context?.getString(R.string.error_linked_ticket))
            }
        }
    }

    private fun notifyTicketClicked(position: Int, v: View) {
        // With no listener set, regular ticket clicks do nothing.
        if (listener != null) listener!!.onTicketClick(tickets[position])
    }

    /**
     * Exposed so that LinkTicketCallback, a separate class, can reach the listener.
     */
    fun getListener(): OnTicketClickListener? {
        return listener
    }

    fun setListener(listener: OnTicketClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return tickets.size
    }
}
