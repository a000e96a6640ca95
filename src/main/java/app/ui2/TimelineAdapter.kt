/*
 * Shows a ticket's history as a vertical timeline in a RecyclerView, with one card per
 * TicketHistoryItem. Each bind does three things: it picks a rounded background and outer margins
 * from the row's place in the list, fills the two text lines, and maps the item's numeric status
 * to an icon and a card colour. The adapter's type string drives two choices. "Ticket" selects one
 * status table and every other value selects a second one, while "Wartung" also tints the row
 * background. The rows share no state except the item list and that type.
 */
package app.ui2

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.TicketHistoryItem
import app.ui.UiSupport

/**
 * The list size decides which row is drawn as first, last or single, so a row's background depends
 * on the whole list and not only on its own item. The type is compared by exact, case-sensitive
 * string equality.
 */
class TimelineAdapter(private var items: ArrayList<TicketHistoryItem>, private val type: String) : RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>() {
    /**
     * Each bind sets the background, the root margins, both texts, the icon and the card colour. A
     * recycled holder therefore shows none of these from the item it displayed before.
     */
    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        applyItemBackground(position, holder.frameLayout, holder.rootLayout, itemCount)
        holder.titleView.text = items[position].title
        holder.subtitleView.text = items[position].subtitle
        bindStatus(items[position].status, holder.imageView, holder.cardView)
    }

    /**
     * The view is inflated against the parent without being attached, so the root receives
     * RecyclerView.LayoutParams. applyItemBackground later casts to that type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_view_timeline, parent, false)
        return TimelineViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    class TimelineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout's root view must be a LinearLayout, or this cast fails when the holder is
         * created.
         */
        val rootLayout = view as LinearLayout
        /**
         * This frame carries the rounded background. applyItemBackground casts its layout params
         * to LinearLayout.LayoutParams, so it has to sit directly inside the root LinearLayout.
         */
        val frameLayout: FrameLayout = view.findViewById(R.id.item_timeline_frame_layout)
        val cardView: MaterialCardView = view.findViewById(R.id.item_timeline_image_karte)
        val imageView: ImageView = view.findViewById(R.id.item_timeline_image)
        val titleView: MaterialTextView = view.findViewById(R.id.item_timeline_text_1)
        val subtitleView: MaterialTextView = view.findViewById(R.id.item_timeline_text_2)
    }

    // Picks the rounded background and outer margins from the item's place in the list
    private fun applyItemBackground(position: Int, view: View, layout: LinearLayout, count: Int) {
        // Both casts are nullable. A view without layout params skips the margin changes instead
        // of failing, and its drawable is still replaced.
        val layoutParamsCardView = layout.layoutParams as RecyclerView.LayoutParams?
        val layoutParamsView = view.layoutParams as LinearLayout.LayoutParams?

        layoutParamsCardView?.topMargin = 0
        layoutParamsCardView?.bottomMargin = 0
        // Branch order matters. With count 1 the only row is also position 0 and the last
        // position, and checking count first gives it the single shape. With 3 rows, position 0
        // gets the top shape with margin_16 above, position 1 the centre shape, and position 2 the
        // bottom shape with margin_16 below. With 2 rows, no row uses the centre shape.
        when {
            count == 1 -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.square_single)
                // Margins are reset before this choice on every bind, so a recycled holder that
                // was once first or last does not keep its old top or bottom margin when it is
                // rebound in the middle.
                layoutParamsCardView?.topMargin = UiSupport.helper.dimenPx(R.dimen.margin_16)
                // A lone row gets margin_16 above but only margin_8 below, while the last row of a
                // longer list gets margin_16 below.
                layoutParamsCardView?.bottomMargin = UiSupport.helper.dimenPx(R.dimen.margin_8)
            }
            position == 0 -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.square_top)
                layoutParamsCardView?.topMargin = UiSupport.helper.dimenPx(R.dimen.margin_16)
            }
            position == count - 1 -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.square_bottom)
                layoutParamsCardView?.bottomMargin = UiSupport.helper.dimenPx(R.dimen.margin_16)
            }
            else -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.square_center)
            }
        }

        // The frame's top margin is forced to zero on every bind, whatever the inflated layout
        // set.
        layoutParamsView?.topMargin = 0
        // This runs after the background was replaced, so the tint applies to the drawable just
        // chosen. Rows of other types get the newly fetched drawable with no filter set here.
        applyWartungTint(view)
        // The modified params objects are assigned back so that both views pick up the new
        // margins.
        view.layoutParams = layoutParamsView
        layout.layoutParams = layoutParamsCardView
    }

    /**
     * Only an exact match on "Wartung" tints. SRC_ATOP draws color_major over the drawable's
     * pixels while keeping their alpha, so the rounded outline of the shape stays and only its
     * colour changes.
     */
    private fun applyWartungTint(view: View) {
        if (type == "Wartung") {
            val colorFilter = PorterDuffColorFilter(ContextCompat.getColor(view.context, R.color.color_major), PorterDuff.Mode.SRC_ATOP)
            view.background.colorFilter = colorFilter
        }
    }

    // Sets icon and card colour for the status code; tickets and other types use different tables
    private fun bindStatus(status: Int, imageView: ImageView, cardView: MaterialCardView) {
        // Every branch, the fallbacks included, sets both the icon and the card colour. Only
        // "Ticket" selects the first table. "Wartung" and any other string use the second.
        val context: Context = imageView.context
        when (type) {
            "Ticket" -> when (status) {
                1 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_projektleiter))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_1))
                }
                2 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_akzeptiert))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_2))
                }
                3 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_start_anfahrt))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_3))
                }
                4 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_location))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_4))
                }
                5 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_workaround))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_5))
                }
                6 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_check))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_6))
                }
                7 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_abbruch))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_7))
                }
                8 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_wartung))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_8))
                }
                9 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_abschluss))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_9))
                }
                10 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_anmelden))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_10))
                }
                // Codes 11 and 25 look identical, and both take the status 12 colour.
                11, 25 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_zurueckweisung))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_12))
                }
                12 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_zuordnung_entfernt))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_12))
                }
                13 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_abschluss))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_13))
                }
                // Codes 14 and 20 show the same on-hold icon and colour. Code 22 keeps that colour
                // with a different icon.
                14, 20 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_14))
                }
                15 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_erhalten))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_15))
                }
                16 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_bestaetigt))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_16))
                }
                17 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_update))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_17))
                }
                18 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_techniker_genehmigt))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_18))
                }
                // Codes 19 and 21 render identically.
                19, 21 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_abschlussbericht_gesendet))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_19))
                }
                22 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold_abgelehnt))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_14))
                }
                23 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_storniert))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_10))
                }
                24 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_error))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_12))
                }
                26 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_vorbereitet_intern))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_9))
                }
                27 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_vorbereitet_extern))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_9))
                }
                28 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_bearbeitung_extern))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_9))
                }
                29 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_ticket_mit_mga))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_5))
                }
                else -> {
                    // Any code outside 1 to 29, such as 0, a negative value or 30, falls back to
                    // the generic ticket icon on color_primary.
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_ticket))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_primary))
                }
            }
            else -> when (status) {
                1 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_projektleiter))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_1))
                }
                2 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_akzeptiert))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_2))
                }
                3 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_start_anfahrt))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_3))
                }
                4 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_location))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_4))
                }
                6 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_check))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_6))
                }
                7 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_abbruch))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_7))
                }
                8 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_wartung))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_8))
                }
                9 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_abschluss))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_9))
                }
                10 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_anmelden))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_10))
                }
                11 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_zurueckweisung))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_12))
                }
                12 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_zuordnung_entfernt))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_12))
                }
                13 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_wartungsprotokoll))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_13))
                }
                // Code 14 takes the status 9 colour, and the status 14 colour goes to code 15
                // instead.
                14 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_freigegeben))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_9))
                }
                15 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_status_onhold))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_ticket_status_14))
                }
                else -> {
                    // Any code not listed, 5 among them, shows the same icon as code 8 on
                    // color_major, the colour that the Wartung tint also uses.
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resource_wartung))
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_major))
                }
            }
        }
    }
}
