/*
 * Lists locally held photo files as fixed-width cards in a RecyclerView, each with a thumbnail, a
 * numbered title, an optional note and a checkbox bound to the entry's flag. The shared photos
 * list is the only state. Binding reads it, while the checkbox, the note dialog, local deletion
 * and a successful upload all change it and then call saveBackup, so AppPrefs keeps the same list.
 * An options popup leads to upload, delete, view note or edit note, and upload and delete first
 * pass a permission dialog. Uploads go as multipart JPEG to TicketService or MaintenanceApi by
 * session type, and DeleteCallback drops the entry only after a successful response.
 */
package app.ui2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.TooltipCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.ActivityLauncher
import app.model.DocumentResponse
import app.model.FileEntry
import app.model.FotoSelection
import app.model.FotosActivityParcelable
import app.model.ImageItem
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.AppPrefs
import app.ui.DialogBuilder
import app.ui.DrawableUtil
import app.ui.GlideLoader
import app.ui.LoadingDialog
import app.ui.LocalFiles
import app.ui.PermissionDialogs
import app.ui.PopupMenuStyler
import app.ui.UiSupport
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.ImageActivity
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The photos list is owned and changed in place by this adapter. A ticketId of -1 stops uploads
 * before any request. onLocalDelete runs after every removal, and onRemoteDelete runs only after a
 * successful upload.
 */
