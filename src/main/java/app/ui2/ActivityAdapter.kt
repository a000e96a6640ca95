/*
 * Shows a list of Activity2 entries in a RecyclerView, one row per entry, inflated from
 * item_recycler_view_ticket_aktivitaet. Each bind fills the measure line and then, through
 * hideIfEmpty, shows or hides three label/value pairs depending on whether the matching field has
 * text.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.Activity2
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

/**
 * The list is kept by reference and read by position on every bind, so its size and contents at
 * bind time decide what is drawn.
 */
class ActivityAdapter(
    private val activities: ArrayList<Activity2>
) : RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>() {

    /**
     * Each optional field has two views, a fixed label (the Holder view) and the value view, which
     * are always shown or hidden together.
     */
    class ActivityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val massnahmeInfo: MaterialTextView = view.findViewById(R.id.item_aktivitaet_massnahme_info)
        val nutzerHolder: MaterialTextView = view.findViewById(R.id.item_aktivitaet_nutzer_holder)
        val projektleiterHolder: MaterialTextView = view.findViewById(R.id.item_aktivitaet_projektleiter_holder)
        val statusHolder: MaterialTextView = view.findViewById(R.id.item_aktivitaet_status_holder)
        val projektleiter: MaterialTextView = view.findViewById(R.id.item_aktivitaet_projektleiter)
        val nutzer: MaterialTextView = view.findViewById(R.id.item_aktivitaet_nutzer)
        val status: MaterialTextView = view.findViewById(R.id.item_aktivitaet_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_ticket_aktivitaet, parent, false)
        return ActivityViewHolder(view)
    }

    override fun getItemCount(): Int = activities.size

    /**
     * Null fields become empty strings first. The measure line is always visible, even with an
     * empty title, while user, project leader and status rows can disappear.
     */
    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val massnahme = activities[position].title ?: ""
        val nutzer = activities[position].siteUser ?: ""
        val projektleiter = activities[position].projectLeader ?: ""
        val status = activities[position].status ?: ""

        holder.massnahmeInfo.text = holder.massnahmeInfo.context.getString(R.string.site_details_maßnahme, massnahme)
        holder.nutzer.text = hideIfEmpty(holder.nutzerHolder, holder.nutzer, nutzer)
        holder.projektleiter.text = hideIfEmpty(holder.projektleiterHolder, holder.projektleiter, projektleiter)
        holder.status.text = hideIfEmpty(holder.statusHolder, holder.status, status)
    }

    /**
     * Sets visibility in both branches so a recycled row that was hidden for one entry becomes
     * visible again for the next. A value of "  " trims to empty, so both views become GONE, but
     * the untrimmed "  " is still returned and assigned as text.
     */
    private fun hideIfEmpty(holderView: MaterialTextView, valueView: MaterialTextView, value: String): String {
        if (value.trim().isEmpty()) {
            holderView.visibility = View.GONE
            valueView.visibility = View.GONE
        } else {
            holderView.visibility = View.VISIBLE
            valueView.visibility = View.VISIBLE
        }
        return value
    }
}
