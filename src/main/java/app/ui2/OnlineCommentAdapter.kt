/*
 * Shows Comment entries as cards with a date header, a title built from the comment title and the
 * creator name, an HTML-rendered message, and a details section that can be expanded. A tap on the
 * card toggles that section and swaps the arrow icon on the date view. Every bind resets the card
 * to collapsed. Contact rows are built from the creator's name, mail and phone and from the sync
 * status. When none apply, an empty-state view is shown instead of the nested list.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Comment
import app.model.ContactDetail
import app.ui.DrawableUtil
import app.ui.UiSupport
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

class OnlineCommentAdapter(
    private var items: ArrayList<Comment>,
    private val coordinatorLayout: CoordinatorLayout?
) : RecyclerView.Adapter<OnlineCommentAdapter.OnlineCommentViewHolder>() {

    class OnlineCommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * All views are looked up once per holder and are handled as nullable through safe calls
         * in the bind code.
         */
        val root = view
        val dateView = view.findViewById<MaterialTextView>(R.id.kommentare_online_item_datum)
        val titleView = view.findViewById<MaterialTextView>(R.id.kommentare_online_item_titel)
        val messageView = view.findViewById<MaterialTextView>(R.id.kommentare_online_item_nachricht)
        val holderLayout = view.findViewById<LinearLayout>(R.id.kommentare_online_item_holder)
        val emptyContactView = view.findViewById<MaterialTextView>(R.id.kommentare_online_kontakt_information_empty)
        val contactList = view.findViewById<RecyclerView>(R.id.kommentare_online_kontakt_recycler_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineCommentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recycler_view_kommentare_online,
            parent,
            false
        )
        return OnlineCommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: OnlineCommentViewHolder, position: Int) {
        val context = holder.root.context

        // Tapping a visible section hides it and sets the down arrow. Tapping a GONE or INVISIBLE
        // section shows it and sets the up arrow. If there is no holder layout, the tap does
        // nothing.
        holder.root.setOnClickListener {
            val visibility = holder.holderLayout?.visibility
            when {
                visibility == null -> {// do nothing
                }

                visibility == View.VISIBLE -> {
                    UiSupport.setVisibleOrGone(false, holder.holderLayout)
                    DrawableUtil.setDrawable(holder.dateView, R.drawable.resource_pfeil_runter, 3)
                }

                (visibility == View.GONE || visibility == View.INVISIBLE) -> {
                    UiSupport.setVisibleOrGone(true, holder.holderLayout)
                    DrawableUtil.setDrawable(holder.dateView, R.drawable.resource_pfeil_hoch, 3)
                }

                else -> {
                }
            }
        }

        // Because the collapse happens on every bind, an expanded card opens collapsed again once
        // it is scrolled away and rebound.
        UiSupport.setExpandedState(false, holder.dateView, holder.holderLayout)

        holder.dateView?.text = items[position].date
        // The title is a formatted resource string that takes the comment title and the creator
        // name as its two arguments.
        holder.titleView?.text = context?.getString(
            R.string.kommentare_von_content,
            items[position].title,
            items[position].creatorName
        )

        // A null comment renders as empty text; compact mode joins the HTML blocks with single
        // line breaks.
        val spanned = HtmlCompat.fromHtml(
            items[position].comment ?: "",
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        holder.messageView?.text = spanned

        val creatorName = items[position].creatorName
        val creatorMail = items[position].creatorMail
        val creatorPhone = items[position].creatorPhone
        // A null syncStatus becomes -1, which skips the sync status row below.
        val syncStatus = items[position].syncStatus ?: -1

        val data = ArrayList<ContactDetail>()

        // Each contact row is added only when hasValue passes; the ?: "" merely satisfies orDash's
        // non-null parameter.
        if (UiSupport.hasValue(creatorName)) {
            data.add(
                ContactDetail(
                    "",
                    context?.getString(
                        R.string.ticket_details_ersteller
                    ),
                    UiSupport.orDash(creatorName ?: ""),
                    R.drawable.resource_ersteller,
                    null
                )
            )
        }

        if (UiSupport.hasValue(creatorMail)) {
            // The first argument is "E-Mail" here and "Telefon" for the phone row, while the name
            // and status rows pass "".
            data.add(
                ContactDetail(
                    "E-Mail",
                    context?.getString(
                        R.string.dashboard_e_mail
                    ),
                    UiSupport.orDash(creatorMail ?: ""),
                    R.drawable.resource_email,
                    null
                )
            )
        }

        if (UiSupport.hasValue(creatorPhone)) {
            data.add(
                ContactDetail(
                    "Telefon",
                    context?.getString(
                        R.string.telefon
                    ),
                    UiSupport.orDash(creatorPhone ?: ""),
                    R.drawable.resource_telefon,
                    null
                )
            )
        }

        if (syncStatus != -1) {
            // Only the values 0 to 3 have their own strings; any other value apart from -1, for
            // example 7, falls back to the bindestrich string.
            val status = when (syncStatus) {
                0 -> context?.getString(R.string.ticket_details_comment_sync_status_0)
                1 -> context?.getString(R.string.ticket_details_comment_sync_status_1)
                2 -> context?.getString(R.string.ticket_details_comment_sync_status_2)
                3 -> context?.getString(R.string.ticket_details_comment_sync_status_3)
                else -> context?.getString(R.string.bindestrich)
            }

            data.add(
                ContactDetail(
                    "",
                    context?.getString(
                        R.string.ticket_details_comment_sync_status
                    ),
                    UiSupport.orDash("$status"),
                    R.drawable.resource_status,
                    null
                )
            )
        }

        // Both views get their visibility set in both branches, so a recycled card never keeps the
        // state of the comment it held before.
        if (data.isEmpty()) {
            holder.emptyContactView?.visibility = View.VISIBLE
            holder.contactList?.visibility = View.GONE
        } else {
            holder.emptyContactView?.visibility = View.GONE
            holder.contactList?.visibility = View.VISIBLE
            holder.contactList?.adapter = ContactDetailsAdapter(data, coordinatorLayout)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
