/*
 * Manages the documents attached to one ticket or maintenance record, in two lists. The local list
 * holds picked files and is saved through AppPrefs. The online list is fetched from TicketService
 * or WartungRejectService, depending on kind. Picked files return through filePickerLauncher, are
 * copied to a File by CopyUriToFileTask, checked for size and, in mode 1, for file type, then put
 * at the front of dokumente and saved. "Upload all" sends every local entry as a multipart request
 * and counts the replies in uploadsLeft. When all of them succeed, the local list is cleared and
 * the online list is reloaded under the same loading dialog.
 */
package com.telvilor.sitemanTicketSystem

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.ActivityLauncher
import app.model.DocumentResponse
import app.model.FileEntry
import app.model.HistoryDocument
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.remote.WartungRejectService
import app.ui.AppPrefs
import app.ui.ConfirmDialogHelper
import app.ui.CopyUriToFileTask
import app.ui.FileTypes
import app.ui.LoadingDialog
import app.ui.LocalFiles
import app.ui.UiSupport
import app.ui2.DocumentsAdapter
import app.ui2.DocumentsAdapter2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Its state comes from the launch intent's extras, and dokumente is shared by the adapters, the
 * picker callbacks and the upload flow.
 */
class DokumentActivity : AppCompatActivity() {

    private var subTitle: MaterialTextView? = null
    private var backArrow: ImageView? = null
    private var infoButton: ImageView? = null
    /**
     * Registered in onCreate, so openFilePicker can only launch after creation. The safe call
     * leaves a launch before that as a no-op.
     */
    private var filePickerLauncher: ActivityResultLauncher<Intent>? = null
    private var coordinatorLayout: CoordinatorLayout? = null

    // Lokale Sektion
    private var localToggleButton: MaterialTextView? = null
    private var localEmptyText: MaterialTextView? = null
    private var localRecyclerView: RecyclerView? = null
    private var localOptionsLayout: LinearLayout? = null

    // Online Sektion
    private var onlineToggleButton: MaterialTextView? = null
    private var onlineEmptyText: MaterialTextView? = null
    private var onlineRecyclerView: RecyclerView? = null

