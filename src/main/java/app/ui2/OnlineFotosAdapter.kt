/*
 * Lists the photos already uploaded for one record, each row showing a thumbnail, its date and an
 * optional note, with a button that deletes the photo on the server. objectId and type are fixed
 * at construction and pick the record and the endpoint: "Wartung" goes to MaintenanceApi and
 * "Ticket" goes to TicketService. A delete runs requestFotosAccess, then confirmDelete, which
 * shows the row's LoadingDialog, then deleteItem, whose request reports back through
 * DeleteCallback. On success DeleteCallback shows a snackbar in layout and runs callback;
 * otherwise it shows the parsed error. Tapping a loaded thumbnail hands all photos to
 * ImageActivity and opens it at the tapped index.
 */
package app.ui2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.TooltipCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.ImageActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.model.ActivityLauncher
import app.model.FotoSelection
import app.model.ImageItem
import app.model.OnlineFoto
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.ConfirmDialogHelper
import app.ui.CustomTabsLauncher
import app.ui.DrawableUtil
import app.ui.GlideLoader
import app.ui.LoadingDialog
import app.ui.UiSupport

class OnlineFotosAdapter : RecyclerView.Adapter<OnlineFotosAdapter.OnlineFotoHolder> {

    /**
     * Id of the record the photos belong to. A value of -1 makes deleteItem return without sending
     * a request.
     */
    private var objectId = 0
    private var items = ArrayList<OnlineFoto>()
    /**
     * DeleteCallback shows its snackbars here, and it may be null.
     */
    private var layout: CoordinatorLayout? = null
    private var callback: Runnable? = null
    private val type: String

    constructor(
        objectId: Int,
        items: ArrayList<OnlineFoto>,
        layout: CoordinatorLayout?,
        callback: Runnable?,
        type: String
    ) {
        this.objectId = objectId
        this.items = items
        this.layout = layout
        this.callback = callback
        this.type = type
    }

    class OnlineFotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootCard: MaterialCardView
        val iconCard: MaterialCardView
        val image: ImageView
        /**
         * Scale type from the layout, kept so that onResourceReady can undo the FIT_CENTER that
         * onLoadFailed sets when a recycled row later loads a photo successfully.
         */
        val defaultScaleType: ImageView.ScaleType
        // one target per row, so a new load cancels the one still running for the row's last photo
        var thumbnailTarget: CustomTarget<Drawable>? = null
        val deleteButton: ImageView
        val progressBar: ProgressBar
        val dateText: MaterialTextView
        val noteText: MaterialTextView
        /**
         * One LoadingDialog per row, built with the card's context. confirmDelete shows it, and
         * deleteItem or DeleteCallback close it with dismissAfter(200).
         */
        val util: LoadingDialog

        init {
            rootCard = itemView as MaterialCardView
            iconCard = itemView.findViewById(R.id.item_fotos_image_icon)
            image = itemView.findViewById(R.id.item_fotos_online_image)
            defaultScaleType = image.scaleType
            deleteButton = itemView.findViewById(R.id.item_fotos_online_loeschen_button)
            progressBar = itemView.findViewById(R.id.item_fotos_online_progress_bar)
            dateText = itemView.findViewById(R.id.item_fotos_online_aufnahmedatum)
            noteText = itemView.findViewById(R.id.item_fotos_online_notiz)
            util = LoadingDialog(rootCard.context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineFotoHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_fotos_online, parent, false)
        return OnlineFotoHolder(view)
    }

