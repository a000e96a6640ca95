/*
 * Shows a list of SortedOption entries as cards, each with an icon picked by its sortOrder and its
 * name as text. A tap first dismisses the optional bottom sheet, then switches on the option's id
 * to act on the single ticket the adapter was built for. Most branches put the ticket values into
 * static setters or properties of the target activity class and then start it with a plain Intent,
 * so those values must be set before startActivity. Id 1 goes through ActivityLauncher with a
 * parcelable instead, and id 7 hands off to TicketStatusUtil.
 */
package app.ui2

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.KeinFehlerActivity
import com.telvilor.sitemanTicketSystem.MangelticketActivity
import com.telvilor.sitemanTicketSystem.MangelticketsActivity
import com.telvilor.sitemanTicketSystem.WartungsprotokollActivity
import com.telvilor.sitemanTicketSystem.ZurueckweisungActivity
import app.model.ActivityLauncher
import app.model.SortedOption
import app.model.VerhinderungActivityParcelable
import app.ui.DrawableUtil
import app.ui.TicketStatusUtil

/**
 * Every card acts on the same ticket: type, ticketId, ticketGroup and ticketNumber are passed on
 * to the target screens. readOnly and locked are read only by the id 3 branch, and useCase is
 * passed on only by id 6, and only when ticketType is "SRM".
 */
class ActionSortAdapter(
    private var items: ArrayList<SortedOption>,
    private val type: String,
    private val ticketId: Int,
    private val ticketGroup: Int,
    private val ticketNumber: String,
    private val readOnly: Boolean,
    private val locked: Boolean,
    private val bottomSheet: BottomSheetDialog?,
    private val useCase: String,
    private val ticketType: String
) : RecyclerView.Adapter<ActionSortAdapter.ActionSortViewHolder>() {

    class ActionSortViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast needs the root of the inflated item layout to be a MaterialCardView; any other
         * root throws ClassCastException when the holder is created.
         */
        val card = view as MaterialCardView
        val textView: MaterialTextView = view.findViewById(R.id.item_recycler_view_sortieren_text)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ActionSortViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recycler_view_ticket_wartungen_sortieren,
            parent,
            false
        )
        return ActionSortViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActionSortViewHolder, position: Int) {
        val context = holder.card.context

        // The icon comes from sortOrder, not from the id that picks the action, and goes in the
        // start slot with the other three slots cleared.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(
            DrawableUtil.loadIcon(
                context,
                items[position].sortOrder
            ), null, null, null
        )

        holder.textView.text = items[position].name

        holder.card.setOnClickListener {
            // bottomSheet is null when the list is not shown in a sheet, and the safe call then
            // skips the dismiss; the sheet closes before any screen opens.
            bottomSheet?.dismiss()

            // An id with no branch here only dismisses the sheet and does nothing else.
            when (items[position].id) {
                1 -> {
                    val intent = VerhinderungActivityParcelable(
                        ticketId,
                        type,
                        ticketGroup,
                        ticketNumber
                    )

                    // This branch passes the ticket data inside the VerhinderungActivityParcelable
                    // object, not through static fields on the target class.
                    ActivityLauncher().startVerhinderungActivity(
                        context, intent
                    )
                }

                2 -> {
                    // These values sit on the ZurueckweisungActivity class itself, so every launch
                    // overwrites what the previous one set.
                    ZurueckweisungActivity.setItemId(ticketId)
                    ZurueckweisungActivity.setMode(type)
                    ZurueckweisungActivity.setSubtitle(ticketNumber)

                    context.startActivity(
                        Intent(context, ZurueckweisungActivity::class.java)
                    )
                }

                3 -> {
                    val singleton = WartungsprotokollActivity
                    singleton.setSelectedId(ticketId)
                    // A reload is flagged only when the ticket is neither locked nor readOnly:
                    // locked=false and readOnly=false give true, and if either is true the result
                    // is false.
                    singleton.setReloadPending(!locked && !readOnly)
                    singleton.setSubTitleText(ticketNumber)

                    context.startActivity(
                        Intent(context, WartungsprotokollActivity::class.java)
                    )
                }

                4 -> {

                    // MangelticketActivity exposes plain properties, so they are assigned directly
                    // instead of through setters.
                    MangelticketActivity.ticketId = ticketId
                    MangelticketActivity.mode = type
                    MangelticketActivity.subtitle = ticketNumber

                    context.startActivity(
                        Intent(context, MangelticketActivity::class.java)
                    )
                }

                5 -> {
                    MangelticketsActivity.setItemId(ticketId)
                    MangelticketsActivity.setSubtitle(ticketNumber)
                    MangelticketsActivity.setItemType(type)

                    context.startActivity(
                        Intent(context, MangelticketsActivity::class.java)
                    )
                }
                6 -> {
                    KeinFehlerActivity.setTicketId(ticketId)
                    KeinFehlerActivity.setTicketType(type)
                    KeinFehlerActivity.setUnusedInt(ticketGroup)
                    KeinFehlerActivity.setSubTitle(ticketNumber)
                    // The description is useCase only for tickets whose ticketType is "SRM"; every
                    // other ticket type gets an empty description.
                    KeinFehlerActivity.setDescription(if (ticketType == "SRM") useCase else "")

                    context.startActivity(
                        Intent(context, KeinFehlerActivity::class.java)
                    )
                }

                7 -> {
                    // No screen is started here; the ticket id and context are passed to
                    // TicketStatusUtil.checkTicketReload.
                    TicketStatusUtil.checkTicketReload(
                        ticketId, context
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