    /**
     * Owner mode from the extras. Mode 1 narrows the picker to FileTypes.mimeTypes and also
     * rejects unknown files after copying.
     */
    private var type: Int = 0
    private var subTitleText: String? = null
    /**
     * Local documents, newest first, because new entries are inserted at index 0. Every change is
     * written back under the "dokumente_backup_liste_" prefix for this id and kind.
     */
    private var dokumente: ArrayList<FileEntry> = ArrayList()
    /**
     * -1 means no record is known, so loadOnlineDokumente returns without a request.
     */
    private var id: Int = -1
    /**
     * Only "Ticket" and "Wartung" select a service for loading and uploading. Any other value
     * sends no request.
     */
    private var kind: String = ""
    // Uploads of "upload all" that have not returned yet.
    private var uploadsLeft = 0
    // Set when an upload of the current "upload all" fails or gets an error response.
    private var uploadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_dokument)
        initViews()

        // registerForActivityResult has to run while the activity is being created. A cancelled
        // pick (not RESULT_OK) is ignored, and nothing is added.
        filePickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) handlePickedIntent(result.data)
            }
    }

    override fun onDestroy() {
        // The list is swapped for an empty one, so copy callbacks that finish after this point
        // check isDestroyed and reload the saved list before adding to it.
        dokumente = ArrayList()
        super.onDestroy()
    }

    private fun initViews() {
        // Reads id, kind, owner mode and ticket number from the extras. updateLocalViews reads the
        // same extras again for each adapter it builds.
        val parcel = ActivityLauncher().getDokumenteExtra(intent)
        id = parcel.id
        kind = parcel.typ
        type = parcel.owner
        subTitleText = parcel.ticketNumber
        // Restores the files picked earlier for this id and kind, so they stay across visits until
        // they are uploaded or deleted.
        dokumente = AppPrefs.loadDocumentBackups(id, kind)

        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        subTitle = findViewById(R.id.dokument_activity_sub_title)
        subTitle?.text = subTitleText
        // A null or blank ticket number hides the subtitle instead of leaving an empty line.
        subTitle?.visibility = if (UiSupport.isBlank(subTitleText)) View.GONE else View.VISIBLE

        backArrow = findViewById(R.id.dokument_activity_back_arrow)
        backArrow?.setOnClickListener { onBackPressed() }


        infoButton = findViewById(R.id.dokument_activity_info)
        infoButton?.setOnClickListener {
            ConfirmDialogHelper.showDokumenteInfo(this, type)
        }

        val infoTextView = findViewById<MaterialTextView>(R.id.dokumente_info_text)
        // Tickets get hint text a, and every other kind gets hint text b.
        val infoText = if (kind == "Ticket") R.string.dokumente_hinweis_text_a else R.string.dokumente_hinweis_text_b
        infoTextView?.text = getString(infoText)

        // Galerie Karte
        findViewById<MaterialCardView>(R.id.dokumente_karte_galery).setOnClickListener { openFilePicker() }

        localToggleButton = findViewById(R.id.dokumente_toggle_button_dokumente)
        localEmptyText = findViewById(R.id.dokumente_auswahl_leer)
        localRecyclerView = findViewById(R.id.dokumente_recycler_view)
        val localLayout = findViewById<LinearLayout>(R.id.dokumente_auswahl_layout)
        localOptionsLayout = findViewById(R.id.dokumente_optionen_lokale_dokumente)

        onlineToggleButton = findViewById(R.id.dokumente_toggle_button_dokumente_online)
        onlineEmptyText = findViewById(R.id.dokumente_online_leer)
        onlineRecyclerView = findViewById(R.id.dokumente_online_recycler_view)
        val onlineLayout = findViewById<LinearLayout>(R.id.dokumente_online_layout)

        // Toggle-Funktionalität
        UiSupport.setToggleListener(localToggleButton, localLayout)
        UiSupport.setToggleListener(onlineToggleButton, onlineLayout)
        // Both sections start expanded; the toggle listeners then collapse and expand them on tap.
        UiSupport.setExpandedState(true, localToggleButton, localLayout)
        UiSupport.setExpandedState(true, onlineToggleButton, onlineLayout)

        val uploadAllCard = findViewById<MaterialCardView>(R.id.dokumente_alle_dokumente_hochladen_karte)
        val deleteAllCard = findViewById<MaterialCardView>(R.id.dokumente_alle_dokumente_loeschen_karte)

        uploadAllCard.setOnClickListener {
                // Nothing is sent until the user confirms the dialog.
                ConfirmDialogHelper.confirmAction(this, "dokumente",true) {uploadAll()}
            }
        deleteAllCard.setOnClickListener {
            ConfirmDialogHelper.confirmDeleteAction(this, "dokumente",true) { deleteAll() }
        }


        // The local list comes from storage and shows at once, while the online list arrives later
        // through PageLoadCallback.
        updateLocalViews()
        loadOnlineDokumente()
    }

    // =====================
    // LOCAL DOCUMENTS
    // =====================
    private fun updateLocalViews() {
        // A new adapter is built on every call, so any change to dokumente is shown by calling
        // this method again. An empty list hides the recycler and clears its adapter.
        if (dokumente.isEmpty()) {
            localEmptyText?.visibility = View.VISIBLE
            localRecyclerView?.visibility = View.GONE
            localToggleButton?.text = getString(R.string.dokumente_ausgewaehlt)
            localOptionsLayout?.visibility = View.GONE
            localRecyclerView?.adapter = null
        } else {
            localEmptyText?.visibility = View.GONE
            localRecyclerView?.visibility = View.VISIBLE
            localToggleButton?.text = getString(R.string.dokumente_ausgewaehlt_content, dokumente.size)
            // The "all" options only make sense for several entries. For example, size 1 hides
            // them and size 2 shows them.
            localOptionsLayout?.visibility = if (dokumente.size > 1) View.VISIBLE else View.GONE
            // The adapter calls back here when an entry is deleted, and it reloads the online list
            // when it reports a change.
            localRecyclerView?.adapter = DocumentsAdapter(
                id, dokumente, coordinatorLayout,
                onDeleted = { updateLocalViews() },
                onChanged = { loadOnlineDokumente() },
                activityData = ActivityLauncher().getDokumenteExtra(intent)
            )
            // LinearSnapHelper.attachToRecyclerView throws if the RecyclerView already has a fling
            // listener. This check attaches it only on the first build.
            if (localRecyclerView?.onFlingListener == null) {
                LinearSnapHelper().attachToRecyclerView(localRecyclerView)
            }
        }
    }

    // =====================
    // ONLINE DOCUMENTS
    // =====================
    private fun loadOnlineDokumente(parentDialog: LoadingDialog? = null) {
        if (id == -1) return
        // An upload flow passes its own dialog, which is already showing. Only a dialog created
        // here is shown, and PageLoadCallback dismisses whichever one is used.
        val dialog = parentDialog ?: LoadingDialog(this)
        if (parentDialog == null) dialog.show()

        when (kind) {
            "Ticket" -> ApiClientFactory.instance.getClient(this)
                .createService(TicketService::class.java)
                .getTicketFiles(id)
                .enqueue(PageLoadCallback(dialog))
            "Wartung" -> ApiClientFactory.instance.getClient(this)
                .createService(WartungRejectService::class.java)
                .getWartungFiles(id)
                .enqueue(PageLoadCallback(dialog))
        }
    }

    /**
     * Either outcome dismisses the dialog after a delay of 200. On failure the online section
     * keeps what it showed before.
     */
    inner class PageLoadCallback(private val ladenUtil: LoadingDialog) : Callback<ArrayList<HistoryDocument>> {
        override fun onResponse(call: Call<ArrayList<HistoryDocument>>, response: Response<ArrayList<HistoryDocument>>) {
            showOnlineList(response)
            ladenUtil.dismissAfter(200)
        }
        override fun onFailure(call: Call<ArrayList<HistoryDocument>>, t: Throwable) { ladenUtil.dismissAfter(200) }
    }

    private fun showOnlineList(response: Response<ArrayList<HistoryDocument>>) {
        // A missing body, as with an error response, is treated like an empty list and shows the
        // empty state.
        val list = response.body() ?: ArrayList()
        if (list.isEmpty()) {
            onlineEmptyText?.visibility = View.VISIBLE
            onlineRecyclerView?.visibility = View.GONE
            onlineToggleButton?.text = getString(R.string.bereits_online)
        } else {
            onlineEmptyText?.visibility = View.GONE
            onlineRecyclerView?.visibility = View.VISIBLE
            onlineToggleButton?.text = getString(R.string.bereits_online_content, list.size)
            // The adapter gets loadOnlineDokumente as its refresh callback, so actions on online
            // entries reload this list.
            onlineRecyclerView?.adapter = DocumentsAdapter2(
                id,
                list,
                false,
                coordinatorLayout,
                { loadOnlineDokumente() },
                kind,
                type,
                subTitleText ?: ""
            )
        }
    }

    // =====================
    // FILE PICKER & UPLOAD
    // =====================
    private fun openFilePicker() {
        // Any exception while building or launching the picker intent shows a snackbar instead of
        // crashing.
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Inside apply, a bare `type` is the Intent's MIME type, so the activity's Int
                // mode must be read through this@DokumentActivity. Mode 1 narrows the picker to
                // FileTypes.mimeTypes. Modes 2 and 3 accept any type. Any other mode sets no MIME
                // type at all.
                when (this@DokumentActivity.type) {
                    1 -> {
                        type = "*/*"
                        putExtra(Intent.EXTRA_MIME_TYPES, FileTypes.mimeTypes)
                    }
                    2, 3 -> {
                        type = "*/*"
                    }
                }
                // Multiple selection is why handlePickedIntent has to read both clipData and data.
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            filePickerLauncher?.launch(intent)
        } catch (e: Exception) {
            UiSupport.showSnackbar(coordinatorLayout, getString(R.string.fotos_keine_galerie_app))
        }
    }

    /**
     * Several picks arrive as clipData and a single pick as data. With neither, no dialog is shown
     * and nothing happens.
     */
    private fun handlePickedIntent(data: Intent?) {
        if (data == null) return
        val dialog = LoadingDialog(this)
        // Each item is copied and checked on its own, and they all share one dialog.
        // finishIfLastItem dismisses it when the callback for the item with index count minus 1
        // runs.
        if (data.clipData != null) {
            val count = data.clipData?.itemCount ?: 0
            dialog.show()
            for (i in 0 until count) {
                val uri = data.clipData?.getItemAt(i)?.uri
                uploadFile(uri, count, i, dialog)
            }
        } else if (data.data != null) {
            dialog.show()
            uploadSingleUri(data.data, dialog)
        }
    }

    /**
     * Copies the picked content into a File and adds it to the local list. Nothing is sent here;
     * sending happens in uploadAll.
     */
    private fun uploadFile(uri: Uri?, total: Int, index: Int, dialog: LoadingDialog) {
        val copyTask = CopyUriToFileTask(this, uri, object : CopyUriToFileTask.OnCopiedListener {
            override fun onCopied(file: File?) {

                // Every path of this callback ends in finishIfLastItem, so a rejected item still
                // counts toward dismissing the dialog.
                if (file == null) {
                    UiSupport.showSnackbar(coordinatorLayout, getString(R.string.dokumente_speichern_fehler))
                    finishIfLastItem(total, index, dialog)
                    return
                }
                // Files over the limit set by LocalFiles.isWithinSizeLimit with 6.0 are dropped
                // with a snackbar.
                if (!LocalFiles.isWithinSizeLimit(6.0, file)) {
                    UiSupport.showSnackbar(coordinatorLayout, getString(R.string.dokumente_max_2))

                    finishIfLastItem(total, index, dialog)
                    return
                }
                // The type check runs only in mode 1, the mode in which the picker was narrowed to
                // FileTypes.mimeTypes.
                if (type == 1 && !FileTypes.isKnownFile(file)) {
                    UiSupport.showSnackbar(
                        coordinatorLayout,
                        getString(R.string.dokumente_error_extension, file.name.substringAfterLast("."))
                    )
                    finishIfLastItem(total, index, dialog)
                    return
                }
                // After onDestroy the field is empty. Reloading first keeps the save below from
                // overwriting earlier backups with only this file.
                if (isDestroyed) dokumente = AppPrefs.loadDocumentBackups(id, kind)
                dokumente.add(0, FileEntry(file, "", true))
                // Saved right away, so the pick survives leaving the screen before any upload.
                AppPrefs.saveList(dokumente, "dokumente_backup_liste_", id, kind)
                updateLocalViews()
                finishIfLastItem(total, index, dialog)
            }
        })
        copyTask.execute()
    }

    /**
     * Uses the same checks as uploadFile, for a single pick that arrives in data.
     */
    private fun uploadSingleUri(uri: Uri?, dialog: LoadingDialog) {
        val copyTask = CopyUriToFileTask(this, uri, object : CopyUriToFileTask.OnCopiedListener {
            override fun onCopied(file: File?) {
                if (file == null) {
                    UiSupport.showSnackbar(coordinatorLayout, getString(R.string.dokumente_speichern_fehler))
                    // Passing 0, 0 meets the single-item case in finishIfLastItem, so the dialog
                    // is always dismissed here.
                    finishIfLastItem(0, 0, dialog)
                    return
                }
                if (!LocalFiles.isWithinSizeLimit(6.0, file)) {
                    UiSupport.showSnackbar(coordinatorLayout, getString(R.string.dokumente_max_2))
                    finishIfLastItem(0, 0, dialog)
                    return
                }
                if (type == 1 && !FileTypes.isKnownFile(file)) {
                    UiSupport.showSnackbar(
                        coordinatorLayout,
                        getString(R.string.dokumente_error_extension, file.name.substringAfterLast("."))
                    )
                    finishIfLastItem(0, 0, dialog)
                    return
                }
                if (isDestroyed) dokumente = AppPrefs.loadDocumentBackups(id, kind)
                dokumente.add(0, FileEntry(file, "", true))
                AppPrefs.saveList(dokumente, "dokumente_backup_liste_", id, kind)
                updateLocalViews()
                finishIfLastItem(0, 0, dialog)
            }
        })
        copyTask.execute()
    }

    private fun finishIfLastItem(total: Int, index: Int, dialog: LoadingDialog) {
        // For example, total 3 with index 2 is done, and total 3 with index 0 is not. Total 0 with
        // index 0 marks the single-pick case.
        val isDone = (total == index + 1) || (total == 0 && index == 0)
        if (isDone) dialog.dismiss()
    }

    // =====================
    // ALL DOCUMENTS
    // =====================
    private fun uploadAll() {
        val dialog = LoadingDialog(this)
        dialog.show()
        // The counter and the failure flag are set before any request goes out, so UploadCallback
        // counts down from the full size of the list.
        uploadsLeft = dokumente.size
        uploadFailed = false
        dokumente.forEachIndexed { index, x -> uploadOne(x, index, dialog) }
    }

    private fun uploadOne(x: FileEntry, index: Int, dialog: LoadingDialog) {
        val file = x.file
        // Falls back to a fixed name when the entry has no file.
        val displayName = x.file?.name ?: "upload_sts.UNKNOWN"
        val comment = x.name ?: ""
        // A null or true flag sends category 1, and false sends category 2.
        val category = if (x.flag ?: true) 1 else 2

        // An entry without a file returns here and sends no request.
        val fileBody: RequestBody = file?.let { it.asRequestBody("*/*".toMediaTypeOrNull()) } ?: return
        // The server receives the file content in the form field "file".
        val multiPartObj = MultipartBody.Part.createFormData("file", displayName, fileBody)

        // The file name, record id, category and comment are sent next to the multipart part. The
        // service is chosen by kind.
        if (kind == "Ticket") {
            ApiClientFactory.instance.getClient(this)
                .createService(TicketService::class.java)
                .uploadTicketFile(file!!.name, id, category, comment, multiPartObj)
                .enqueue(UploadCallback(index, dialog))
        } else if (kind == "Wartung") {
            ApiClientFactory.instance.getClient(this)
                .createService(WartungRejectService::class.java)
                .uploadWartungFile(file!!.name, id, category, comment, multiPartObj)
                .enqueue(UploadCallback(index, dialog))
        }
    }

    private fun deleteAll() {
        // Deletes the local copies before clearing the list, because deleteFiles needs the entries
        // to find them. Online documents are not touched.
        LocalFiles.deleteFiles(dokumente)
        dokumente.clear()
        AppPrefs.saveList(dokumente, "dokumente_backup_liste_", id, kind)
        updateLocalViews()
    }

    /**
     * One instance is created for each request, and all of them share uploadsLeft and uploadFailed
     * on the activity.
     */
    inner class UploadCallback(private val index: Int, private val ladenUtil: LoadingDialog) : Callback<DocumentResponse> {
        override fun onResponse(call: Call<DocumentResponse>, response: Response<DocumentResponse>) {
            // The uploads return in any order. Only the last of them to return goes on to clear
            // the local documents and reload the online list, once every upload has read its file,
            // and only when none of them failed.
            uploadsLeft--
            if (!response.isSuccessful) uploadFailed = true
            if (uploadsLeft == 0 && !uploadFailed) onDokumenteDeleted(ladenUtil)
            else if (uploadsLeft == 0) ladenUtil.dismissAfter(200)
        }
        override fun onFailure(call: Call<DocumentResponse>, t: Throwable) {
            // A network failure marks the batch as failed and dismisses the dialog at once, even
            // while other uploads are still in flight. The local list is kept.
            uploadsLeft--
            uploadFailed = true
            ladenUtil.dismissAfter(200)
        }
    }

    /**
     * This runs after every upload has succeeded. The local copies and the saved list are cleared,
     * and the online list is reloaded under the same dialog, which that reload then dismisses.
     */
    private fun onDokumenteDeleted(parentDialog: LoadingDialog?) {
        // Deletion runs before clear for the same reason as in deleteAll, and the empty list is
        // saved so the backup matches.
        LocalFiles.deleteFiles(dokumente)
        dokumente.clear()
        AppPrefs.saveList(dokumente, "dokumente_backup_liste_", id, kind)
        updateLocalViews()
        // Passing the upload dialog keeps loadOnlineDokumente from showing a second one, and its
        // callback closes this one.
        loadOnlineDokumente(parentDialog)
    }
}