    override fun onBindViewHolder(holder: OnlineFotoHolder, position: Int) {
        // Every read in this method uses bindingAdapterPosition rather than the position argument.
        UiSupport.helper.setVerticalMargins(holder.bindingAdapterPosition, holder.rootCard, itemCount)

        val context = holder.rootCard.context
        TooltipCompat.setTooltipText(
            holder.deleteButton,
            context.getString(R.string.adapter_notiz_tool_tip_2)
        )

        holder.dateText.setText(items[holder.bindingAdapterPosition].date)

        val noteTextContent = items[holder.bindingAdapterPosition].note
        // When the helper judges the note blank, the view is hidden with GONE so the row keeps no
        // space for it.
        holder.noteText.setVisibility(
            if (UiSupport.helper.isBlank(noteTextContent)) View.GONE else View.VISIBLE
        )
        holder.noteText.setText(noteTextContent)

        // Tapping the icon card calls copyNote, which opens the photo's description, not its note,
        // through CustomTabsLauncher.
        holder.iconCard.setOnClickListener { view -> copyNote(context, this, holder, view) }

        // The holder's first bind creates the target and stores it through also. Later binds reuse
        // it, so its callbacks always write into this same holder's views.
        GlideLoader.with(context)
            .load(items[holder.bindingAdapterPosition].thumbnailUrl)
            // load the image at its original size
            .apply(RequestOptions().override(Int.MIN_VALUE))
            .into(holder.thumbnailTarget ?: object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The original-size image goes through DrawableUtil.shrinkToLimit before it is
                    // displayed.
                    val shrunkResource = DrawableUtil.shrinkToLimit(resource, context)
                    // Scale type and tint are reset because a recycled row may still carry the
                    // error look from onLoadFailed.
                    holder.image.setScaleType(holder.defaultScaleType)
                    ImageViewCompat.setImageTintList(holder.image, null)
                    holder.image.setImageDrawable(shrunkResource)
                    holder.progressBar.setVisibility(View.GONE)

                    // The card gets its click listener only after a successful load, so this code
                    // sets none for a row whose thumbnail has not loaded.
                    holder.rootCard.setOnClickListener { view ->
                        holder.rootCard.setEnabled(false)

                        // Built from every photo in list order so that an index means the same
                        // photo in both lists. For example, tapping the third row passes position
                        // 2 with that photo's date, or "" when the date is null.
                        val list = ArrayList<ImageItem>()
                        for (photo in items) {
                            list.add(ImageItem(photo.id, photo.date, photo.description, photo.description))
                        }

                        val selection = FotoSelection(
                            items[holder.bindingAdapterPosition].date ?: "",
                            holder.bindingAdapterPosition
                        )

                        ImageActivity.storeImages(list)
                        ActivityLauncher().startImageActivity(view.context, selection)
                        // Re-enabled as soon as the launch call returns, so the card is disabled
                        // only while the list is stored and the activity is started.
                        holder.rootCard.setEnabled(true)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Shows the error drawable centred and tinted with color_icon_tint in place of
                    // a thumbnail. No click listener is set on this path.
                    super.onLoadFailed(errorDrawable)
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER)
                    ImageViewCompat.setImageTintList(
                        holder.image,
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_icon_tint))
                    )
                    holder.image.setImageDrawable(
                        DrawableUtil.loadDrawable(context, R.drawable.resource_image_error)
                    )
                    holder.progressBar.setVisibility(View.GONE)
                }

                // Nothing is removed from the ImageView when Glide clears the target, so the last
                // drawable stays until the next result arrives.
                override fun onLoadCleared(placeholder: Drawable?) {}
            }.also { holder.thumbnailTarget = it })

        holder.deleteButton.setOnClickListener { view ->
            requestFotosAccess(context, holder, this, view)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Reads the description of the photo at the row's current binding position and opens it with
     * CustomTabsLauncher.openUrl, passing "" when it is null.
     */
    private fun copyNote(context: Context, adapter: OnlineFotosAdapter, holder: OnlineFotoHolder, view: View) {
        val note = adapter.items[holder.bindingAdapterPosition].description
        CustomTabsLauncher.openUrl(context, note ?: "")
    }

    /**
     * Deletion starts only from the Runnable given to ConfirmDialogHelper.confirmAccess with the
     * "fotos" key and false, and that Runnable calls confirmDelete.
     */
    private fun requestFotosAccess(context: Context, holder: OnlineFotoHolder, adapter: OnlineFotosAdapter, view: View) {
        ConfirmDialogHelper.confirmAccess(
            UiSupport.helper.getActivityFromContext(context),
            "fotos",
            false,
            Runnable { confirmDelete(holder, adapter) }
        )
    }

    private fun confirmDelete(holder: OnlineFotoHolder, adapter: OnlineFotosAdapter) {
        holder.util.show()
        // The photo id is read when the Runnable runs, using the row's position at that moment. A
        // null id becomes -1, which deleteItem treats as nothing to delete.
        val objectId = adapter.items[holder.bindingAdapterPosition].id
        adapter.deleteItem(objectId ?: -1, holder.util)
    }

    private fun deleteItem(objectId: Int, util: LoadingDialog) {
        // If either id is -1, the dialog is closed with dismissAfter(200) and no request is made.
        // A photo with a null id reaches this branch.
        if (this.objectId == -1 || objectId == -1) {
            util.dismissAfter(200)
            return
        }

        // Any type other than these two strings sends no request.
        when (type) {
            "Wartung" -> ApiClientFactory.getInstance()
                .forContext(util.context)
                .create(MaintenanceApi::class.java)
                .deleteImage(this.objectId, objectId)
                .enqueue(DeleteCallback(util))
            "Ticket" -> ApiClientFactory.getInstance()
                .forContext(util.context)
                .create(TicketService::class.java)
                .deleteTicketImage(this.objectId, objectId)
                .enqueue(DeleteCallback(util))
        }
    }

    /**
     * Declared inner so that it can reach the adapter's layout and callback. Each outcome first
     * closes the dialog with dismissAfter(200).
     */
    inner class DeleteCallback(private val util: LoadingDialog) : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            util.dismissAfter(200)
            if (response.isSuccessful) {
                UiSupport.helper.showSnackbar(
                    layout,
                    layout?.getContext()?.getString(R.string.fotos_loeschen_erfolgreich)
                )
                // callback runs only after a successful response, once the success snackbar is
                // shown.
                callback?.run()
            } else {
                // A non-2xx response shows the message ErrorParser builds from it and skips
                // callback.
                UiSupport.helper.showSnackbar(layout, ErrorParser.parse(response))
            }
        }

        override fun onFailure(call: Call<Any>, throwable: Throwable) {
            util.dismissAfter(200)
            // Network or conversion failures pass the throwable to showError.
            UiSupport.helper.showError(layout, throwable)
        }
    }
}
