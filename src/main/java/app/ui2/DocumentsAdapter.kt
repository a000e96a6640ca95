/*
 * Lists locally held document files for one owner as cards, where each can be opened, uploaded,
 * deleted, given a note, and marked partner-visible or internal with a checkbox. Each card's
 * options button builds a popup menu whose items lead to a viewer intent, a confirmed upload, a
 * confirmed deletion or a note dialog. Every change to an entry's note, flag or presence in the
 * list is written back through persistDocuments, so the saved list tracks the adapter's list.
 * Uploads go to one of two services chosen by activityData.typ, and a successful upload removes
 * the entry locally and runs both callbacks.
 */
package app.ui2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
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
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.model.DokumenteActivityParcelable
import app.model.DocumentResponse
import app.model.FileEntry
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.AppPrefs
import app.ui.ConfirmDialogHelper
import app.ui.DialogBuilder
import app.ui.LoadingDialog
import app.ui.LocalFiles
import app.ui.PopupMenuStyler
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList

class DocumentsAdapter(
    private val ownerId: Int,
    private val documents: ArrayList<FileEntry>,
    private val snackbarLayout: CoordinatorLayout?,
    private val onDeleted: Runnable?,
    private val onChanged: Runnable?,
    private val activityData: DokumenteActivityParcelable
) : RecyclerView.Adapter<DocumentsAdapter.DocumentViewHolder>() {

    /**
     * The lint suppression covers setOptionalIconsVisible, which is a restricted MenuBuilder API;
     * with it, the icons set below appear next to each menu item.
     */
    @SuppressLint("RestrictedApi")
    fun showOptionsMenu(
        view: View,
        context: Context?,
        loadingUtil: LoadingDialog,
        position: Int,
        noteTextView: MaterialTextView
    ) {
        // Without a context no strings, icons or theme can be loaded, so no menu is built at all.
        if (context == null) return

        val menuItemView = PopupMenu(PopupMenuStyler.createPopupThemeContext(context), view)
        val menu = menuItemView.menu
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }

        menu.add(
            Menu.NONE, 1, 1,
                context.getString(R.string.dokumente_adapter_notiz_tool_tip_0)
            )
            .setIcon(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.resource_dokument
                )
            )
        menu.add(
            Menu.NONE,
            2,
            2,
            context.getString(R.string.dokumente_adapter_notiz_tool_tip_1)
        )
            .setIcon(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.resource_upload
                )
            )
        menu.add(
            Menu.NONE,
            3,
            3,
            context.getString(R.string.dokumente_adapter_notiz_tool_tip_2)
        )
            .setIcon(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.resource_delete
                )
            )

        // The note-viewing item 4 is added only when the entry's name, which holds its note, is
        // not blank, so an entry without a note gets four items instead of five.
        if (!UiSupport.helper.isBlank(documents[position].name)) {
            menu.add(
                Menu.NONE,
                4,
                4,
                context.getString(R.string.adapter_notiz_anzeigen)
            )
                .setIcon(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.resource_eye
                    )
                )
        }
        menu.add(
            Menu.NONE,
            5,
            5,
            context.getString(R.string.adapter_notiz_hinzufuegen)
        )
            .setIcon(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.resource_notiz
                )
            )

        // Each item id maps to one action below, and the listener returns true for every id, so
        // any click counts as handled.
        menuItemView.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                1 -> {
                    // An entry without a file cannot be opened, so the error snackbar is shown and
                    // the click still counts as handled.
                    val file = documents[position].file ?: run {
                        UiSupport.helper.showSnackbar(
                            snackbarLayout,
                            context.getString(R.string.dokumente_fehler)
                        )
                        return@setOnMenuItemClickListener true
                    }
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths, and startActivity throws
                    // ActivityNotFoundException when no app can view the URI. Both cases end in
                    // the same error snackbar.
                    try {
                        val uri = FileProvider.getUriForFile(
                            context, "com.telvilor.SitemanTicketSystem.provider", file
                        )
                        val intent = Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = uri
                            // The viewer app is granted read access only to this URI, which it
                            // needs to open the file.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        UiSupport.helper.showSnackbar(
                            snackbarLayout,
                            context.getString(R.string.dokumente_fehler)
                        )
                    }
                }
                2 -> ConfirmDialogHelper.confirmUpload(
                    UiSupport.helper.getActivityFromContext(context), "dokumente", false
                ) {
                    // The upload runs only after the user confirms, and only if the entry still
                    // has a file; the loading dialog is shown first and is later dismissed by
                    // uploadFile or its callback.
                    val file = documents[position].file ?: return@confirmUpload
                    loadingUtil.show()
                    uploadFile(file, position, loadingUtil)
                }
                3 -> ConfirmDialogHelper.confirmDelete(
                    UiSupport.helper.getActivityFromContext(context),
                    "dokumente",
                    false
                ) {
                    // The local file is deleted before the entry leaves the list, then the
                    // shortened list is saved and the owner is told through onDeleted.
                    LocalFiles.deleteUploadFile(documents[position])
                    documents.remove(documents[position])
                    persistDocuments()
                    onDeleted?.run()
                }
                4 -> showNoteDialog(noteTextView, position, 1)
                5 -> showNoteDialog(noteTextView, position, 2)
            }
            true
        }
        PopupMenuStyler.tintMenuIcons(menuItemView, context)
    }

    // event 1 shows the existing note, any other value adds a note
    private fun showNoteDialog(noteTextView: MaterialTextView, position: Int, event: Int) {
        // The cast requires the text view to belong to an Activity, otherwise it throws
        // ClassCastException.
        val notizDialog = DialogBuilder(noteTextView.context as Activity)
        when (event) {
            1 -> {
                notizDialog.setTitle(
                    noteTextView.context.getString(R.string.adapter_notiz_anzeigen)
                )
                notizDialog.setMultiLine(true)
                notizDialog.setShowNeutral(true)
                notizDialog.setShowCancel(false)
                notizDialog.setShowDelete(true)
            }
            else -> {
                notizDialog.setTitle(
                    noteTextView.context.getString(R.string.adapter_notiz_hinzufuegen)
                )
                notizDialog.setShowDelete(false)
            }
        }
        val note = documents[position].name ?: ""
        // The dialog is prefilled only with a non-blank note, so a note that is only spaces opens
        // empty with just the hint.
        if (note.trim().isNotEmpty()) {
            notizDialog.setText(note)
        }
        notizDialog.setHint(
            noteTextView.context.getString(R.string.adapter_notiz_hinzufuegen_hint)
        )
        notizDialog.setListener(object : DialogBuilder.DialogListener {
            override fun onDialogResult(button: String, text: String) {
                notizDialog.dismiss()
                // Only the button string "positive" changes anything; every other button only
                // dismisses the dialog.
                if (button == "positive") {
                    // Non-blank text becomes the note and is shown on the card. Blank text clears
                    // the note to "" and hides the view, matching the blank check in
                    // onBindViewHolder. The list is saved in both cases.
                    if (text.trim().isNotEmpty()) {
                        documents[position].name = text
                        noteTextView.visibility = View.VISIBLE
                        noteTextView.text = text
                        UiSupport.helper.showSnackbar(
                            snackbarLayout,
                            noteTextView.context.getString(R.string.adapter_notiz_wurde_gespeichert)
                        )
                    } else {
                        documents[position].name = ""
                        noteTextView.visibility = View.GONE
                    }
                    persistDocuments()
                }
            }
        })
        notizDialog.show()
    }

    private fun uploadFile(file: File, position: Int, loadingUtil: LoadingDialog) {
        // An ownerId of -1 sends no request; the loading dialog shown by the menu is closed after
        // 200 ms.
        if (ownerId == -1) {
            loadingUtil.dismissAfter(200)
            return
        }
        val fileName = file.name ?: "upload_sts.UNKNOWN"
        val fileNote = documents[position].name ?: ""
        // 1 = visible to the partner, 2 = internal only
        val fileNoticePartner = if (documents[position].flag ?: true) 1 else 2

        // The part is sent under form field "file" with a wildcard media type, using fileName,
        // which falls back to a fixed name when the file's name is null.
        val fileMultipart = MultipartBody.Part.createFormData(
            "file",
            fileName,
            file.asRequestBody("*/*".toMediaTypeOrNull())
        )
        // Only typ "Ticket" or "Wartung" sends a request, each to its own service, and both use
        // the same UploadCallback for the result.
        when (activityData.typ) {
            "Ticket" -> {
                ApiClientFactory.instance.getRetrofit(loadingUtil.context)
                    .create(TicketService::class.java)
                    .uploadTicketFile(
                        file.name, ownerId, fileNoticePartner, fileNote, fileMultipart
                    ).enqueue(UploadCallback(position, loadingUtil))
            }
            "Wartung" -> {
                ApiClientFactory.instance.getRetrofit(loadingUtil.context)
                    .create(MaintenanceApi::class.java)
                    .uploadMaintenanceFile(
                        file.name, ownerId, fileNoticePartner, fileNote, fileMultipart
                    ).enqueue(UploadCallback(position, loadingUtil))
            }
        }
    }

    /**
     * Holds the position and loading dialog of one upload so the result can act on that list
     * entry; as an inner class it reaches the adapter's list, layout and callbacks.
     */
    inner class UploadCallback(
        private val position: Int,
        private val loadingUtil: LoadingDialog
    ) : Callback<DocumentResponse?> {
        /**
         * A transport failure leaves the entry and its local file in place, so the user can retry.
         */
        override fun onFailure(call: Call<DocumentResponse?>, t: Throwable) {
            loadingUtil.dismissAfter(200)
            UiSupport.helper.showError(snackbarLayout, t)
        }

        override fun onResponse(
            call: Call<DocumentResponse?>, response: Response<DocumentResponse?>
        ) {
            loadingUtil.dismissAfter(200)
            // A successful upload removes the local copy and the entry, saves the list and runs
            // onDeleted and then onChanged. A non-successful HTTP response keeps everything and
            // shows the message ErrorParser extracts from it.
            if (response.isSuccessful) {
                LocalFiles.deleteUploadFile(documents[position])
                documents.remove(documents[position])
                persistDocuments()
                onDeleted?.run()
                onChanged?.run()
                UiSupport.helper.showSnackbar(
                    snackbarLayout,
                    snackbarLayout?.context?.getString(
                        R.string.dokumente_notiz_hochladen_erfolgreich
                    )
                )
            } else {
                UiSupport.helper.showSnackbar(snackbarLayout, ErrorParser.parse(response))
            }
        }
    }

    /**
     * The list is saved under a key built from the prefix, ownerId and activityData.typ, so each
     * owner and type keeps its own saved list.
     */
    private fun persistDocuments() {
        AppPrefs.saveList(
            documents, "dokumente_backup_liste_", ownerId, activityData.typ
        )
    }

    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: MaterialCardView = view as MaterialCardView
        val optionsButton: ImageView = view.findViewById(R.id.item_dokumente_optionen_button)
        val nameView: MaterialTextView = view.findViewById(R.id.item_dokumente_name)
        val noteView: MaterialTextView = view.findViewById(R.id.item_dokumente_notiz)
        val checkBox: MaterialCheckBox = view.findViewById(R.id.dokumente_item_checkbox)
        val internalHintView: MaterialTextView = view.findViewById(
            R.id.dokumente_item_checkbox_intern_extern_hinweis
        )
        /**
         * Each holder owns its own LoadingDialog, which the options menu and upload callback show
         * and dismiss for that card.
         */
        val loadingUtil = LoadingDialog(cardView.context)
        val iconView: ImageView = view.findViewById(R.id.item_dokumente_icon)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        UiSupport.helper.setItemWidthMargins(position, holder.cardView, itemCount)
        holder.iconView.setImageResource(R.drawable.resource_dokument)

        val context = holder.cardView.context
        TooltipCompat.setTooltipText(
            holder.optionsButton, context?.getString(R.string.dokumente_adapter_notiz_tool_tip_3)
        )

        // The note view is hidden for a blank note and shown otherwise, so a recycled view is
        // always reset.
        if ((documents[position].name ?: "").trim().isEmpty()) {
            holder.noteView.visibility = View.GONE
        } else {
            holder.noteView.visibility = View.VISIBLE
        }

        // The card title is the file's name, while name holds the note; an entry without a file
        // shows an empty title.
        holder.nameView.text = documents[position].file?.name ?: ""
        holder.noteView.text = documents[position].name
        holder.optionsButton.setOnClickListener { view ->
            showOptionsMenu(view, context, holder.loadingUtil, position, holder.noteView)
        }

        // The listener is attached before isChecked is set below. Any assignment that changes the
        // checked state fires it, writing that state back as the flag and saving the list.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked: Boolean ->
            val internalHint = if (isChecked) {
                context?.getString(R.string.dokumente_partner_hinweis_aus)
            } else {
                context?.getString(R.string.dokumente_partner_hinweis_an)
            }
            holder.internalHintView.text = internalHint
            documents[position].flag = isChecked
            persistDocuments()
        }

        // A flag that was never set shows as checked, so a new entry defaults to the same value
        // uploadFile sends as 1.
        holder.checkBox.isChecked = documents[position].flag ?: true

        // The hint is set here as well, because assigning the same checked state does not fire the
        // listener, and a recycled view would otherwise keep its old hint.
        val internalHint = if (holder.checkBox.isChecked) {
            context?.getString(R.string.dokumente_partner_hinweis_aus)
        } else {
            context?.getString(R.string.dokumente_partner_hinweis_an)
        }

        holder.internalHintView.text = internalHint

        // For owner values 2 and 3 the box is forced checked and locked. If it was unchecked, the
        // listener fires and stores true as the flag.
        if (activityData.owner == 2 || activityData.owner == 3) {
            holder.checkBox.isChecked = true
            holder.checkBox.isEnabled = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_view_dokumente, parent, false)
        // Each card is the screen width minus the margin_64 dimension, so a 1080 px screen with
        // margin_64 at 168 px gives 912 px wide cards.
        view.layoutParams.width = UiSupport.helper.getScreenWidth() - UiSupport.helper.getDimensionPixels(
            R.dimen.margin_64
        )
        return DocumentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return documents.size
    }

}
