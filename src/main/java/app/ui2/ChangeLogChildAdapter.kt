/*
 * Lists the single change entries of one version, each row showing its type and date, the text
 * with a leading marker, and an icon chosen by type. onBindViewHolder compares the entry's type
 * with the localized type strings to pick a drawable and loads it into the image view through
 * GlideLoader. applyPadding gives only the last row extra padding. The row count equals the size
 * of the constructor's list.
 */
package app.ui2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.ChangeLogEntry
import app.ui.GlideLoader
import app.ui.UiSupport
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class ChangeLogChildAdapter(private var list: ArrayList<ChangeLogEntry>) :

    RecyclerView.Adapter<ChangeLogChildAdapter.ChangeLogChildViewHolder>() {

    class ChangeLogChildViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val root: View = view
        val typTitle: MaterialTextView =
            view.findViewById(R.id.change_log_recycler_view_child_typ_typ_and_title)
        val typImage: ImageView =
            view.findViewById(R.id.change_log_recycler_view_child_typ_image)
        val textView: MaterialTextView =
            view.findViewById(R.id.change_log_recycler_view_child_text)
    }

    /**
     * Only the row at list.size - 1 gets padding. For 3 entries, position 2 gets left margin_40,
     * top 0, right margin_8 and bottom margin_8, while positions 0 and 1 keep whatever padding the
     * view already has.
     */
    private fun applyPadding(position: Int, view: TextView) {

        if (position == list.size - 1) {

            view.setPadding(
                UiSupport.getDimensionPixels(R.dimen.margin_40),
                0,
                UiSupport.getDimensionPixels(R.dimen.margin_8),
                UiSupport.getDimensionPixels(R.dimen.margin_8)
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ChangeLogChildViewHolder, position: Int) {

        val context: Context? = holder.root.context

        applyPadding(position, holder.textView)
        // The title joins the type and the date with a bullet, and the body text is prefixed with
        // a marker; the lint suppression above covers these built strings.
        holder.typTitle.text = "${list[position].type} • ${list[position].date}"
        holder.textView.text = "› ${list[position].text}"

        val typ: String? = list[position].type

        // Matching is exact string equality with the current locale's resource strings. A type
        // stored in another language or case, or a null type while the context is present, falls
        // to the else branch and gets the same drawable as the update type.
        val icon: Drawable? =
            when {
                typ == context?.getString(R.string.change_log_typ_neu) ->
                    ContextCompat.getDrawable(
                        holder.root.context,
                        R.drawable.resource_change_new
                    )

                typ == context?.getString(R.string.change_log_typ_feature) ->
                    ContextCompat.getDrawable(
                        holder.root.context,
                        R.drawable.resource_change_feature
                    )

                typ == context?.getString(R.string.change_log_typ_update) ->
                    ContextCompat.getDrawable(
                        holder.root.context,
                        R.drawable.resource_change_update
                    )

                typ == context?.getString(R.string.change_log_typ_fix) ->
                    ContextCompat.getDrawable(
                        holder.root.context,
                        R.drawable.resource_change_fix
                    )

                else ->
                    ContextCompat.getDrawable(
                        holder.root.context,
                        R.drawable.resource_change_update
                    )
            }

        // The drawable is already resolved here, so Glide only places it into typImage.
        GlideLoader.with(holder.root.context)
            .load(icon)
            .into(holder.typImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeLogChildViewHolder {

        val inflater: View =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_recycler_view_change_log_child, parent, false)

        return ChangeLogChildViewHolder(inflater)
    }

    override fun getItemCount(): Int {

        return list.size
    }
}
