/*
 * Lists the documents attached to a ticket or maintenance record as cards and lets the user open,
 * view the note of, delete or copy each one. onBindViewHolder fills a card from a HistoryDocument,
 * wiring a tap on the card to open its link and a tap on the options button to build a popup menu
 * whose item ids 1, 2 and 3 are handled in onMenuItemClick. Deletion passes through a confirmation
 * dialog, deleteAfterConfirm, deleteItem and a Retrofit call chosen by typ.
 * DokumenteDeleteCallback reports the outcome on root and runs callback after success. id belongs
 * to the owning record, while each document carries its own id.
 */
package app.ui2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.TooltipCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.HistoryDocument
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.ConfirmDialogHelper
import app.ui.ContactActions
import app.ui.CustomTabsLauncher
import app.ui.DialogBuilder
import app.ui.LoadingDialog
import app.ui.PopupMenuStyler
import app.ui.TicketHistoryActions
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * When rot is true, the delete entry is left out of the menu. root receives snackbars and errors,
 * and callback runs after a successful delete. typ selects the backend and, together with typId
 * and ticketNumber, feeds the history action.
 */
class DocumentsAdapter2(

    private var id: Int,
    private var list: ArrayList<HistoryDocument>,
    private val rot: Boolean,
    private var root: CoordinatorLayout?,
    private var callback: Runnable?,
    private val typ: String,
    private val typId: Int,
    private val ticketNumber: String

) : RecyclerView.Adapter<DocumentsAdapter2.DokumenteViewHolder>() {

    class DokumenteViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The inflated row's root view must itself be a MaterialCardView, or this cast throws.
         */
        val card: MaterialCardView = view as MaterialCardView
        val menu: ImageView = view.findViewById(R.id.item_dokumente_online_optionen_button)
        val name: MaterialTextView = view.findViewById(R.id.item_dokumente_online_name)
        val notiz: MaterialTextView = view.findViewById(R.id.item_dokumente_online_notiz)
        /**
         * Each holder owns one loading dialog built from the card's context and reused across its
         * binds; that dialog's context also serves for the API client and the note dialog.
         */
        val ladenUtil: LoadingDialog = LoadingDialog(card.context)
        val icon: ImageView = view.findViewById(R.id.item_dokumente_online_icon)
    }

    /**
     * Sends nothing when either the record id or the document id is -1, which is what a document
     * without an id maps to in onOptionsClick. "Ticket" and "Ticket_Verlauf" go to TicketService,
     * "Wartung" and "Wartung_Verlauf" to MaintenanceApi, and any other typ issues no request. Both
     * calls share DokumenteDeleteCallback with the same loading dialog.
     */
    private fun deleteItem(idDok: Int, ladenUtil: LoadingDialog) {

        if (id != -1 && idDok != -1) {

            if (typ == "Ticket" || typ == "Ticket_Verlauf") {

                ApiClientFactory.instance.getClient(ladenUtil.context)
                    .create(TicketService::class.java)
                    .deleteTicketDocument(id, idDok)
                    .enqueue(DokumenteDeleteCallback(ladenUtil))

            } else if (typ == "Wartung" || typ == "Wartung_Verlauf") {

                ApiClientFactory.instance.getClient(ladenUtil.context)
                    .create(MaintenanceApi::class.java)
                    .deleteMaintenanceDocument(id, idDok)
                    .enqueue(DokumenteDeleteCallback(ladenUtil))
            }
        }
    }

    /**
     * Ids 1, 2 and 3 match the entries added in showOptionsMenu; any other id does nothing, and
     * true is returned in every case so the click counts as handled.
     */
    private fun onMenuItemClick(
        ladenUtil: LoadingDialog,
        position: Int,
        context: Context,
        idDok: Int,
        menuItem: MenuItem
    ): Boolean {

        when (menuItem.itemId) {

            1 -> {

                showNoteDialog(ladenUtil.context, position)
            }
            2 -> {

                // The delete itself is started only from the lambda passed to the confirmation
                // dialog.
                ConfirmDialogHelper.showConfirmDialog(
                    UiSupport.getActivityFromContext(context),
                    "dokumente",
                    false
                ) {
                    deleteAfterConfirm(ladenUtil, idDok)

                }
            }
            3 -> {

                // Copies the link, or an empty text when it is null, using root for feedback. It
                // then builds the typed history action from the same link plus typ, the ticket
                // number, the record id as text and typId, and runs it at once.
                ContactActions.copyText(context, list[position].link ?: "", root)

                TicketHistoryActions.typedHistoryAction(
                    list[position].link ?: "",
                    typ,
                    ticketNumber,
                    id.toString(),
                    typId
                ).run()
            }
        }

        return true
    }

    private fun deleteAfterConfirm(ladenUtil: LoadingDialog, idDok: Int) {

        // The loading dialog is shown before the request is queued, and DokumenteDeleteCallback
        // dismisses it on both response and failure.
        ladenUtil.show()
        deleteItem(idDok, ladenUtil)
    }

    private fun showNoteDialog(context: Context?, position: Int) {

        if (context == null)
            return

        // The context is cast to Activity, so this needs an Activity context. The dialog is
        // read-only and shows the note, or an empty text when it is null; any result just
        // dismisses it.
        val dialog: DialogBuilder =
            DialogBuilder(context as Activity).apply {

                setTitle(context.getString(R.string.adapter_notiz_anzeigen))
                setHideCheck(true)
                setShowEmptyNote(true)
                setEditable(false)
                setCancelable(true)
                setText(list[position].note ?: "")
                setHint(context.getString(R.string.adapter_notiz_hinzufuegen_hint))
            }

        dialog.setOnDialogListener(object : DialogBuilder.DialogListener {

            override fun onResult(button: String, text: String) {

                dialog.dismiss()
            }
        })

        dialog.show()
    }

    private fun openLink(position: Int, view: View) {

        // The hosting Activity is resolved from the view's context, and a null link falls back to
        // a fixed default address.
        val appContext: Activity? = UiSupport.getActivityFromContext(view.context)

        CustomTabsLauncher.openUrlInLayout(
            context = appContext,
            root = root,
            url = list[position].link ?: "https://www.vendor.example",
        )
    }

    /**
     * Builds the options popup in a themed context. The lint suppression covers
     * MenuBuilder.setOptionalIconsVisible, a restricted library API that lets the menu items draw
     * their icons.
     */
    @SuppressLint("RestrictedApi")
    fun showOptionsMenu(
        view: View,
        context: Context?,
        idDok: Int,
        ladenUtil: LoadingDialog,
        position: Int
    ) {

        if (context == null)
            return

        PopupMenu(PopupMenuStyler.createPopupThemeContext(context), view).apply {

            if (menu is MenuBuilder) {
                val menuBuilder: MenuBuilder = menu as MenuBuilder
                menuBuilder.setOptionalIconsVisible(true)
            }

            // Entries are added only when they apply: id 1 (show note) when the note isn't blank,
            // id 2 (delete) unless rot, and id 3 (copy link) when the link isn't blank. For a
            // document with a note, no link and rot false, the menu holds ids 1 and 2.
            if (!UiSupport.isBlank(list[position].note)) {

                menu.add(Menu.NONE, 1, 1, context.getString(R.string.adapter_notiz_anzeigen))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_eye))
            }

            if (!rot)
                menu.add(
                    Menu.NONE,
                    2,
                    2,
                    context.getString(R.string.dokumente_adapter_notiz_tool_tip_2)
                )
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_delete))

            if (!UiSupport.isBlank(list[position].link))
                menu.add(Menu.NONE, 3, 3, context.getString(R.string.dokumente_adapter_notiz_tool_tip_4))
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.resource_copy))

            // The listener keeps the position and idDok given to this call, so a click acts on the
            // row as it was when the menu was built.
            setOnMenuItemClickListener { item ->
                return@setOnMenuItemClickListener onMenuItemClick(ladenUtil, position, context, idDok, item)
            }

            PopupMenuStyler.tintMenuIcons(this, context)
        }
    }

    private fun onOptionsClick(context: Context?, position: Int, holder: DokumenteViewHolder, view: View) {

        // A null document id becomes -1, which deleteItem treats as a reason to send nothing.
        showOptionsMenu(view, context, list[position].id ?: -1, holder.ladenUtil, position)
    }

    override fun onBindViewHolder(holder: DokumenteViewHolder, position: Int) {

        UiSupport.setVerticalMargins(position, holder.card, itemCount)
        // The name is the link's last path segment: a link ending in "/docs/report.pdf" shows
        // "report.pdf", a link with no slash shows in full, and a null link leaves the name empty.
        holder.name.text = list[position].link?.substringAfterLast("/")
        holder.notiz.text = list[position].note
        holder.icon.setImageResource(R.drawable.resource_dokument)

        val context: Context? = holder.card.context
        TooltipCompat.setTooltipText(
            holder.menu,
            context?.getString(R.string.dokumente_adapter_notiz_tool_tip_3)
        )

        // Null or whitespace-only notes hide the note view. Visibility is set in both branches
        // because a recycled holder keeps the previous row's state.
        list[position].note.let {
            if (it == null || it.trim().isEmpty())
                holder.notiz.visibility = View.GONE
            else
                holder.notiz.visibility = View.VISIBLE
        }

        // Both click listeners keep the position passed to this bind.
        holder.card.setOnClickListener { view ->
            openLink(position, view)
        }

        holder.menu.setOnClickListener { view ->
            onOptionsClick(context, position, holder, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DokumenteViewHolder {

        val inflater: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_dokumente_online, parent, false)
        return DokumenteViewHolder(inflater)
    }

    override fun getItemCount(): Int {

        return list.size
    }

    /**
     * Declared inner so it can reach the adapter's root and callback.
     */
    inner class DokumenteDeleteCallback(private val ladenUtil: LoadingDialog) : Callback<Any?> {
        override fun onFailure(call: Call<Any?>, t: Throwable) {
            // The loading dialog is dismissed in both outcomes before feedback is shown; a thrown
            // failure goes to UiSupport.showError.
            ladenUtil.dismissAfter(200)
            UiSupport.showError(root, t)
        }

        override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
            ladenUtil.dismissAfter(200)
            // Only a successful HTTP status shows the success snackbar and runs callback; any
            // other status shows the message that ErrorParser extracts from the response.
            if (response.isSuccessful) {
                UiSupport.showSnackbar(root, root?.context?.getString(R.string.dokumente_loeschen_erfolgreich))
                callback?.run()
            } else UiSupport.showSnackbar(root, ErrorParser.instance.parse(response))
        }
    }
}
