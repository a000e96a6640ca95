/*
 * Shows a list of app versions, each as a card with a formatted heading and a nested list of that
 * version's changes. onCreateViewHolder inflates the parent row layout, and onBindViewHolder fills
 * the heading and hands the version's change entries to a fresh ChangeLogChildAdapter.
 * getItemCount sizes the list from the constructor's list.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.VersionInfo
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class ChangeLogAdapter(private var list: ArrayList<VersionInfo>) :

    RecyclerView.Adapter<ChangeLogAdapter.ChangeLogViewHolder>() {

    class ChangeLogViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val versionName: MaterialTextView =
            view.findViewById(R.id.change_log_recycler_view_version_name)
        val versionCard: MaterialCardView =
            view.findViewById(R.id.change_log_recycler_view_version_name_karte)
        val childList: RecyclerView =
            view.findViewById(R.id.change_log_recycler_view_child)
    }

    override fun onBindViewHolder(holder: ChangeLogViewHolder, position: Int) {

        // The margin helper gets both the row position and the total count, so it can tell where
        // this card sits in the list.
        UiSupport.setLinearVerticalMargins(position, holder.versionCard, itemCount)
        // The heading comes from a format string resource filled with the version's name and date;
        // a null context leaves the text null.
        holder.versionName.text =
            holder.versionName.context?.getString(
                R.string.version_change_log,
                list[position].versionName,
                list[position].versionDate,
            )

        // A new child adapter is built on every bind; a null change list becomes an empty one, so
        // the nested list then shows no rows.
        val childAdapter: ChangeLogChildAdapter =
            ChangeLogChildAdapter(list[position].versionChanges ?: ArrayList())

        holder.childList.adapter = childAdapter

        // The toggle is wired to the heading and its card on each bind.
        UiSupport.setToggleListener(holder.versionName, holder.versionCard)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeLogViewHolder {

        val inflater: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recycler_view_change_log_parent, parent, false)

        return ChangeLogViewHolder(inflater)
    }

    override fun getItemCount(): Int {

        return list.size
    }
}