class FotosAdapter(
    private val readOnly: Boolean,
    private val ticketId: Int,
    private val photos: ArrayList<FileEntry>,
    private val coordinatorLayout: CoordinatorLayout?,
    private val onLocalDelete: Runnable?,
    private val onRemoteDelete: Runnable?,
    private val sessionInfo: FotosActivityParcelable
) : RecyclerView.Adapter<FotosAdapter.FotosViewHolder>() {

    /* =========================================================
     * ViewHolder
     * ========================================================= */
    class FotosViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast requires the root of item_recycler_view_fotos to be a MaterialCardView, or the
         * holder throws when it is built.
         */
        val card: MaterialCardView = view as MaterialCardView
        val image: ImageView = itemView.findViewById(R.id.fotos_item_image)
        val progressBar: ProgressBar = itemView.findViewById(R.id.fotos_item_progress_bar)
        val optionsButton: ImageView = itemView.findViewById(R.id.item_fotos_optionen_button)
        val checkBox: MaterialCheckBox = itemView.findViewById(R.id.fotos_item_checkbox)
        val partnerHint: MaterialTextView = itemView.findViewById(R.id.fotos_item_checkbox_intern_extern_hinweis)
        val nameText: MaterialTextView = itemView.findViewById(R.id.item_fotos_name)
        val noteText: MaterialTextView = itemView.findViewById(R.id.item_fotos_notiz)
        /**
         * Each row has its own loading dialog, shown when an upload starts and dismissed by
         * DeleteCallback or by the ticketId check.
         */
        val loader: LoadingDialog = LoadingDialog(card.context)
        // one target per row, so a new load cancels the one still running for the row's last photo
        var thumbnailTarget: CustomTarget<Drawable>? = null
    }

    /* =========================================================
     * RecyclerView Basics
     * ========================================================= */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FotosViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_fotos, parent, false)
        // Each card is as wide as the screen minus the margin_64 dimension, so with a 1080 px
        // screen and a 168 px margin every card is 912 px wide.
        view.layoutParams.width =
            UiSupport.helper.getScreenWidth() - UiSupport.helper.getDimensionPixels(R.dimen.margin_64)
        return FotosViewHolder(view)
    }

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(holder: FotosViewHolder, position: Int) {

        UiSupport.helper.setItemWidthMargins(position, holder.card, itemCount)

        val ctx = holder.card.context

        TooltipCompat.setTooltipText(
            holder.optionsButton,
            ctx?.getString(R.string.dokumente_adapter_notiz_tool_tip_3)
        )

        // The note line is hidden when blank and shown otherwise, so a recycled row is reset.
        if ((photos[position].name ?: "").trim().isEmpty()) {
            holder.noteText.visibility = View.GONE
        } else {
            holder.noteText.visibility = View.VISIBLE
        }

        // The image is requested at full size and is shrunk only in ThumbnailTarget. Reusing the
        // holder's stored target makes the new load replace the one still running for this row.
        GlideLoader.with(holder.card)
            .load(photos[position].file)
            .apply(RequestOptions().override(Target.SIZE_ORIGINAL))
            .into(holder.thumbnailTarget ?: ThumbnailTarget(holder).also { holder.thumbnailTarget = it })

        // The position is captured at bind time, so the viewer opens at the index the row had when
        // it was last bound.
        holder.card.setOnClickListener { view ->
            openImageViewer(holder, ctx, position, view)
        }

        // The title numbers rows from one, so the third row gets 3 in the fotos_lokal text.
        holder.nameText.text = ctx.getString(R.string.fotos_lokal, position + 1)
        holder.noteText.text = photos[position].name

        holder.optionsButton.setOnClickListener { view ->
            showItemMenu(view, ctx, holder.loader, position, holder.noteText)
        }

        // This listener is set before the isChecked assignments below, so each of them that
        // changes the state fires it, rewriting the entry's flag and saving the backup.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            holder.partnerHint.text = when {
                isChecked -> ctx?.getString(R.string.fotos_partner_hinweis_aus)
                else -> ctx?.getString(R.string.fotos_partner_hinweis_an)
            }
            photos[position].flag = isChecked
            saveBackup()
        }

        // A null flag counts as checked, which matches the upload, where a null flag also counts
        // as internal.
        holder.checkBox.isChecked = photos[position].flag ?: true
        // The hint is set directly here because assigning the same checked state as before does
        // not fire the listener.
        holder.partnerHint.text = when {
            holder.checkBox.isChecked -> ctx.getString(R.string.fotos_partner_hinweis_aus)
            readOnly -> ctx.getString(R.string.fotos_partner_hinweis_mga)
            else -> ctx.getString(R.string.fotos_partner_hinweis_an)
        }

        // In session modes 2 and 3 the box is forced on and locked, and the listener stores true
        // as the entry's flag.
        if (sessionInfo.sessionMode == 2 || sessionInfo.sessionMode == 3) {
            holder.checkBox.isChecked = true
            holder.checkBox.setEnabled(false)
        }

        // This block runs last, so read-only wins over the session modes. If the box was checked,
        // turning it off fires the listener, which stores false and replaces the read-only hint
        // with the fotos_partner_hinweis_an text.
        if (readOnly) {
            holder.checkBox.visibility = View.GONE
            holder.checkBox.isChecked = false
            holder.checkBox.setEnabled(false)
        }
    }

    /* =========================================================
     * Glide Target (Thumbnail)
     * ========================================================= */
    private class ThumbnailTarget(private val holder: FotosViewHolder) : CustomTarget<Drawable>() {
        /**
         * The decoded drawable is passed through DrawableUtil.shrinkToLimit before display, and
         * the progress bar is hidden only once an image or a failure arrives.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val drawable = DrawableUtil.shrinkToLimit(resource, holder.card.context)
            holder.image.setImageDrawable(drawable)
            holder.progressBar.visibility = View.GONE
        }

        /**
         * Clearing does nothing, so the row keeps showing its last image until the next load
         * delivers a new one.
         */
        override fun onLoadCleared(placeholder: Drawable?) = Unit

        /**
         * On failure only the spinner is hidden, so the image view keeps whatever it held before,
         * possibly nothing.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            holder.progressBar.visibility = View.GONE
        }
    }

    /* =========================================================
     * Open Image Viewer
     * ========================================================= */
    private fun openImageViewer(holder: FotosViewHolder, ctx: Context?, position: Int, view: View) {
        // Tapping does nothing until this row's thumbnail has been set.
        if (holder.image.drawable == null) return

        val images = ArrayList<ImageItem>()
        val position1 = position + 1

        // The viewer always gets every photo, not just the tapped one, each with an "index of
        // total" subtitle, for example 2 and 5 for the second of five. Without a context the
        // subtitle is empty.
        photos.forEachIndexed { index, fileEntry ->
            val subtitle = when {
                ctx != null -> ctx.getString(
                    R.string.image_activity_toolbar_subtitle,
                    index + 1,
                    photos.size
                )

                else -> ""
            }
            images.add(ImageItem(-1, subtitle, fileEntry.file, fileEntry.file))

        }

        val infoSubtitle = if (ctx != null) ctx.getString(
            R.string.image_activity_toolbar_subtitle,
            position1,
            photos.size
        ) else ""

        // The image list is passed through ImageActivity.setImages before the launch.
        // FotoSelection carries only the subtitle and the start index.
        ImageActivity.setImages(images)
        ActivityLauncher().startImageActivity(
            view.context,
            FotoSelection(infoSubtitle, position)
        )
    }

    /* =========================================================
     * Options Menu
     * ========================================================= */
    @SuppressLint("RestrictedApi")
    private fun showItemMenu(
        view: View,
        ctx: Context?,
        loader: LoadingDialog,
        position: Int,
        note: MaterialTextView
    ) {
        // Without a context no menu is built.
        ctx ?: return

        val theme = PopupMenuStyler.createPopupThemeContext(ctx)
        val popupMenu = PopupMenu(theme, view)
        val menu = popupMenu.menu

        // Icons in a PopupMenu only show through the restricted MenuBuilder call, which is why the
        // method suppresses RestrictedApi.
        if (menu is MenuBuilder) {
            (menu as MenuBuilder).setOptionalIconsVisible(true)
        }

        menu.add(Menu.NONE, 1, 1, ctx.getString(R.string.adapter_notiz_tool_tip_1))
            .setIcon(ContextCompat.getDrawable(ctx, R.drawable.resource_upload))

        menu.add(Menu.NONE, 2, 2, ctx.getString(R.string.adapter_notiz_tool_tip_2))
            .setIcon(ContextCompat.getDrawable(ctx, R.drawable.resource_delete))

        // The view-note entry exists only when the photo already has a non-blank note.
        if (!UiSupport.helper.isBlank(photos[position].name)) {
            menu.add(Menu.NONE, 3, 3, ctx.getString(R.string.adapter_notiz_anzeigen))
                .setIcon(ContextCompat.getDrawable(ctx, R.drawable.resource_eye))
        }

        menu.add(Menu.NONE, 4, 4, ctx.getString(R.string.adapter_notiz_hinzufuegen))
            .setIcon(ContextCompat.getDrawable(ctx, R.drawable.resource_notiz))

        // The item ids set above (1 upload, 2 delete, 3 view note, 4 edit note) are what
        // onMenuItemSelected switches on.
        popupMenu.setOnMenuItemClickListener(
            PopupMenu.OnMenuItemClickListener {
                onMenuItemSelected(ctx, note, position, loader, it)
            }
        )

        PopupMenuStyler.tintMenuIcons(popupMenu, ctx)
    }

    private fun onMenuItemSelected(
        ctx: Context?,
        note: MaterialTextView,
        position: Int,
        loader: LoadingDialog,
        item: MenuItem
    ): Boolean {

        // Upload and delete run only inside the permission callbacks, so a refused permission
        // leaves the entry untouched.
        when (item.itemId) {

            1 -> PermissionDialogs.checkUploadPermission(
                UiSupport.helper.getActivityFromContext(ctx),
                "fotos",
                false
            ) {
                // An entry with no file is skipped silently, and the loader is shown only when a
                // request will actually be attempted.
                val file = photos[position].file
                if (file != null) {
                    loader.show()
                    uploadFile(file, position, loader)
                }
            }

            2 -> PermissionDialogs.checkDeletePermission(
                UiSupport.helper.getActivityFromContext(ctx),
                "fotos",
                false
            ) {
                deleteLocalPhoto(position)
            }

            3 -> showNoteDialog(note, position, 1)
            4 -> showNoteDialog(note, position, 2)
        }
        // Returning true marks every click as handled, including ids not listed.
        return true
    }

    /* =========================================================
     * Upload Logic
     * ========================================================= */
    private fun uploadFile(file: File, position: Int, loader: LoadingDialog) {

        // A ticketId of -1 means nothing is sent, and the just-shown loader is closed after 200
        // ms.
        if (ticketId == -1) {
            loader.dismissAfter(200)
            return
        }

        val fileName = file.name ?: "image.jpg"
        val note = photos[position].name ?: ""
        // The checkbox flag becomes the numeric field sent to the server: checked or null gives 1
        // and unchecked gives 2.
        val isInternal = if (photos[position].flag ?: true) 1 else 2

        val requestBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val imagePart = MultipartBody.Part.createFormData("file", fileName, requestBody)

        // Only the session types "Ticket" and "Wartung" send a request, and any other type sends
        // nothing.
        when (sessionInfo.sessionType) {

            "Ticket" -> ApiClientFactory.instance.clientFor(loader.context)
                .create(TicketService::class.java)
                .uploadTicketImage(file.name, ticketId, isInternal, note, imagePart)
                .enqueue(DeleteCallback(position, loader))

            "Wartung" -> ApiClientFactory.instance.clientFor(loader.context)
                .create(MaintenanceApi::class.java)
                .uploadImage(file.name, ticketId, isInternal, note, imagePart)
                .enqueue(DeleteCallback(position, loader))
        }
    }

    /**
     * Handles the upload response for one position, which must still point at the uploaded entry
     * when the response arrives.
     */
    private inner class DeleteCallback(
        private val position: Int,
        private val loader: LoadingDialog
    ) : Callback<DocumentResponse> {

        override fun onResponse(
            call: Call<DocumentResponse>,
            response: Response<DocumentResponse>
        ) {
            loader.dismissAfter(200)

            if (response.isSuccessful) {
                // The local file is deleted before the entry is removed, because deleteUploadFile
                // is given the entry itself.
                LocalFiles.deleteUploadFile(photos[position])
                photos.remove(photos[position])
                saveBackup()

                onLocalDelete?.run()
                onRemoteDelete?.run()

                UiSupport.helper.showSnackbar(
                    coordinatorLayout,
                    coordinatorLayout?.context?.getString(R.string.adapter_notiz_hochladen_erfolgreich)
                )
            } else {
                // A non-successful HTTP status leaves the entry and its file in place and shows
                // the text ErrorParser extracts from the response.
                UiSupport.helper.showSnackbar(
                    coordinatorLayout,
                    ErrorParser.parse(response)
                )
            }
        }

        /**
         * A network or conversion failure also keeps the entry and its file, closing the loader
         * and showing the throwable.
         */
        override fun onFailure(call: Call<DocumentResponse>, t: Throwable) {
            loader.dismissAfter(200)
            UiSupport.helper.showError(coordinatorLayout, t)
        }
    }

    /* =========================================================
     * Notes
     * ========================================================= */
    private fun showNoteDialog(view: MaterialTextView, position: Int, mode: Int) {

        // The note text view's context must be an Activity for this cast to succeed.
        val dialog = DialogBuilder(view.context as Activity).apply {
            // Mode 1 opens a read-only viewer with no negative button, and mode 2 opens an
            // editable field.
            if (mode == 1) {
                setTitle(view.context.getString(R.string.adapter_notiz_anzeigen))
                setMultiline(true)
                setCancelable(true)
                setShowNegativeButton(false)
                setReadOnly(true)
            } else {
                setTitle(view.context.getString(R.string.adapter_notiz_hinzufuegen))
                setReadOnly(false)
            }

            val current = photos[position].name ?: ""
            // An existing note is prefilled only when it is not blank, so an empty field shows the
            // hint instead.
            if (current.trim().isNotEmpty()) {
                setText(current)
            }

            setHint(view.context.getString(R.string.adapter_notiz_hinzufuegen_hint))
            setListener(NoteEditListener(this, this@FotosAdapter, position, view))
        }

        dialog.show()
    }

    private class NoteEditListener(
        private val dialog: DialogBuilder,
        private val adapter: FotosAdapter,
        private val position: Int,
        private val textView: MaterialTextView
    ) : DialogBuilder.DialogListener {

        /**
         * The dialog is dismissed for every button, but only the "positive" result changes the
         * entry.
         */
        override fun onDialogResult(button: String, text: String) {
            dialog.dismiss()

            if (button == "positive") {

                // Non-blank text is stored exactly as typed, without trimming, and shown in the
                // row.
                if (text.trim().isNotEmpty()) {
                    adapter.photos[position].name = text
                    textView.text = text
                    textView.visibility = View.VISIBLE

                    UiSupport.helper.showSnackbar(
                        adapter.coordinatorLayout,
                        textView.context.getString(R.string.adapter_notiz_wurde_gespeichert)
                    )
                } else {
                    // A blank result clears the note to an empty string and hides the row's note
                    // line.
                    adapter.photos[position].name = ""
                    textView.visibility = View.GONE
                }

                adapter.saveBackup()
            }
        }
    }

    /* =========================================================
     * Backup & Deletion
     * ========================================================= */
    private fun saveBackup() {
        // The backup is saved under the fotos_notizen_backup_liste_ prefix together with ticketId
        // and session type, so each ticket and session type has its own saved list.
        AppPrefs.saveUploads(
            photos,
            "fotos_notizen_backup_liste_",
            ticketId,
            sessionInfo.sessionType
        )
    }

    private fun deleteLocalPhoto(position: Int) {

        // The file is removed through the entry before the entry is dropped, then the shortened
        // list is saved and only onLocalDelete runs.
        val item = photos[position]
        LocalFiles.deleteUploadFile(item)

        photos.remove(photos[position])
        saveBackup()

        onLocalDelete?.run()
    }
}
