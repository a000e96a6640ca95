/*
 * Lets a user collect local photos for one ticket or maintenance entity from the gallery or the
 * camera, keep them in a saved list, upload them, and view the ones already on the server.
 * onCreate reads the launch extras, builds the views and then registers the result launchers.
 * Gallery picks are loaded as bitmaps, saved to files, checked for size and type, and added to the
 * front of photos; a camera capture is added from the file it was written to. Every change to
 * photos is saved through AppPrefs under the entity's id and type and then redrawn by
 * refreshPhotoList. Upload all sends one multipart request per photo and counts the replies in
 * uploadsLeft; only when every reply succeeds are the local copies cleared and the online list
 * reloaded.
 */
package com.telvilor.sitemanTicketSystem

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import app.model.FileEntry
import app.model.OnlineFoto
import app.model.ActivityLauncher
import app.model.DocumentResponse
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui.FileTypes
import app.ui.LoadingDialog
import app.ui.LocalFiles
import app.ui.BitmapSaveTask
import app.ui.UriBitmapLoader
import app.ui.AppPrefs
import app.ui.UiSupport
import app.ui.ConfirmDialogHelper
import app.ui2.FotosAdapter
import app.ui2.OnlineFotosAdapter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * One screen holds both the local photo list and the online list. Its state lives in instance
 * fields; only cameraFile is also written to the saved-instance bundle.
 */
class FotoActivity : AppCompatActivity() {

    /**
     * These launchers are assigned in onCreate and stay null until then, so every launch goes
     * through a safe call.
     */
    private var galleryLauncher: ActivityResultLauncher<Intent>? = null
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    private var cameraPermissionLauncher: ActivityResultLauncher<String>? = null

    private var coordinatorLayout: CoordinatorLayout? = null
    private var localToggleButton: MaterialTextView? = null
    private var localEmptyText: MaterialTextView? = null
    private var localRecyclerView: RecyclerView? = null
    private var localOptionsLayout: LinearLayout? = null
    private var onlineToggleButton: MaterialTextView? = null
    private var onlineEmptyText: MaterialTextView? = null
    private var onlineRecyclerView: androidx.recyclerview.widget.RecyclerView? = null

    /**
     * The default of -1 makes loadOnlinePhotos return without a request; initViews overwrites it
     * from the launch extras.
     */
    private var entityId: Int = -1
    /**
     * This is compared with "Ticket" and "Wartung" to choose the remote service. With any other
     * value, uploads and online loads send nothing.
     */
    private var entityType: String = ""
    /**
     * A value of 1 widens the gallery pick to the types in FileTypes.mimeTypes and turns on the
     * extension check in processBitmap.
     */
    private var fileMode: Int = 0
    private var subtitle: String? = null
    private var readOnly: Boolean = false

    /**
     * The capture target: startCamera sets it before launching the camera, and
     * handleActivityResult reads it when the camera returns.
     */
    private var cameraFile: File = File("")

    /**
     * The newest entry is first because every add inserts at index 0. The list is mirrored to
     * AppPrefs with the same key prefix, entityId and entityType.
     */
    private var photos = ArrayList<FileEntry>()

    /**
     * Set to the inverse of readOnly in initViews. Each new FileEntry stores it as its flag, and
     * uploadPhoto falls back to it when a flag is null.
     */
    private var editable = true

