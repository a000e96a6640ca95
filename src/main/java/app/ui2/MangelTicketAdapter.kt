/*
 * Shows MgaSummary entries as cards in a RecyclerView and offers a popup menu on each card for
 * changing priority or opening documents, photos or comments. onBindViewHolder fills each card,
 * tints the priority text by severity and wires two clicks. A card click goes to the optional
 * OnMangelItemClickListener, and an info-icon click goes through showItemMenu to the companion's
 * showMenu. showMenu builds the menu with item ids 1 to 4 and routes a chosen item to
 * handleMenuItem, which starts the matching screen with the ticket's id, type, owner and number.
 * The ticket type and coordinator layout given to the constructor are passed along unchanged to
 * every menu.
 */
package app.ui2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MangelticketsPrioritaetActivity

import java.util.ArrayList

import app.model.ActivityLauncher
import app.model.DokumenteActivityParcelable
import app.model.FotosActivityParcelable
import app.model.KommentarActivityParcelable
import app.model.MgaSummary

import app.ui.PopupMenuStyler
import app.ui.TicketViewHelper
import app.ui.UiSupport

class MangelTicketAdapter(list: ArrayList<MgaSummary>, typ: String, f: CoordinatorLayout?) :
    RecyclerView.Adapter<MangelTicketAdapter.MangelViewHolder>() {
    private var items: ArrayList<MgaSummary>
    /**
     * This is not shown on the cards; it is only forwarded to the document, photo and comment
     * screens.
     */
    private val ticketType: String
    /**
     * This may be null and is handed only to the priority screen.
     */
    private val coordinatorLayout: CoordinatorLayout?

    private var listener: OnMangelItemClickListener? = null

    init {
        items = list
        ticketType = typ
        coordinatorLayout = f
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangelViewHolder {
        val view: View
        view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_mangelticket, parent, false)
        return MangelTicketAdapter.MangelViewHolder(view)
    }

    interface OnMangelItemClickListener {
        fun onItemClick(item: MgaSummary)
    }

    override fun onBindViewHolder(holder: MangelViewHolder, position: Int) {
        val context = holder.card.context
        UiSupport.helper.setRecyclerVerticalMargins(position, holder.card, itemCount)
        TicketViewHelper.applyOwnerIcon(holder.ownerCard, holder.ownerIcon, items[position].owner)
        holder.titleView.text = items[position].title
        holder.partnerView.text = items[position].ticketNumber
        // severityLevel is the format argument of this string resource, and the same level picks
        // the tint colour below.
        holder.priorityView.text = context?.getString(
            R.string.mangeltickets_view_prioritaet, items[position].severityLevel
        )
        val color = ColorStateList.valueOf(
            TicketViewHelper.priorityColor(
                items[position].severityLevel,
                context
            )
        )
        TextViewCompat.setCompoundDrawableTintList(holder.priorityView, color)
        holder.descriptionView.text = items[position].description
        // Long descriptions are cut to four lines with a trailing ellipsis. Both properties are
        // set on every bind, so a recycled row keeps the same limit.
        holder.descriptionView.ellipsize = TextUtils.TruncateAt.END
        holder.descriptionView.maxLines = 4
        holder.infoIcon.setOnClickListener { v ->
            showItemMenu(
                context,
                position,
                v
            )
        }
        // The new shape is derived from the card's existing shape model rather than built from
        // scratch.
        holder.card.shapeAppearanceModel = TicketViewHelper.cardShapeWithRoundedMargins(
            holder.card.shapeAppearanceModel
        )
        holder.card.setOnClickListener { v -> notifyItemClicked(position, v) }
    }

    /**
     * Reads the item at position and hands its fields to showMenu. A null owner or severityLevel
     * becomes -1 because showMenu takes plain Ints.
     */
    private fun showItemMenu(context: Context, position: Int, v: View) {
        MangelMenuHelper.showMenu(
            v,
            context,
            items[position].mgaId,
            items[position].title,
            ticketType,
            items[position].owner ?: -1,
            items[position].ticketNumber,
            items[position].severityLevel ?: -1,
            coordinatorLayout
        )
    }

    private fun notifyItemClicked(position: Int, v: View) {
        // With no listener set, card clicks do nothing.
        if (listener != null) listener!!.onItemClick(items[position])
    }

    fun setOnItemClickListener(listener: OnMangelItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class MangelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView
        val ownerCard: MaterialCardView
        val ownerIcon: ImageView
        val titleView: MaterialTextView
        val partnerView: MaterialTextView
        val priorityView: MaterialTextView
        val descriptionView: MaterialTextView
        val infoIcon: ImageView

        init {
            // The inflated layout's root must be a MaterialCardView, otherwise this cast throws
            // when the holder is created.
            card = view as MaterialCardView
            ownerCard = view.findViewById(R.id.item_mangeltickets_owner_karte)
            ownerIcon = view.findViewById(R.id.item_mangeltickets_owner_icon)
            titleView = view.findViewById(R.id.item_mangeltickets_title)
            partnerView = view.findViewById(R.id.item_mangeltickets_ticketnummer_partner)
            priorityView = view.findViewById(R.id.item_mangeltickets_prioritaet)
            descriptionView = view.findViewById(R.id.item_mangeltickets_description)
            infoIcon = view.findViewById(R.id.item_mangeltickets_info)
        }
    }

    /**
     * Kept in the companion so showMenu can be called with only the values a ticket needs, without
     * an adapter instance.
     */
    companion object MangelMenuHelper {
        @SuppressLint("RestrictedApi")
        fun showMenu(
            view: View,
            context: Context?,
            mgaId: Int,
            title: String?,
            ticketType: String,
            owner: Int,
            ticketNumber: String?,
            severityLevel: Int,
            coordinatorLayout: CoordinatorLayout?
        ) {
            // Without a context no strings or drawables can be loaded, so nothing is built.
            if (context == null) return
            // The popup is built on the context returned by PopupMenuStyler. The caller's own
            // context is still used for strings, icons and the activities started later.
            val themeContext = PopupMenuStyler.createPopupThemeContext(context)
            val popup = PopupMenu(themeContext, view)
            val menu = popup.getMenu()
            if (menu is MenuBuilder) {
                // setOptionalIconsVisible is a restricted MenuBuilder call, which is why the lint check is suppressed
                // on showMenu. It only runs when the menu really is a MenuBuilder, so other menu
                // types skip it.
                menu.setOptionalIconsVisible(true)
            }

            // The numeric ids 1 to 4 serve both as display order and as the keys handleMenuItem
            // switches on, so changing one here means changing the matching branch there.
            menu.add(Menu.NONE, 1, 1, context.getString(R.string.mangeltickets_prioritaet_aendern))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_uhr))
            menu.add(Menu.NONE, 2, 2, context.getString(R.string.dokumente_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_dokument))
            menu.add(Menu.NONE, 3, 3, context.getString(R.string.fotos_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_image_add))
            menu.add(Menu.NONE, 4, 4, context.getString(R.string.kommentar_title))
                .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_kommentar))

            // All ticket values are captured here, so a later selection uses the values that were
            // current when the menu was built.
            popup.setOnMenuItemClickListener { item ->
                handleMenuItem(
                    mgaId,
                    title,
                    severityLevel,
                    coordinatorLayout,
                    context,
                    ticketType,
                    owner,
                    ticketNumber,
                    item
                )
            }

            PopupMenuStyler.tintMenuIcons(popup, context)
        }

        /**
         * Returns true for every item, including unknown ids, so each click on the popup is
         * reported as handled.
         */
        private fun handleMenuItem(
            mgaId: Int,
            title: String?,
            severityLevel: Int,
            coordinatorLayout: CoordinatorLayout?,
            context: Context,
            ticketType: String,
            owner: Int,
            ticketNumber: String?,
            item: MenuItem
        ): Boolean {
            when (item.itemId) {
                // Priority: the ticket id, title, current level and coordinator layout are passed
                // through the activity's static setters before startActivity, since the Intent
                // itself carries no extras.
                1 -> {
                    MangelticketsPrioritaetActivity.setItemId(mgaId)
                    MangelticketsPrioritaetActivity.setSubtitle(title)
                    MangelticketsPrioritaetActivity.setCurrentPriority(severityLevel)
                    MangelticketsPrioritaetActivity.setSharedLayout(coordinatorLayout)
                    context.startActivity(
                        Intent(context, MangelticketsPrioritaetActivity::class.java)
                    )
                    return true
                }

                2 -> {
                    val dokumenteActivityParcelable =
                        DokumenteActivityParcelable(mgaId, ticketType, owner, ticketNumber)
                    ActivityLauncher().startDokumenteActivity(context, dokumenteActivityParcelable)
                    return true
                }

                // Photos take the same four values as documents and comments, plus a fixed true
                // flag.
                3 -> {
                    val fotosActivityParcelable =
                        FotosActivityParcelable(mgaId, ticketType, owner, ticketNumber, true)
                    ActivityLauncher().startFotosActivity(context, fotosActivityParcelable)
                    return true
                }

                4 -> {
                    val kommentarActivityParcelable =
                        KommentarActivityParcelable(mgaId, ticketType, owner, ticketNumber)
                    ActivityLauncher().startKommentarActivity(context, kommentarActivityParcelable)
                    return true
                }

                else -> return true
            }
        }
    }
}
