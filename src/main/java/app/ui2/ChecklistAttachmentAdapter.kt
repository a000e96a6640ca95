/*
 * Shows a list of attachment numbers as rows, each with an open button labelled with the number
 * and a delete card. Taps are passed on through openListener and deleteListener, which the owner
 * sets after construction; while a listener is null, that tap does nothing. The delete card is
 * shown or hidden from shouldShowDelete on every bind.
 */
package app.ui2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.telvilor.SitemanTicketSystem.R
import java.util.ArrayList

/**
 * RecyclerView.Adapter that manages a list of attachment numbers. Each item
 * exposes buttons to open the attachment or delete it. When the shouldShowDelete
 * flag is false, the delete button is hidden, allowing the user to only view
 * the attachment.
 */
class ChecklistAttachmentAdapter(val items: ArrayList<Int>, private var shouldShowDelete: Boolean) : RecyclerView.Adapter<ChecklistAttachmentAdapter.AttachmentViewHolder>() {
    fun interface OnDeleteListener {
        fun onDelete(attachmentId: Int)
    }

    fun interface OnOpenListener {
        fun onOpen(attachmentId: Int)
    }

    class AttachmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are nullable, so binding quietly skips a row whose layout lacks either id
         * instead of failing.
         */
        val openButton: MaterialButton?
        val deleteButton: MaterialCardView?

        init {
            val layout = view as RelativeLayout
            openButton = view.findViewById<MaterialButton>(R.id.item_checklist_attachment_open_button)
            deleteButton = view.findViewById<MaterialCardView>(R.id.item_checklist_attachment_delete_button)
        }
    }

    var openListener: OnOpenListener? = null
    var deleteListener: OnDeleteListener? = null

    override fun onBindViewHolder(holder: AttachmentViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.openButton?.text = items[position].toString()
        // The listener gets the attachment number, not the row index; items is read when the tap
        // happens, using the position captured at bind.
        holder.openButton?.setOnClickListener { view -> openListener?.onOpen(items[position]) }
        holder.deleteButton?.setOnClickListener { view ->
            deleteListener?.onDelete(items[position])
        }
        // Visibility is set on every bind, in both directions, because RecyclerView reuses held
        // views across rows.
        holder.deleteButton?.visibility = if (shouldShowDelete) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_checkliste_typ_attachment_item, parent, false)
        return AttachmentViewHolder(view)
    }

    override fun getItemCount(): Int = items.size
}
