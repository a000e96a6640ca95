/*
 * Shows HistoryEntry records as cards in a RecyclerView, splitting each entry's datum into
 * separate date and time views and cutting the text to two lines. The adapter handles no taps
 * itself. Card, pin and copy taps go to whichever of the three optional listeners the host has
 * set. Every bind and every tap reads the shared items list by position, so the host must notify
 * the adapter after it changes that list.
 */
package app.ui2

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.HistoryEntry
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R

/* Adapter */
class ClipboardAdapter(
    items: ArrayList<HistoryEntry>
) : RecyclerView.Adapter<ClipboardAdapter.ClipboardViewHolder>() {

    /**
     * Callers can read and mutate the list's contents but cannot swap in another list, so this
     * list must be the one that notify calls refer to.
     */
    var items: ArrayList<HistoryEntry> = items
        private set

    /* Listener */
    interface OnEntryClickListener {
        fun onEntryClick(entry: HistoryEntry, position: Int)
    }

    /* Listener */
    interface OnPinClickListener {
        /**
         * newState receives the entry's isRead value as it was before the tap, so the listener
         * decides what to flip and store.
         */
        fun onPinToggled(newState: Boolean, position: Int, entry: HistoryEntry)
    }

    /* Listener */
    /* Enables copy-to-clipboard behavior from UI */
    interface OnCopyListener {
        fun onCopy(text: String)
    }

    /**
     * All three listeners start null, and the safe calls below turn a tap with no listener into a
     * no-op.
     */
    private var entryClickListener: OnEntryClickListener? = null
    private var pinClickListener: OnPinClickListener? = null
    private var copyListener: OnCopyListener? = null

    /* ViewHolder */
    class ClipboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root must be a MaterialCardView, or this cast throws when the holder
         * is created.
         */
        val card : MaterialCardView   = itemView as MaterialCardView
        val dateView : MaterialTextView = itemView.findViewById(R.id.item_zwischenablage_datum)
        val timeView : MaterialTextView = itemView.findViewById(R.id.item_zwischenablage_zeit)
        val textView : MaterialTextView = itemView.findViewById(R.id.item_zwischenablage_text)
        val pinView  : ImageView        = itemView.findViewById(R.id.item_zwischenablage_pin)
        val copyView : ImageView        = itemView.findViewById(R.id.item_zwischenablage_copy)

    }

    /* Set item listeners */
    fun setOnEntryClickListener(listener: OnEntryClickListener?) {
        entryClickListener = listener
    }

    /* Set copy listener from host UI */
    fun setOnCopyListener(listener: OnCopyListener?) {
        copyListener = listener
    }

    /* Set item listeners */
    fun setOnPinClickListener(listener: OnPinClickListener?) {
        pinClickListener = listener
    }

    /**
     * attachToRoot is false because RecyclerView attaches the view itself, while the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClipboardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_zwischenablage, parent, false)
        return ClipboardViewHolder(view)
    }

    /* Put data in fields */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ClipboardViewHolder, position: Int) {
        // For a datum "A B", date shows "A" and time shows "B". With no space, both substring
        // calls return the whole string, so both views show it.
        val fullDate = items[position].datum
        holder.dateView.text = "${fullDate.substringBefore(" ")}"
        holder.timeView.text = "${fullDate.substringAfter(" ")}"
        holder.textView.text = "${items[position].text}"

        holder.textView.ellipsize = TextUtils.TruncateAt.END
        holder.textView.maxLines  = 2

        /* Pin icons */
        holder.pinView.setImageResource(
            if (items[position].isRead) R.drawable.resource_pin_2 else R.drawable.resource_pin_1
        )

        /* Events */
        holder.card.setOnClickListener { view ->
            entryClickListener?.onEntryClick(items[position], position)
        }

        /* Pin click, passes the current pin state */
        holder.pinView.setOnClickListener { view ->
            pinClickListener?.onPinToggled(items[position].isRead, position, items[position])
        }

        /* Copy to Clipboard */
        holder.copyView.setOnClickListener {
            copyListener?.onCopy(items[position].text)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