    // Uploads of "upload all" that have not returned yet.
    private var uploadsLeft = 0
    /**
     * Any failed or unsuccessful reply in the current batch sets this. Once it is set, later
     * successful replies cannot clear the list; uploadAllPhotos resets it.
     */
    private var uploadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_foto)

        // The launchers are registered in onCreate because AndroidX only allows
        // registerForActivityResult before the activity reaches STARTED.
        initViews()
        // Restores the path written in onSaveInstanceState, so a camera result that reaches a
        // recreated activity still adds the right file.
        savedInstanceState?.getString("cameraFile")?.let { cameraFile = File(it) }

        cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onCameraPermissionResult(isGranted)
        }
        galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onGalleryResult(result)
        }
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCameraResult(result)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("cameraFile", cameraFile.path)
    }

    override fun onDestroy() {
        // A save that finishes after this point sees isDestroyed and reloads the list from
        // AppPrefs, so earlier entries are not lost.
        photos = ArrayList()
        super.onDestroy()
    }

    private fun onCameraPermissionResult(isGranted: Boolean) {
        // A denial shows a snackbar and does not ask again.
        if (isGranted) startCamera()
        else UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.fotos_kamera_berechtigung))
    }

    private fun onGalleryResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            handleActivityResult(result.data, true)
        }
    }

    private fun onCameraResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            handleActivityResult(result.data, false)
        }
    }

    /**
     * Gallery results carry either clipData for a multiple pick or data.data for a single one.
     * Camera results ignore the intent, because the image is written to the URI passed as
     * EXTRA_OUTPUT, which is cameraFile.
     */
    private fun handleActivityResult(data: Intent?, fromGallery: Boolean) {
        if (fromGallery) {
            if (data != null) {
                val ladenUtil = LoadingDialog(this)
                val clipData = data.clipData
                if (clipData != null) {
                    val count = clipData.itemCount
                    ladenUtil.show()
                    for (i in 0 until count) {
                        val uri = data.clipData?.getItemAt(i)?.uri
                        // Each item gets the total count and its own index, so finishIfLast can
                        // dismiss the dialog when the callback for index count-1 runs.
                        loadUri(uri, count, i, ladenUtil)
                    }
                } else if (data.data != null) {
                    ladenUtil.show()
                    // A single pick passes 0 and 0, which finishIfLast treats as its own last
                    // item.
                    loadUri(data.data, 0, 0, ladenUtil)
                }
            }
        } else {
            // The camera file is added without the size or type checks that gallery files pass
            // through.
            photos.add(0, FileEntry(cameraFile, "", editable))
            AppPrefs.saveList(photos, "fotos_notizen_backup_liste_", entityId, entityType)
            refreshPhotoList()
        }
    }

    private fun loadUri(uri: Uri?, totalCount: Int, currentIndex: Int, ladenUtil: LoadingDialog) {
        val loader = UriBitmapLoader(contentResolver, object : UriBitmapLoader.BitmapCallback {
            override fun onBitmapLoaded(bitmap: Bitmap?) {
                processBitmap(bitmap, totalCount, currentIndex, ladenUtil)
            }
        })
        // A null URI returns here, before any loader work or callback.
        loader.execute(uri ?: return)
    }

    /**
     * Saves the bitmap through BitmapSaveTask and then decides whether to keep the file. Each
     * rejection calls finishIfLast and returns, so the call at the end of onSaved does not run a
     * second time.
     */
    private fun processBitmap(bitmap: Bitmap?, totalCount: Int, currentIndex: Int, ladenUtil: LoadingDialog) {
        val saveTask = BitmapSaveTask(this, bitmap, object : BitmapSaveTask.OnSavedListener {
            override fun onSaved(file: File?) {
                if (file == null) {
                    UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.fotos_speichern_fehler))
                } else {
                    // LocalFiles.isWithinSizeLimit is given 6.0; a file it rejects is left out of
                    // the list.
                    if (!LocalFiles.isWithinSizeLimit(6.0, file)) {
                        UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.fotos_max_2))
                        finishIfLast(totalCount, currentIndex, ladenUtil)
                        return
                    }
                    if (fileMode == 1 && !FileTypes.isKnownFile(file)) {
                        // The extension shown is the text after the last dot, so "scan.tiff" gives
                        // "tiff". A name with no dot is shown whole.
                        UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.fotos_error_extension, file.name.substringAfterLast(".")))
                        finishIfLast(totalCount, currentIndex, ladenUtil)
                        return
                    }
                    if (isDestroyed) photos = AppPrefs.loadNoteBackups(entityId, entityType)
                    photos.add(0, FileEntry(file, "", editable))
                    AppPrefs.saveList(photos, "fotos_notizen_backup_liste_", entityId, entityType)
                    refreshPhotoList()
                }
                finishIfLast(totalCount, currentIndex, ladenUtil)
            }
        })
        saveTask.execute()
    }

    private fun finishIfLast(totalCount: Int, currentIndex: Int, ladenUtil: LoadingDialog) {
        // With 4 items, the callback for index 3 passes because 4 == 3 + 1. A single pick (0, 0)
        // passes through the second clause.
        if (totalCount == currentIndex + 1 || (totalCount == 0 && currentIndex == 0)) {
            ladenUtil.dismiss()
        }
    }

    private fun initViews() {
        // The extras are read once here; refreshPhotoList reads them again for each adapter it
        // builds.
        val data = ActivityLauncher().getFotosExtra(intent)
        entityId = data.entityId
        entityType = data.entityType
        fileMode = data.fileMode
        subtitle = data.subtitle
        readOnly = data.readOnly
        // Restores the saved selection, so photos that were picked but not uploaded reappear on
        // the next launch.
        photos = AppPrefs.loadNoteBackups(entityId, entityType)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        editable = !readOnly

        val fotosActivitySubTitle = findViewById<MaterialTextView>(R.id.fotos_activity_sub_title)
        fotosActivitySubTitle?.text = subtitle
        fotosActivitySubTitle?.visibility = if (UiSupport.helper.isBlank(subtitle)) View.GONE else View.VISIBLE

        val fotosActivityBackArrow = findViewById<ImageView>(R.id.fotos_activity_back_arrow)
        fotosActivityBackArrow?.setOnClickListener { onBackClicked(it) }

        val fotosInfoText = findViewById<MaterialTextView>(R.id.fotos_info_text)
        fotosInfoText?.text = if (entityType == "Ticket") getString(R.string.fotos_hinweis_text_a)
        else getString(R.string.fotos_hinweis_text_b)

        val fotosKarteGallery = findViewById<MaterialCardView>(R.id.fotos_karte_galery)
        val fotosKarteKamera = findViewById<MaterialCardView>(R.id.fotos_karte_kamera)
        fotosKarteGallery.setOnClickListener { onGalleryClicked(it) }
        fotosKarteKamera.setOnClickListener { onCameraClicked(it) }

        localToggleButton = findViewById(R.id.fotos_toggle_button_fotos)
        localEmptyText = findViewById(R.id.fotos_auswahl_leer)
        localRecyclerView = findViewById(R.id.fotos_recycler_view)
        val fotosAuswahlContainer = findViewById<LinearLayout>(R.id.fotos_auswahl_layout)
        localOptionsLayout = findViewById(R.id.fotos_optionen_lokale_fotos)

        onlineToggleButton = findViewById(R.id.fotos_toggle_button_fotos_online)
        onlineEmptyText = findViewById(R.id.fotos_online_leer)
        onlineRecyclerView = findViewById(R.id.fotos_online_recycler_view)
        val fotosOnlineContainer = findViewById<LinearLayout>(R.id.fotos_online_layout)

        UiSupport.helper.setToggleListener(localToggleButton, fotosAuswahlContainer)
        UiSupport.helper.setToggleListener(onlineToggleButton, fotosOnlineContainer)

        // Beide Listen initial aufgeklappt
        UiSupport.helper.setExpandedState(true, localToggleButton, fotosAuswahlContainer)
        UiSupport.helper.setExpandedState(true, onlineToggleButton, fotosOnlineContainer)

        val fotosAlleFotosHochladenKarte = findViewById<MaterialCardView>(R.id.fotos_alle_fotos_hochladen_karte)
        val fotosAlleFotosLoeschenKarte = findViewById<MaterialCardView>(R.id.fotos_alle_fotos_loeschen_karte)
        fotosAlleFotosHochladenKarte.setOnClickListener { onUploadAllClicked(it) }
        fotosAlleFotosLoeschenKarte.setOnClickListener { onDeleteAllClicked(it) }

        // Draws the local list first, then starts the online load with its own dialog, unless
        // entityId is -1.
        refreshPhotoList()
        loadOnlinePhotos()
    }

    private fun onDeleteAllClicked(view: View) {
        // deleteAllPhotos is passed as the callback of the confirmation dialog.
        ConfirmDialogHelper.confirmDeleteAll(this, "fotos", true, ::deleteAllPhotos)
    }

    private fun deleteAllPhotos() {
        // The files are deleted from disk before the list is cleared and the empty list is saved.
        LocalFiles.deleteFiles(photos)
        photos.clear()
        AppPrefs.saveList(photos, "fotos_notizen_backup_liste_", entityId, entityType)
        refreshPhotoList()
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onGalleryClicked(view: View) {
        openGallery()
    }

    private fun onCameraClicked(view: View) {
        // Without the camera permission, the request result goes to onCameraPermissionResult,
        // which starts the camera if access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher?.launch(Manifest.permission.CAMERA)
        } else {
            startCamera()
        }
    }

    private fun onUploadAllClicked(view: View) {
        ConfirmDialogHelper.confirmUploadAll(this, "fotos", true, ::uploadAllPhotos)
    }

    private fun uploadAllPhotos() {
        val ladenUtil = LoadingDialog(this)
        ladenUtil.show()
        // The counter is set before any request is enqueued. For example, with 3 photos each reply
        // lowers it by one, and the third reply sees 0.
        uploadsLeft = photos.size
        uploadFailed = false
        photos.forEachIndexed { index, it -> uploadPhoto(it, index, ladenUtil) }
    }

    private fun uploadPhoto(file: FileEntry, index: Int, ladenUtil: LoadingDialog) {
        val photoFile = file.file
        val filename = file.file?.name ?: "image.jpg"
        val desc = file.name ?: ""
        // Release is 1 when the entry's flag is true, or, if the flag is null, when editable is
        // true; otherwise it is 2. For example, a null flag with readOnly false gives 1.
        val release = if (file.flag ?: editable) 1 else 2
        if (photoFile == null) return
        // The body reads photoFile when the request is written, so the file has to exist until the
        // upload has sent it.
        val requestFile = photoFile.asRequestBody("image/*".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("file", filename, requestFile)

        // Both services get the file name, entityId, release, description and the "file" part;
        // only the endpoint differs.
        if (entityType == "Ticket") {
            val api = ApiClientFactory.instance.client(this).create(TicketService::class.java)
            api.uploadTicketImage(photoFile.name, entityId, release, desc, body).enqueue(UploadCallback(index, ladenUtil))
        } else if (entityType == "Wartung") {
            val api = ApiClientFactory.instance.client(this).create(MaintenanceApi::class.java)
            api.uploadFile(photoFile.name, entityId, release, desc, body).enqueue(UploadCallback(index, ladenUtil))
        }
    }

    /**
     * An inner class, so it can update uploadsLeft and uploadFailed on the activity. On Android,
     * Retrofit delivers these callbacks on the main thread.
     */
    private inner class UploadCallback(private val index: Int, private val ladenUtil: LoadingDialog) : Callback<DocumentResponse> {
        override fun onResponse(call: Call<DocumentResponse>, response: Response<DocumentResponse>) {
            // The uploads return in any order; only the last of them to return clears and reloads,
            // so the local files stay until every upload has read its file.
            uploadsLeft--
            if (response.isSuccessful && !uploadFailed) {
                // Only the reply that brings the counter to 0 can clear the list, and only if no
                // earlier reply failed.
                if (uploadsLeft == 0) {
                    clearPhotosAndRefresh(ladenUtil)
                }
            } else {
                uploadFailed = true
                if (uploadsLeft == 0) {
                    // The last reply of a failed batch closes the dialog and leaves every local
                    // photo in place.
                    ladenUtil.dismissAfter(200)
                }
            }
        }
        override fun onFailure(call: Call<DocumentResponse>, t: Throwable) {
            uploadsLeft--
            uploadFailed = true
            // A transport failure closes the dialog at once, whatever uploadsLeft still holds.
            ladenUtil.dismissAfter(200)
        }
    }

    private fun clearPhotosAndRefresh(ladenUtil: LoadingDialog) {
        // This runs only after every upload succeeds. The local copies are removed and the
        // online list is reloaded under the same dialog.
        LocalFiles.deleteFiles(photos)
        photos.clear()
        AppPrefs.saveList(photos, "fotos_notizen_backup_liste_", entityId, entityType)
        refreshPhotoList()
        // Passes the shown dialog, so loadOnlinePhotos does not open a second one and
        // OnlineLoadCallback dismisses this one.
        loadOnlinePhotos(ladenUtil)
    }

    /**
     * Without an argument, this creates and shows its own dialog. With one, it assumes the dialog
     * is already showing and hands it to the callback to dismiss.
     */
    private fun loadOnlinePhotos(loadingDialog: LoadingDialog? = null) {
        if (entityId == -1) return
        val ladenUtil = loadingDialog ?: LoadingDialog(this)
        if (loadingDialog == null) ladenUtil.show()

        if (entityType == "Ticket") {
            val api = ApiClientFactory.instance.client(this).create(TicketService::class.java)
            api.getTicketImages(entityId).enqueue(OnlineLoadCallback(ladenUtil))
        } else if (entityType == "Wartung") {
            val api = ApiClientFactory.instance.client(this).create(MaintenanceApi::class.java)
            api.getMaintenanceImages(entityId).enqueue(OnlineLoadCallback(ladenUtil))
        }
    }

    private inner class OnlineLoadCallback(private val ladenUtil: LoadingDialog) : Callback<ArrayList<OnlineFoto>> {
        override fun onResponse(call: Call<ArrayList<OnlineFoto>>, response: Response<ArrayList<OnlineFoto>>) {
            handleOnlineResponse(response)
            ladenUtil.dismissAfter(200)
        }
        override fun onFailure(call: Call<ArrayList<OnlineFoto>>, t: Throwable) {
            ladenUtil.dismissAfter(200)
        }
    }

    private fun handleOnlineResponse(response: Response<ArrayList<OnlineFoto>>) {
        // A null body, as with an error response, is treated as an empty list, so it shows the
        // empty state.
        val files = response.body() ?: arrayListOf()
        val count = files.size

        if (files.isEmpty()) {
            onlineEmptyText?.visibility = View.VISIBLE
            onlineRecyclerView?.visibility = View.GONE
            onlineToggleButton?.text = getString(R.string.bereits_online)
        } else {
            onlineEmptyText?.visibility = View.GONE
            onlineRecyclerView?.visibility = View.VISIBLE
            onlineToggleButton?.text = getString(R.string.bereits_online_content, count)
            // The adapter gets reloadOnlineAfterUpload as a callback so it can ask for the online
            // list again.
            onlineRecyclerView?.adapter = OnlineFotosAdapter(entityId, files, coordinatorLayout, ::reloadOnlineAfterUpload, entityType)
        }
    }

    private fun reloadOnlineAfterUpload() {
        loadOnlinePhotos()
    }

    private fun refreshPhotoList() {
        localToggleButton?.text = getString(R.string.fotos_ausgewaehlt_content, photos.size)
        val empty = photos.isEmpty()
        if (empty) {
            localEmptyText?.visibility = View.VISIBLE
            localRecyclerView?.visibility = View.GONE
            localOptionsLayout?.visibility = View.GONE
            localRecyclerView?.adapter = null
        } else {
            localEmptyText?.visibility = View.GONE
            localRecyclerView?.visibility = View.VISIBLE
            // The options layout stays hidden for a single photo and appears from two photos on.
            localOptionsLayout?.visibility = if (photos.size <= 1) View.GONE else View.VISIBLE
            // A new adapter is built on each refresh over the same photos list, with callbacks
            // that redraw the local list or reload the online one.
            localRecyclerView?.adapter = FotosAdapter(readOnly, entityId, photos, coordinatorLayout, ::refreshAfterDelete, ::reloadOnlineAfterDelete, ActivityLauncher().getFotosExtra(intent))
            // attachToRecyclerView throws if an OnFlingListener is already set, so the snap helper
            // is attached only on the first refresh.
            if (localRecyclerView?.onFlingListener == null) {
                LinearSnapHelper().attachToRecyclerView(localRecyclerView)
            }
        }
    }

    private fun refreshAfterDelete() {
        refreshPhotoList()
    }

    private fun reloadOnlineAfterDelete() {
        loadOnlinePhotos()
    }

    private fun openGallery() {
        try {
            // With fileMode 1, setting the type clears the data URI that was set here, so the pick
            // is not limited to external images.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            if (fileMode == 1) {
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, FileTypes.mimeTypes)
            }
            // Allowing multiple selection is what makes the result arrive as clipData.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            galleryLauncher?.launch(intent)
        } catch (ex: Exception) {
            UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.fotos_keine_galerie_app))
        }
    }

    private fun startCamera() {
        try {
            // The current time in milliseconds becomes the file name, for a name that differs
            // between captures.
            val timestamp = Calendar.getInstance(Locale.GERMAN).timeInMillis.toString()
            val fileName = "$timestamp.jpg"
            // The file goes in the app's own pictures directory; the leading slash still resolves
            // beneath that directory.
            cameraFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/$fileName")
            val authority = "com.telvilor.SitemanTicketSystem.provider"
            // A content URI from FileProvider is needed because passing a file URI to another app
            // throws FileUriExposedException on API 24 and later.
            val uri = FileProvider.getUriForFile(this, authority, cameraFile)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                // On API 22 and below, the grant flags cover only data and clipData, not extras,
                // so the URI is also placed in clipData.
                if (Build.VERSION.SDK_INT <= 22) {
                    clipData = ClipData.newRawUri("", uri)
                }
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            cameraLauncher?.launch(intent)
        } catch (e: ActivityNotFoundException) {
            UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.fotos_kein_kamera_zugriff))
        } catch (e: Exception) {
            UiSupport.helper.showSnackbar(coordinatorLayout, getString(R.string.fotos_kamera_berechtigung))
        }
    }
}
