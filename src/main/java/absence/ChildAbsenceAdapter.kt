/*
 * Binds the single absences of one day into cards: name, a start–end time line, an approval
 * status, and a colored badge with the service abbreviation. Any view lookup may give null, and
 * each binding step checks its view first, so a layout without one of them just skips that part.
 * Clicks on a card go through handleItemClick to the optional OnChildEntryClickListener, which
 * AbsenceAdapter wraps to add the day's date.
 */
package absence

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import app.remote.AbsenceEntry
import app.ui.DrawableUtil
import app.ui.ColorUtil
import app.ui.UiSupport

import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class ChildAbsenceAdapter(private var items: ArrayList<AbsenceEntry>) :
    RecyclerView.Adapter<ChildAbsenceAdapter.ChildAbsenceViewHolder?>() {

    /**
     * Optional; while it is null, handleItemClick ignores card clicks.
     */
    private var listener: OnChildEntryClickListener? = null

    class ChildAbsenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: MaterialCardView = itemView as MaterialCardView

        val colorCard: MaterialCardView? =
            itemView.findViewById<MaterialCardView>(R.id.item_abwesenheit_service_color)

        val serviceShortView: MaterialTextView? =
            itemView.findViewById<MaterialTextView>(R.id.item_abwesenheit_service_short)

        val nameView: MaterialTextView? =
            itemView.findViewById<MaterialTextView>(R.id.item_abwesenheit_name)

        val timeView: MaterialTextView? =
            itemView.findViewById<MaterialTextView>(R.id.item_abwesenheit_start_end_time)

        val statusView: MaterialTextView? =
            itemView.findViewById<MaterialTextView>(R.id.item_abwesenheit_status)
    }

    fun setOnEntryClickListener(listener: OnChildEntryClickListener?) {
        this.listener = listener
    }

    /**
     * Looks up the entry by the position captured when the card was bound, not by the current
     * adapter position.
     */
    private fun handleItemClick(position: Int, view: View?) {
        if (listener != null) {
            listener!!.onEntryClick(items[position])
        }
    }

    override fun onBindViewHolder(holder: ChildAbsenceViewHolder, position: Int) {
        val context = holder.root.context
        if (holder.nameView != null) {
            holder.nameView.text = items[position].name
        }

        if (holder.timeView != null) {
            // The subtitle string gets the entry's start time and then its end time as its two
            // format arguments.
            holder.timeView.text = context?.getString(
                R.string.dienstplan_abwesenheit_sub_title,
                items[position].startTime,
                items[position].endTime
            )
        }

        if (holder.statusView != null) {
            holder.statusView.text = items[position].serviceShort
        }

        // This one flag drives the status text, the icon, the icon tint and the text color in the
        // block below, so all four change together.
        val abwesenheitGenehmigt = items[position].isApproved
        if (holder.statusView != null) {
            val text =
                items[position].approvedBy
            // There are three cases. Approved with a non-empty approver gives the text naming the
            // approver, approved without one gives the plain approved text, and not approved gives
            // the rejected text. This is the text the status view keeps.
            holder.statusView.text =
                if (abwesenheitGenehmigt) (if (UiSupport.hasValue(text)) context?.getString(
                    R.string.abwesenheit_genehmigt_ja_von,
                    text
                ) else context?.getString(R.string.abwesenheit_genehmigt_ja)) else context?.getString(
                    R.string.abwesenheit_genehmigt_nein
                )

            DrawableUtil.instance.setCompoundDrawable(
                holder.statusView, if (abwesenheitGenehmigt) R.drawable.resource_abwesenheit_genehmigt_ja else R.drawable.resource_abwesenheit_genehmigt_nein,
                1
            )

            // Icon tint and text color use the same resource, primary when approved and major
            // otherwise, so icon and label always match.
            TextViewCompat.setCompoundDrawableTintList(
                holder.statusView,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context, if (abwesenheitGenehmigt) R.color.color_primary else R.color.color_major
                    )
                )
            )

            holder.statusView.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (abwesenheitGenehmigt) R.color.color_primary else R.color.color_major
                )
            )
        }

        // A missing service color is passed as an empty string. The parsed color fills the badge
        // and also sets the contrasting text color for the abbreviation drawn on it.
        ColorUtil.parseHexColor(
            items[position].serviceColor ?: "",
            context
        ).also {
            if (holder.colorCard != null) {
                holder.colorCard.setCardBackgroundColor(it)
            }

            if (holder.serviceShortView != null) {
                holder.serviceShortView.text = items[position].serviceShort
                holder.serviceShortView.setTextColor(
                    ColorUtil.getContrastTextColor(it, context)
                )
            }
        }

        // The click listener is attached again on every bind, so the captured position matches the
        // entry this card now shows.
        holder.root.setOnClickListener { view: View? -> handleItemClick(position, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildAbsenceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cellForRow = inflater.inflate(
            R.layout.item_recycler_view_abwesenheit_child,
            parent,
            false
        )
        return ChildAbsenceViewHolder(cellForRow)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnChildEntryClickListener {
        fun onEntryClick(entry: AbsenceEntry)
    }
}
