/*
 * Shows one card per ApiCallGroup with the group's name and total call count, a text breakdown of
 * each response code's share, and an optional warning line. Each card also holds a nested list
 * that CallResponseCodeAdapter builds from the same responses and total.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiCallGroup
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class NoaCallAdapter(
    private val groups: ArrayList<ApiCallGroup>,
    private val coordinatorLayout: CoordinatorLayout?

) : RecyclerView.Adapter<NoaCallAdapter.NoaCallViewHolder>() {

    /**
     * The total is the sum of the count field over every response in the group.
     */
    private fun totalCount(position: Int): Int {
        return groups[position].responses.sumOf { it.count }
    }

    override fun onBindViewHolder(holder: NoaCallViewHolder, i: Int) {

        val ctx = holder.root.context
        val total = totalCount(holder.adapterPosition)

        holder.apiName.text = ctx.getString(
            R.string.ticket_type_prio,
            groups[i].name,
            total
        )

        var info = "Auswertung:\n"
        var warnung = false

        groups[holder.adapterPosition].responses.forEach { response ->
            val percent = (response.count.toFloat() / total) * 100
            val formatted = "%.2f".format(percent)

            // The test is on the code's decimal text, so a code counts when any of its digits is
            // 5. The warning is raised once such a code holds more than half of the calls, for
            // example 503 at 75 percent.
            if (response.responseCode.toString().contains("5") && percent > 50 && !warnung) {
                warnung = true
            }

            info += response.responseCode.toString() + " (Response Code) ~" + formatted + "%\n"
        }

        if (warnung) {
            holder.warningText.text = ctx.getText(R.string.admin_noa_call_warnung)
            holder.warningText.visibility = View.VISIBLE
        } else {
            holder.warningText.visibility = View.GONE
        }

        // strip the trailing line break
        info = info.dropLast(1)

        holder.infoText.text = info
        holder.responseCodesList.setItemViewCacheSize(1000)
        // A new nested adapter is created on every bind, fed with this group's responses and the
        // total computed above.
        holder.responseCodesList.adapter = CallResponseCodeAdapter(
            groups[holder.adapterPosition].responses,
            total,
            coordinatorLayout
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): NoaCallViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_noa_call, parent, false)
        return NoaCallViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    class NoaCallViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: LinearLayout = view as LinearLayout
        val apiName: MaterialTextView = itemView.findViewById(R.id.item_noa_call_api_name)
        val responseCodesList: RecyclerView = itemView.findViewById(R.id.item_noa_call_response_codes_recycler_view)
        val infoText: MaterialTextView = itemView.findViewById(R.id.item_noa_call_response_codes_info_text)
        val warningText: MaterialTextView = itemView.findViewById(R.id.item_noa_call_response_codes_warnung_text)
    }
}
