/*
 * Draws one horizontal bar per response code, sized by that code's share of all calls and colored
 * by the digits of the code. Each bind formats the label and derives the bar width from the screen
 * width and totalCalls. It also attaches a click that reports the code's count against the total
 * in a snackbar on the given coordinator layout.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

import java.util.ArrayList

import app.model.CallResponseItem
import app.ui.UiSupport

class CallResponseCodeAdapter(
    private var items: ArrayList<CallResponseItem>,
    private val totalCalls: Int,
    private val coordinatorLayout: CoordinatorLayout?
) : RecyclerView.Adapter<CallResponseCodeAdapter.CallResponseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallResponseViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_noa_call_response_codes, parent, false)
        return CallResponseViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CallResponseViewHolder, position: Int) {
        val context = holder.rootLayout.context
        // The label resource receives two format arguments: the code as a string and its count.
        holder.codeText.text = context.getString(R.string.ticket_type_prio, items[holder.adapterPosition].code.toString(), items[position].count)
        val mr: Float = (UiSupport.helper.getScreenWidth() - UiSupport.helper.getDimensionPixels(R.dimen.margin_48)).toFloat()
        val percent = 100F
        // The percent factors cancel, so the width is count / totalCalls of the usable width mr.
        // For example, 5 calls out of 20 with mr of 1000 px gives a 250 px bar.
        var sr: Float = items[holder.adapterPosition].count.toFloat() / totalCalls.toFloat() * percent * (mr / percent)
        val xs = UiSupport.helper.getDimensionFloat(R.dimen.margin_32)
        // Bars narrower than margin_32 are widened to it, so a code with very few calls still
        // shows a visible card.
        when {
            sr < xs -> sr = xs
        }
        // The cast requires the card's parent in the item layout to be a LinearLayout.
        val params = holder.sumCard.layoutParams as LinearLayout.LayoutParams
        params.width = sr.toInt()
            holder.sumCard.layoutParams = params
        holder.sumCard.setOnClickListener { view -> onCodeClick(position, holder, view) }
        applyPriorityColor(items[holder.adapterPosition].code, holder.sumCard)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun onCodeClick(position: Int, holder: CallResponseViewHolder, view: View) {
        UiSupport.helper
            .showSnackbar(
                coordinatorLayout,
                "Es gibt " + items[position].count + " mal den Response Code " +
                        items[holder.adapterPosition].code + " von insgesamt " + totalCalls + " Calls."
            )
    }

    private fun applyPriorityColor(i: Int, view: MaterialCardView) {
        val context = view.context
        // Digits are tested in order from 1 to 5, and the first hit wins. So 301 matches "1" and
        // 503, having no 1 or 2, matches "3". 404 matches "4", and 200 matches "2".
        val background = when {
            i.toString().contains("1") -> ContextCompat.getColor(context, R.color.color_prioritaet_4)
            i.toString().contains("2") -> ContextCompat.getColor(context, R.color.color_primary)
            i.toString().contains("3") -> ContextCompat.getColor(context, R.color.color_prioritaet_3)
            i.toString().contains("4") -> ContextCompat.getColor(context, R.color.color_prioritaet_2)
            i.toString().contains("5") -> ContextCompat.getColor(context, R.color.color_prioritaet_1)
            else -> ContextCompat.getColor(context, R.color.color_primary)
        }
        view.setCardBackgroundColor(background)
    }

    class CallResponseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: LinearLayout = itemView as LinearLayout
        val sumCard: MaterialCardView = itemView.findViewById(R.id.item_noa_call_sum_card)
        val codeText: MaterialTextView = itemView.findViewById(R.id.item_noa_call_code)
    }
}
