/*
 * Shows ContactDetail rows, each with a title, content text and an optional trailing icon, and
 * turns taps into contact actions chosen by the row's type string. onBindViewHolder fills the
 * texts and sets the row click handler, then calls bindIcon, which asks resolveIconRes for the
 * icon and its click behaviour for known types. A row tap goes to onItemAction, which first
 * notifies the optional OnActionListener. It then hands the content to ContactActions for mailing,
 * sharing, dialing or copying, or runs the item's own action. The icon forwards its tap to the row
 * unless the content failed validation, in which case it opens a confirmation dialog.
 */
package app.ui2

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.ContactDetail
import app.ui.ConfirmDialogHelper
import app.ui.ContactActions
import app.ui.DrawableUtil
import app.ui.UiSupport
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

/**
 * The item list is read by position on each bind and each click; coordinatorLayout may be null and
 * is only handed on to the ContactActions calls.
 */
class ContactDetailsAdapter(private val items: ArrayList<ContactDetail>,
                            private val coordinatorLayout: CoordinatorLayout?
) : RecyclerView.Adapter<ContactDetailsAdapter.ContactDetailsViewHolder>() {

    /**
     * Notified once per row tap, before the type-specific action runs, for every row whose type is
     * non-empty.
     */
    interface OnActionListener {
        fun onAction()
    }

    /**
     * Null until setActionListener is called; while null, the notification is simply skipped.
     */
    private var actionListener: OnActionListener? = null

    /**
     * Picks the icon for a row and also sets the icon's tint and click listener. An E-Mail or
     * Telefon row whose content fails the checks below gets the error icon, the error color and a
     * tap that opens a confirmation dialog. Every other row gets the normal color and a tap that
     * acts like tapping the row.
     */
    private fun resolveIconRes(type: String, content: String, holder: ContactDetailsViewHolder, context: Context): Int {
        val contactError = ContextCompat.getColor(context, R.color.color_kontakt_error)

        // Mail content is only checked for being blank or lacking an @, so "a@" passes.
        if (type == "E-Mail") {
            if (UiSupport.helper.isBlank(content) || !content.trim().contains("@", ignoreCase = true)) {
                holder.externalIcon.setOnClickListener { View -> onEmailClick(context, View) }
                ImageViewCompat.setImageTintList(holder.externalIcon, ColorStateList.valueOf(contactError))
                return R.drawable.resource_error
            }
        } else if (type == "Telefon") {
            // The first trimmed character is skipped, which allows a leading +, and the rest must
            // be digits. For example, " +4930 " trims to "+4930" with length 5 and rest "4930", so
            // it passes. "+49 30" fails because of the space, and "123" fails for being shorter
            // than 4.
            if (UiSupport.helper.isBlank(content) || content.trim().length < 4 || !TextUtils.isDigitsOnly(content.trim().drop(1))) {
                holder.externalIcon.setOnClickListener { View -> onPhoneClick(context, View) }
                ImageViewCompat.setImageTintList(holder.externalIcon, ColorStateList.valueOf(contactError))
                return R.drawable.resource_error
            }
        }

        // Listener and tint are set again on every bind, which overwrites an error listener or
        // error tint left on a recycled holder.
        holder.externalIcon.setOnClickListener { View -> onDefaultClick(holder,View) }
        ImageViewCompat.setImageTintList(holder.externalIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_kontakt_extern)))
        // Valid Telefon and E-Mail rows and all Adresse rows fall through to the external-link
        // icon; both share types use the same share icon.
        return when(type) {
            "Teilen-Telefon" -> R.drawable.resource_share
            "Teilen-E-Mail" -> R.drawable.resource_share
            "Kopieren" -> R.drawable.resource_copy
            else -> R.drawable.resource_extern_link
        }
    }

    /**
     * Opened instead of a mail action when the content is invalid; the tapped view is not used.
     */
    private fun onEmailClick(context: Context, view: View) {
        val activity = UiSupport.helper.getActivityFromContext(context)
        ConfirmDialogHelper.showConfirm(activity, "E-Mail")
    }

    private fun onPhoneClick(context: Context, view: View) {
        val activity = UiSupport.helper.getActivityFromContext(context)
        ConfirmDialogHelper.showConfirm(activity, "Telefon")
    }

    /**
     * Routes the icon tap through the row, so it takes the same onItemAction path whenever the row
     * has a click listener.
     */
    private fun onDefaultClick(holder: ContactDetailsViewHolder, view: View) {
        holder.root.performClick()
    }

    /**
     * Only these six types show an icon. Any other type, including an empty one, hides it with
     * GONE, so the icon takes no layout space.
     */
    private fun bindIcon(type: String, content: String, holder: ContactDetailsViewHolder, context: Context) {
        when (type) {
            "Telefon",
            "Teilen-Telefon",
            "Kopieren",
            "E-Mail",
            "Teilen-E-Mail",
            "Adresse" -> {
                holder.externalIcon.visibility = View.VISIBLE
                val iconRes = resolveIconRes(type, content, holder, context)
                holder.externalIcon.setImageDrawable(
                    DrawableUtil.getDrawable(holder.root.context, iconRes)
                )
            }
            else -> holder.externalIcon.visibility = View.GONE
        }
    }

    /**
     * Runs the action for the tapped row's type; the listener is notified first, even when the
     * type matches no branch.
     */
    private fun onItemAction(position: Int, holder: ContactDetailsViewHolder, view: View) {
        actionListener?.onAction()
        val type = items[position].type
        val content = items[position].content
        when (type) {
            "E-Mail" -> ContactActions.sendEmail(view.context, content, coordinatorLayout)
            "Teilen-E-Mail",
            "Teilen-Telefon" -> ContactActions.shareContact(type, content, view.context, coordinatorLayout)
            "Telefon" -> ContactActions.dialPhone(view.context, content, coordinatorLayout)
            "Adresse" -> { items[position].action?.run() }
            "Kopieren" -> {
                // Kopieren copies the content and then also runs the item's own action, if it has
                // one.
                ContactActions.copyText(view.context, content, coordinatorLayout)
                items[position].action?.run()
            }
            else -> holder.externalIcon.background = null
        }
    }

    override fun onBindViewHolder(holder: ContactDetailsViewHolder, position: Int) {
        val context = holder.root.context
        holder.titleView.text = items[position].title
        holder.contentView.text = items[position].content

        // The enterprise row is recognised only by its title exactly matching this localized
        // string, and only then gets the major tint.
        if (items[position].title == context.getString(R.string.ticket_details_enterprise)) {
            TextViewCompat.setCompoundDrawableTintList(holder.titleView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_major)))
        } else {
            TextViewCompat.setCompoundDrawableTintList(holder.titleView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_icon_tint)))
        }
        DrawableUtil.applyStyle(holder.titleView, items[position].style, 1)

        // Rows with an empty type get their click listener cleared, so a recycled holder does not
        // keep a click listener from an earlier bind.
        if (items[position].type != "")
            holder.root.setOnClickListener { view: View -> onItemAction(position, holder, view) }
        else
            holder.root.setOnClickListener(null)

        bindIcon(items[position].type, items[position].content, holder, context)
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ContactDetailsViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_recycler_view_kontakt_details, parent, false)

        return ContactDetailsViewHolder(view)
    }

    fun setActionListener(listener: OnActionListener?) {
        this.actionListener = listener
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks up the child views once, when the holder is created, so later binds reuse them.
     */
    class ContactDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
        val titleView: MaterialTextView = view.findViewById(R.id.kontakt_details_title)
        val contentView: MaterialTextView = view.findViewById(R.id.kontakt_details_inhalt)
        val externalIcon: ImageView = view.findViewById(R.id.kontakt_details_external_icon)
    }
}
