/*
 * Shows alarms as colored cards and opens the alarm detail screen when a card is tapped.
 * onBindViewHolder fills each card with the alarm's severity and network element number.
 * applyStatusColors then colors the card from that severity. Each card gets a click listener that
 * calls openAlarm. openAlarm passes the whole list and the tapped index to AlarmActivity through
 * its static fields before starting it.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.AlarmActivity
import app.model.Alarm
import app.ui.UiSupport

/**
 * RecyclerView-Adapter für die Alarm-Übersichtsliste.
 * Zeigt MaterialCardView-Items mit Status und Netzelementnummer.
 * Beim Klick wird die AlarmActivity mit der gesamten Alarm-Liste gestartet.
 */
class AlarmAdapter(private var alarms: ArrayList<Alarm>) :
    RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder>() {

    class AlarmViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The inflated item layout's root must be a MaterialCardView, or this cast throws a
         * ClassCastException.
         */
        val card: MaterialCardView = view as MaterialCardView
        val valueView: MaterialTextView = view.findViewById(R.id.item_alarm_status_wert)
        val numberView: MaterialTextView = view.findViewById(R.id.item_alarm_status_nummer)
    }

    /** Öffnet die AlarmActivity mit der gesamten Alarm-Liste und dem geklickten Item als Auswahl. */
    private fun openAlarm(
        alarmAdapter: AlarmAdapter,
        position: Int,
        context: Context?,
        view: View?
    ) {
        // Both static fields are set before startActivity, so AlarmActivity can read them when it
        // starts. The list itself is handed over, not a copy, so AlarmActivity sees the adapter's
        // current list.
        AlarmActivity.alarms = alarmAdapter.alarms
        AlarmActivity.selectedIndex = position
        // With a null context nothing is started, but the static fields above are still
        // overwritten.
        context?.startActivity(Intent(context, AlarmActivity::class.java))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recycler_view_alarme,
            parent,
            false
        )
        return AlarmViewHolder(view)
    }

    /**
     * Befüllt ein Card-Item mit Status-Text, Netzelementnummer und Prioritätsfarbe.
     */
    override fun onBindViewHolder(holder: AlarmViewHolder, position: Int) {
        val context = holder.card.context

        UiSupport.helper.setHorizontalMargins(position, holder.card, itemCount)

        // The raw severity can be null here, and then the text view is left empty.
        holder.valueView.text = alarms[position].getPerceivedSeverity()
        holder.numberView.text = alarms[position].getNetworkElementNumber()

        // A null severity becomes "" before the color lookup, so getPriorityColor always receives
        // a non-null string.
        val status = alarms[position].getPerceivedSeverity() ?: ""
        applyStatusColors(status, holder.valueView, holder.card)

        // The listener is replaced on every bind and captures this bind's position, so a recycled
        // card opens the alarm it currently shows.
        holder.card.setOnClickListener { view -> openAlarm(this, position, context, view) }
        holder.card.shapeAppearanceModel =
            UiSupport.helper.applyShapeDefaults(holder.card.shapeAppearanceModel)
    }

    override fun getItemCount(): Int = alarms.size

    /** Setzt Textfarbe und Kartenhintergrund konsistent aus dem zentralen Prioritäts-Mapping von UiSupport.getPriorityColor(). */
    private fun applyStatusColors(status: String, valueView: MaterialTextView, card: MaterialCardView) {
        // Text color and card background both come from the same getPriorityColor result for the
        // status.
        valueView.setTextColor(ColorStateList.valueOf(UiSupport.helper.getPriorityColor(status, valueView.context)))
        card.setCardBackgroundColor(ColorStateList.valueOf(UiSupport.helper.getPriorityColor(status, valueView.context)))
    }
}
