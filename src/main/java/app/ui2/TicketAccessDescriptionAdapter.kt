/*
 * Binds each SiteAccess record to a card with owner text, seven text fields and an edit button,
 * and hands edited values back through OnSaveListener. The edit button toggles a flag created per
 * bind. The first tap enables all seven fields and focuses the first one. The second tap collects
 * the texts and calls onSave. Only the Runnable passed to onSave disables the fields again and
 * resets the flag and the button label. For read-only records, each blank field card is hidden,
 * and an empty notice appears when all seven are blank. Editable records keep every card visible.
 */
package app.ui2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.SiteAccess
import app.ui.UiSupport
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * RecyclerView.Adapter that displays access descriptions (Zugangsbeschreibungen) for a list of
 * site‑access records. Each item shows the owner information and several
 * editable text fields. Cards whose field is blank are hidden when the
 * entry is not editable.
 */
class TicketAccessDescriptionAdapter(private var items: ArrayList<SiteAccess>, private var listener: OnSaveListener?) : RecyclerView.Adapter<TicketAccessDescriptionAdapter.AccessDescriptionViewHolder>() {

    /**
     * Carries the record id, the seven field texts and a callback. The adapter stays in edit mode
     * until onFinish runs, so an implementation that never calls it leaves the fields enabled and
     * the button on its save label.
     */
    fun interface OnSaveListener {
        fun onSave(entryId: Int, directions: String, keySafe: String, access: String, accessWay: String, contact: String, notes: String, comment: String, onFinish: Runnable)
    }

    class AccessDescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ownerInfo: MaterialTextView = view.findViewById(R.id.zugangsbeschreibung_info_eigentuemer)
        val emptyInfo: MaterialTextView = view.findViewById(R.id.zugangsbeschreibung_info_empty)

        /**
         * Card n and text n form a pair: bindField toggles card n while text n gets the value. The
         * mapping is 1 directions, 2 notes, 3 keySafe, 4 access, 5 accessWay, 6 contact, 7
         * internComment.
         */
        val card1: LinearLayout = view.findViewById(R.id.zugangsbeschreibung_info_card_1)
        val card2: LinearLayout = view.findViewById(R.id.zugangsbeschreibung_info_card_2)
        val card3: LinearLayout = view.findViewById(R.id.zugangsbeschreibung_info_card_3)
        val card4: LinearLayout = view.findViewById(R.id.zugangsbeschreibung_info_card_4)
        val card5: LinearLayout = view.findViewById(R.id.zugangsbeschreibung_info_card_5)
        val card6: LinearLayout = view.findViewById(R.id.zugangsbeschreibung_info_card_6)
        val card7: LinearLayout = view.findViewById(R.id.zugangsbeschreibung_info_card_7)

        val text1: CustomAppCompatEditText = view.findViewById(R.id.zugangsbeschreibung_info_text_card_1)
        val text2: CustomAppCompatEditText = view.findViewById(R.id.zugangsbeschreibung_info_text_card_2)
        val text3: CustomAppCompatEditText = view.findViewById(R.id.zugangsbeschreibung_info_text_card_3)
        val text4: CustomAppCompatEditText = view.findViewById(R.id.zugangsbeschreibung_info_text_card_4)
        val text5: CustomAppCompatEditText = view.findViewById(R.id.zugangsbeschreibung_info_text_card_5)
        val text6: CustomAppCompatEditText = view.findViewById(R.id.zugangsbeschreibung_info_text_card_6)
        val text7: CustomAppCompatEditText = view.findViewById(R.id.zugangsbeschreibung_info_text_card_7)

