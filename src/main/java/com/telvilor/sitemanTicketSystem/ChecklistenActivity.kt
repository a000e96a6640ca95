/*
 * Lets the user pick one of the server's checklists by title, shows its groups in a list and posts
 * the filled-in result as a new checklist. onCreate registers the result launcher, then initViews
 * wires the views and starts loadChecklists. The load response fills the spinner and the list, and
 * only then enables the add button. Changing the spinner selection rebuilds the list from the
 * checklist at the selected index. A successful post adds the new checklist to
 * MaintenanceChecklistFragment's shared list, refreshes the steps view if it can be reached, and
 * closes the activity.
 */
package com.telvilor.sitemanTicketSystem

import app.ui2.ChecklistAdapter
import app.ui2.ChecklistChildAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.telvilor.SitemanTicketSystem.R
import app.maintenance2.MaintenanceChecklistFragment
import app.maintenance2.MaintenanceStepsFragment
import app.model.Checklist
import app.model.ChecklistGroup
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.task.AsyncTaskException
import app.ui.ChecklistExporter
import app.ui.ConfirmDialogHelper
import app.ui.LoadingDialog
import app.ui.UiSupport

class ChecklistenActivity : AppCompatActivity() {
    companion object {
        /**
         * Set in onCreate so code elsewhere can launch activities whose results come back to
         * onActivityResultReceivedAccessor.
         */
        var RESULT_LAUNCHER_ACCESSOR: ActivityResultLauncher<Intent>? = null; private set
        /**
         * Readable from outside while this activity lives, and cleared again in onDestroy.
         */
        var RECYCLER_VIEW_ACCESSOR: RecyclerView? = null; private set
        /**
         * Passed as the first argument to createChecklist, and stays -1 unless other code sets it.
         */
        var CHECKLIST_ID_ACCESSOR: Int = -1
    }

    private var coordinatorLayout: CoordinatorLayout? = null
    private var backArrow: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var titleSpinner: AppCompatSpinner? = null
    private var progressBar: ProgressBar? = null
    private var  addButton: MaterialButton? = null
    /**
     * Replaced by each load response, and read by updateRecyclerAdapter at the spinner's selected
     * position.
     */
    private var checklists = ArrayList<Checklist>()