        val editButton: MaterialButton = view.findViewById(R.id.zugangsbeschreibung_edit_button)
    }

    /**
     * Enables or disables all seven fields together. It is the only place the adapter changes
     * their enabled state: on entering edit mode and inside the save callback.
     */
    private fun setFieldsEnabled(holder: AccessDescriptionViewHolder, enabled: Boolean) {
        holder.text1.isEnabled = enabled
        holder.text2.isEnabled = enabled
        holder.text3.isEnabled = enabled
        holder.text4.isEnabled = enabled
        holder.text5.isEnabled = enabled
        holder.text6.isEnabled = enabled
        holder.text7.isEnabled = enabled
    }

    override fun onBindViewHolder(holder: AccessDescriptionViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Retrieve values from the model at the current adapter position.
        val ownerInfo = items[holder.adapterPosition].customer
        val directions = items[holder.adapterPosition].directions
        val notes = items[holder.adapterPosition].notes
        val keySafe = items[holder.adapterPosition].keySafe
        val access = items[holder.adapterPosition].access
        val accessWay = items[holder.adapterPosition].accessRoad
        val contact = items[holder.adapterPosition].contact
        val comment = items[holder.adapterPosition].internComment
        // isEditable drives three things below: whether the edit button shows, whether blank cards
        // may hide, and whether the empty notice can appear.
        val isEditable = items[holder.adapterPosition].isEditable

        // The edit button is only visible when the entry is editable.
        holder.editButton.visibility = if (isEditable) View.VISIBLE else View.GONE
        // A BooleanRef lets the click lambda and the save Runnable share one mutable flag. A fresh
        // one starting at false is made on every bind, so a rebound holder begins in the first-tap
        // state.
        val isButtonClicked = Ref.BooleanRef()
        isButtonClicked.element = false
        holder.editButton.setOnClickListener {
            // false means this tap enters edit mode; true means this tap saves.
            if (!isButtonClicked.element) {
                // Switch into edit mode.
                setFieldsEnabled(holder, true)
                holder.text1.requestFocus()
                UiSupport.showKeyboard(holder.text1)
                // Puts the cursor after the existing text of the first field rather than at its
                // start.
                holder.text1.setSelection(holder.text1.length())
                isButtonClicked.element = true
                // While in edit mode, the button shows the save string and the next tap takes the
                // save branch.
                holder.editButton.text = holder.editButton.context?.getString(R.string.dienstplan_abwesenheit_speichern)
            } else {
                // Save changes – close keyboard and pass the values to the listener.
                UiSupport.hideKeyboard(holder.text7)
                // The id is looked up at tap time through the holder's current adapter position,
                // not the position passed to this bind.
                val entryId = items[holder.adapterPosition].id
                // Values are read from the fields, not the model, following the card pairing.
                // text2 holds notes and text3 holds keySafe, which is why the reads do not follow
                // field order.
                val directions = holder.text1.text.toString()
                val keySafe = holder.text3.text.toString()
                val access = holder.text4.text.toString()
                val accessWay = holder.text5.text.toString()
                val contact = holder.text6.text.toString()
                val notes = holder.text2.text.toString()
                val comment = holder.text7.text.toString()
                // Nothing is reset before this call. The fields stay editable and the flag stays
                // true until the listener runs the Runnable, so another tap before then calls
                // onSave again.
                listener?.onSave(entryId, directions, keySafe, access, accessWay, contact, notes, comment, Runnable {
                    // After save, revert to read‑only mode and update button text.
                    setFieldsEnabled(holder, false)
                    isButtonClicked.element = false
                    holder.editButton.text = holder.editButton.context?.getString(R.string.dienstplan_abwesenheit_bearbeiten)
                })
            }
        }

        // Populate the owner information and fields with safe text.
        holder.ownerInfo.text = ownerInfo
        // The owner line hides when blank, whether or not the record is editable.
        holder.ownerInfo.visibility = if (UiSupport.isBlankText(ownerInfo)) View.GONE else View.VISIBLE
        // Each card is hidden only when its value is blank and the entry is read-only; otherwise
        // bindField sets it back to visible.
        holder.text1.setText(bindField(holder.card1, directions, isEditable))
        holder.text2.setText(bindField(holder.card2, notes, isEditable))
        holder.text3.setText(bindField(holder.card3, keySafe, isEditable))
        holder.text4.setText(bindField(holder.card4, access, isEditable))
        holder.text5.setText(bindField(holder.card5, accessWay, isEditable))
        holder.text6.setText(bindField(holder.card6, contact, isEditable))
        holder.text7.setText(bindField(holder.card7, comment, isEditable))

        // The 'empty' view is shown only when every card is hidden.
        val allHidden = !isEditable && listOf(directions, notes, keySafe, access, accessWay, contact, comment).all { UiSupport.isBlankText(it) }
        holder.emptyInfo.visibility = if (allHidden) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessDescriptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_ticket_zugangs_beschreibungen, parent, false)
        return AccessDescriptionViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    private fun hasValueToShow(value: String?, isEditable: Boolean): Boolean {
        return !UiSupport.isBlankText(value) && !isEditable
    }

    /**
     * Visibility is set in both directions because held views are reused. A card hidden for one
     * record must be shown again for the next.
     */
    private fun bindField(card: LinearLayout, value: String?, isEditable: Boolean): String {
        // When a field is empty and the entry is not editable, hide that card; otherwise show it.
        card.visibility = if (UiSupport.isBlankText(value) && !isEditable) View.GONE else View.VISIBLE
        // Null becomes an empty string, so setText clears any text left in a reused field by a
        // previously bound record.
        return value ?: ""
    }
}