    private fun setupSpinnerAdapter() {
        // Returns without building an adapter when the spinner was not found.
        val context = titleSpinner?.context ?: return
        val spinnerContent = extractChecklistTitles(checklists)
        val spinnerAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, spinnerContent)
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner)
        titleSpinner?.adapter = spinnerAdapter
    }

    private fun loadChecklists() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        // Registers the timeout handler with a delay of 10000 ms on the dialog.
        loadingDialog.setCloseActionDelayed(10000) { onLoadTimeoutAccessor() }
        val maintenanceApi = ApiClientFactory.getClient(this).create(MaintenanceApi::class.java)
        maintenanceApi.checklists.enqueue(object : Callback<ArrayList<Checklist>> {
            // On failure the spinner and the list stay empty and the add button is not enabled
            // here.
            override fun onFailure(call: Call<ArrayList<Checklist>>, t: Throwable) {
                progressBar?.visibility = View.GONE
                loadingDialog.dismiss()
            }
            override fun onResponse(call: Call<ArrayList<Checklist>>, response: Response<ArrayList<Checklist>>) {
                // A response without a body, such as an HTTP error, gives an empty list, so the
                // old entries are cleared. The spinner adapter is rebuilt before the list so that
                // the list reads the new selection.
                checklists = response.body() ?: ArrayList()
                setupSpinnerAdapter()
                updateRecyclerAdapter()
                progressBar?.visibility = View.GONE
                loadingDialog.dismiss()
                // Enabled only once a response has arrived, even an empty one.
                addButton?.isEnabled = true
            }
        })
    }

    private fun extractChecklistTitles(checklists: ArrayList<Checklist>): Array<String> {
        val totalTitles = ArrayList<String>()
        for(obj in checklists) {
            // Checklists without a title get no spinner entry.
            val title = obj.title ?: continue
            totalTitles.add(title)
        }
        return totalTitles.toTypedArray()
    }

    private fun initViews() {
        coordinatorLayout =  findViewById(R.id.coordinatorLayout)
        backArrow = findViewById(R.id.checklisten_activity_back_arrow)
        // Goes through onBackPressed so the discard confirmation applies here too.
        backArrow?.setOnClickListener { onBackArrowClickedAccessor(it) }
        recyclerView = findViewById(R.id.checklisten_neue_checkliste_recycler_view)
        RECYCLER_VIEW_ACCESSOR = recyclerView
        titleSpinner = findViewById(R.id.checklisten_neue_checkliste_title_spinner)
        progressBar = findViewById(R.id.checklisten_neue_checkliste_title_progress_bar)
        titleSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selection creates a new adapter, so values entered under the previous
                // checklist are not kept.
                updateRecyclerAdapter()
            }
        }
        addButton = findViewById(R.id.checklisten_neue_checkliste_hinzufuegen)
        addButton?.setOnClickListener { onAddButtonClickedAccessor(it) }
        // Started only after every view and listener is set, so the response callback finds them.
        loadChecklists()
    }

    private fun updateRecyclerAdapter() {
        // A spinner with no items reports -1 as its position.
        val titleIndex = titleSpinner?.selectedItemPosition ?: 0
        var groups: ArrayList<ChecklistGroup> = ArrayList()
        try {
            // An index out of range, such as -1, or 0 with no checklists, throws. The throw is
            // caught, so groups stays empty.
            groups = checklists[titleIndex].groups ?: ArrayList()
        } catch (e: Exception) {}
        recyclerView?.adapter = ChecklistAdapter(groups, true, false, false, true, coordinatorLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_checklisten)
        // Registration has to happen while the activity is being created, before it is started, as
        // the Activity Result API requires.
        RESULT_LAUNCHER_ACCESSOR = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onActivityResultReceivedAccessor(it) }
        initViews()
    }

    override fun onDestroy() {
        // Drops the static reference so the destroyed activity's view is no longer held.
        RECYCLER_VIEW_ACCESSOR = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The default back handling runs only after the user confirms discarding.
        ConfirmDialogHelper.showDiscardDialog(this) { super.onBackPressed() }
    }

    private fun onBackArrowClickedAccessor(view: View) {
        onBackPressed()
    }

    private fun onActivityResultReceivedAccessor(result: ActivityResult) {
        // Cancelled results are ignored. OK results go to whichever ChecklistChildAdapter is
        // currently stored as selected, if any.
        if(result.resultCode == RESULT_OK) {
            val selectedAdapter = ChecklistChildAdapter.SELECTED_ADAPTER_ACCESSOR
            selectedAdapter?.handleActivityResult(result.data)
        }
    }

    private fun onAddButtonClickedAccessor(view: View) {
        val json: JSONArray?
        try {
            val checklistTitle = UiSupport.getSpinnerText(titleSpinner)
            // Builds the request JSON from the list view and the selected title. An
            // AsyncTaskException shows its message and stops before anything is sent.
            json = ChecklistExporter.collectChecklistJson(null, recyclerView, checklistTitle)
        } catch (exception: AsyncTaskException) {
            UiSupport.showSnackbar(coordinatorLayout, "" + exception.message)
            return
        }

        // A null result shows an error snackbar for 5000 ms, and nothing is posted.
        if(json == null) {
            UiSupport.showSnackbarLength(getString(R.string.wartung_checklist_fehler), coordinatorLayout, 5000)
        } else {
            val loadingDialog = LoadingDialog(this)
            loadingDialog.show()
            val maintenanceApi = ApiClientFactory.getClient(this).create(MaintenanceApi::class.java)
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = json.toString().toRequestBody(mediaType)
            maintenanceApi.createChecklist(CHECKLIST_ID_ACCESSOR, requestBody).enqueue(object : Callback<Checklist?> {
                override fun onFailure(call: Call<Checklist?>, t: Throwable) {
                    loadingDialog.dismiss()
                }
                override fun onResponse(call: Call<Checklist?>, response: Response<Checklist?>) {
                    loadingDialog.dismiss()
                    val checklistResponse = response.body()
                    // A missing body covers error responses. The parsed error message is shown and
                    // the activity stays open.
                    if (checklistResponse == null) {
                        UiSupport.showSnackbar(coordinatorLayout, ErrorParser.getErrorMessage(response))
                    } else {
                        val maintenanceAccessor = MaintenanceChecklistFragment
                        // Added to a list held on the fragment class rather than on an instance,
                        // so other screens see the new checklist.
                        maintenanceAccessor.checklists.add(checklistResponse)
                        // The steps view is refreshed only when the current layout belongs to a
                        // MainActivity. The shared list is updated either way.
                        val mainActivity = MainActivity.CURRENT_LAYOUT_ACCESSOR?.context as? MainActivity
                        val maintenanceStepsAccessor = mainActivity?.getMaintenanceStepsFragment() as MaintenanceStepsFragment?
                        maintenanceStepsAccessor?.getCheckStep()?.showChecklists(maintenanceAccessor.checklists)
                        UiSupport.showToast(getString(R.string.checklisten_neue_erstellt))
                        // Closes only after a successful create.
                        finish()
                    }
                }
            })
        }
    }

    // Nothing to do when the loading dialog closes after its delay
    private fun onLoadTimeoutAccessor() {

    }
}
