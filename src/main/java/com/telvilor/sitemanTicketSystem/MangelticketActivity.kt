/*
 * A form screen that collects a ticket's title, reason, priority, assignee area, region and flags,
 * then sends it in one of three modes held in the companion object: "Ticket", "Wartung" or
 * "Wartung_Checkliste". initViews binds the views and starts the title or category load. It then
 * starts the assignee-area load after 250 ms and the region load after 500 ms, and polls every 100
 * ms until the three loaded flags are set, then dismisses the loading dialog. In Ticket mode the
 * category response becomes nested options that drive a category → heading → title chain of
 * spinners. On submit the input is checked, one API call chosen by mode is enqueued, and
 * SubmitCallback leaves the screen on success or shows the error.
 */
package com.telvilor.sitemanTicketSystem

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText

import app.model.NestedOptions
import app.model.TicketType
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.TicketApi
import app.ui.FormHelper
import app.ui.LoadingDialog
import app.ui.UiSupport

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.json.JSONObject

class MangelticketActivity : AppCompatActivity() {
    /**
     * Created in initViews and shown twice: once while the lookups run, and again while a submit
     * is pending.
     */
    private var loadingDialog: LoadingDialog? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var backArrow: ImageView? = null
    private var subTitle: MaterialTextView? = null
    /**
     * Set when the title or category load finishes, whether it succeeded or failed; checkReady
     * waits for it.
     */
    private var dataLoaded = false

    private var kategorieSpinner: AppCompatSpinner? = null
    private var kategorieProgress: ProgressBar? = null
    private var ueberschriftSpinner: AppCompatSpinner? = null
    private var ueberschriftProgress: ProgressBar? = null
    /**
     * Internal so CategorySelectionListener can clear and refill it.
     */
    internal var titelSpinner: AppCompatSpinner? = null
    private var titelProgress: ProgressBar? = null
    private var empfangsbereichSpinner: AppCompatSpinner? = null
    private var empfangsbereichProgress: ProgressBar? = null
    /**
     * Set by EmpfangsbereichCallback on success or failure; the third flag checkReady waits for is
     * regionLoaded.
     */
    private var empfangsbereichLoaded = false

    /**
     * Internal so ChecklistSelectionListener can preset the priority from a chosen title.
     */
    internal var prioritaetSpinner: AppCompatSpinner? = null
    private var prioHinweisHolder: LinearLayout? = null
    private var prioHinweisText: MaterialTextView? = null

    private var regionSpinner: AppCompatSpinner? = null
    private var regionProgress: ProgressBar? = null
    private var regionLoaded = false

    private var begruendungEditText: CustomAppCompatEditText? = null
    private var internExternCheckbox: MaterialCheckBox? = null
    private var internExternHinweis: MaterialTextView? = null
    private var blockierenHolder: LinearLayout? = null
    private var blockierenCheckbox: MaterialCheckBox? = null
    private var blockierenHinweis: MaterialTextView? = null
    private var zusatzfelderHolder: LinearLayout? = null
    private var mgaGeloestCheckbox: MaterialCheckBox? = null

    /**
     * Filled only by parseTicketCategories, and only appended to. Index i here matches entry i of
     * the category spinner, because toStringArray keeps the list order.
     */
    internal var ticketCategories: ArrayList<NestedOptions> = ArrayList()

    /**
     * Each callback is created once and reused for every request of its kind.
     */
    private val submitCallback = SubmitCallback()
    private val empfangsbereichCallback = EmpfangsbereichCallback()
    private val regionCallback = RegionCallback()

    /**
     * On a successful status the screen is left through onBackPressed before the toast is shown.
     * An error status or a failed call dismisses the dialog and shows the message, so the form
     * stays open for another try.
     */
    private inner class SubmitCallback : Callback<Response<Void>> {
        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            loadingDialog?.dismiss()
            UiSupport.helper.showError(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), t)
        }

        override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
            if (response.isSuccessful) {
                onBackPressed()
                UiSupport.helper.showToast(getString(R.string.mangelticket_erfolg))
            } else {
                loadingDialog?.dismiss()
                UiSupport.helper.showSnackbar(coordinatorLayout, ErrorParser.instance.getErrorMessage(response))
            }
        }
    }

    /**
     * Both paths set the loaded flag and hide the progress bar first, so the ready poll can end
     * even when the response carries no data.
     */
    private inner class EmpfangsbereichCallback : Callback<Array<String>> {
        override fun onFailure(call: Call<Array<String>>, t: Throwable) {
            empfangsbereichLoaded = true
            empfangsbereichProgress?.visibility = View.GONE
        }

        override fun onResponse(call: Call<Array<String>>, response: Response<Array<String>>) {
            empfangsbereichLoaded = true
            empfangsbereichProgress?.visibility = View.GONE
            // Returning here leaves the spinner unfilled, but the flag is already set.
            val context = empfangsbereichSpinner?.context ?: return
            // A null body, such as one from an error status, yields one blank entry. Unlike
            // regions, a successful list gets no blank entry in front.
            val receivers = response.body() ?: arrayOf("")
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, receivers)
            adapter.setDropDownViewResource(R.layout.item_spinner)
            empfangsbereichSpinner?.adapter = adapter
        }
    }

    /**
     * Mirrors EmpfangsbereichCallback for the region spinner, but always puts a blank entry first.
     */
    private inner class RegionCallback : Callback<Array<String>> {
        override fun onFailure(call: Call<Array<String>>, t: Throwable) {
            regionLoaded = true
            regionProgress?.visibility = View.GONE
        }

        override fun onResponse(call: Call<Array<String>>, response: Response<Array<String>>) {
            regionLoaded = true
            regionProgress?.visibility = View.GONE
            val context = regionSpinner?.context ?: return
            // The blank first entry is what onSubmitClicked rejects, so the user must pick a real
            // region. With a null body only the blank entry exists, and submission stays blocked.
            val regions = prependEmptyOption(response.body())
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, regions)
            adapter.setDropDownViewResource(R.layout.item_spinner)
            regionSpinner?.adapter = adapter
        }
    }
    /**
     * Kept in the companion object, so these values are shared by every instance of the screen and
     * keep their last values between launches.
     */
    companion object Holder {
        var subtitle: String? = null
        /**
         * While this is -1, submitTicket returns without sending anything.
         */
        var ticketId = -1
        /**
         * An empty value or any other value not matched below means no titles are loaded and no
         * submit call is made.
         */
        var mode = ""
        /**
         * Sent only in Wartung_Checkliste mode.
         */
        var itemId = -1
        /**
         * In Wartung_Checkliste mode, a non-empty list replaces the server titles.
         */
        var headings = ArrayList<String>()
        /**
         * The priorities offered in Wartung_Checkliste mode; when the list is empty, 1 to 5 are
         * offered instead.
         */
        var checklistNumbers = ArrayList<Int>()
    }

    /**
     * The adapter is set before the listener, so the listener sees only selections made on the
     * finished adapter.
     */
    private fun setupPrioritySpinner() {
        val context = prioritaetSpinner?.context ?: return
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, checklistOptions())
        adapter.setDropDownViewResource(R.layout.item_spinner)
        prioritaetSpinner?.adapter = adapter
        prioritaetSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The hint is loaded for the priority the entry shows.
                loadHinweis(UiSupport.helper.getSpinnerNumber(prioritaetSpinner))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * The parameter shadows the companion's mode. Only "Ticket" picks the ticket endpoint;
     * anything else picks the maintenance one. Both requests use ticketId.
     */
    private fun loadAssigneeAreas(mode: String) {
        val api = ApiClientFactory.instance.forContext(this).create(TicketApi::class.java)
        if (mode == "Ticket") {
            api.getMgaAssigneeAreasForTicket(ticketId).enqueue(empfangsbereichCallback)
        } else {
            api.getMgaAssigneeAreasForMaintenance(ticketId).enqueue(empfangsbereichCallback)
        }
    }

    /**
     * Collects each category key in list order. For example, categories K1 and K2 give ["K1",
     * "K2"].
     */
    private fun toStringArray(list: ArrayList<NestedOptions>): Array<String> {
        val values = ArrayList<String>()
        for (item in list) {
            values.add(item.key)
        }
        return values.toTypedArray()
    }

    /**
     * The position comes from the category spinner, whose entries match ticketCategories one to
     * one.
     */
    private fun ueberschriftNames(position: Int, values: ArrayList<NestedOptions>): Array<String> {
        val result = ArrayList<String>()
        for (item in values[position].secondLevel) {
            result.add(item)
        }
        return result.toTypedArray()
    }

    /**
     * thirdLevel runs parallel to secondLevel. For example, secondLevel ["A", "B"] with thirdLevel
     * [["a1"], ["b1", "b2"]] and subcategoryPosition 1 gives ["b1", "b2"].
     */
    internal fun subcategoryNames(categoryPosition: Int, subcategoryPosition: Int, values: ArrayList<NestedOptions>): Array<String> {
        val result = ArrayList<String>()
        val nested = values[categoryPosition]
        val subcategories = nested.thirdLevel[subcategoryPosition]
        for (item in subcategories) {
            result.add(item)
        }
        return result.toTypedArray()
    }

    // Polls until all three lookups have finished, then hides the loading dialog.
    private fun scheduleReadyCheck() {
        // Each check that finds a lookup still pending posts another check 100 ms later; there is
        // no limit on the number of retries.
        val owner = this
        Handler(Looper.getMainLooper()).postDelayed({ checkReady(owner) }, 100)
    }

    /**
     * All three flags must be true together. Each callback sets its flag on failure as well as on
     * success.
     */
    private fun checkReady(activity: MangelticketActivity) {
        if (activity.dataLoaded && activity.empfangsbereichLoaded && activity.regionLoaded) {
            activity.loadingDialog?.dismiss()
        } else {
            activity.scheduleReadyCheck()
        }
    }

    /**
     * Priorities above 3 hide the hint without a request; every lower value asks the server.
     * getInfo takes no priority, so each of those priorities gets the same text.
     */
    private fun loadHinweis(priority: Int) {
        if (priority > 3) {
            prioHinweisHolder?.visibility = View.GONE
            return
        }
        val api = ApiClientFactory.instance.forContext(this).create(MaintenanceApi::class.java)
        api.getInfo().enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                prioHinweisHolder?.visibility = View.GONE
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A null body becomes empty and so hides the hint.
                val body = response.body() ?: ""
                // Strips JSON array brackets and quotes from a single-string array. For example,
                // ["abc"] becomes abc.
                val cleaned1 = body.replace("[\"", "").replace("\"]", "")
                if (UiSupport.helper.isBlank(cleaned1)) {
                    prioHinweisHolder?.visibility = View.GONE
                } else {
                    prioHinweisText?.text = cleaned1
                    prioHinweisHolder?.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * For example, ["N", "S"] becomes ["", "N", "S"], and null becomes [""].
     */
    private fun prependEmptyOption(options: Array<String>?): Array<String> {
        val result = ArrayList<String>()
        result.add("")
        if (options != null) {
            for (item in options) {
                result.add(item)
            }
        }
        return result.toTypedArray()
    }

    private fun checklistNumbersAsStrings(): Array<String> {
        val result = ArrayList<String>()
        for (item in checklistNumbers) {
            result.add(item.toString())
        }
        return result.toTypedArray()
    }

    /**
     * In Wartung_Checkliste mode with numbers [2, 4], this returns ["2", "4"]. Otherwise it
     * returns the fixed "1" to "5".
     */
    private fun checklistOptions(): Array<String> {
        return if (mode == "Wartung_Checkliste" && checklistNumbers.size != 0) {
            checklistNumbersAsStrings()
        } else {
            arrayOf("1", "2", "3", "4", "5")
        }
    }

    /**
     * Entries with a null title are skipped, so the result can be shorter than the list.
     */
    private fun ticketTypeNames(types: ArrayList<TicketType>): Array<String> {
        val titles = ArrayList<String>()
        for (ticketType in types) {
            val title = ticketType.title ?: continue
            titles.add(title)
        }
        return titles.toTypedArray()
    }

    private fun storedHeadings(): Array<String> {
        val result = ArrayList<String>()
        for (item in headings) {
            result.add(item)
        }
        return result.toTypedArray()
    }

    /**
     * Used by the Ticket branch and the no-mode branch of loadSpinnerData. It marks the title and
     * category data as loaded so checkReady can finish.
     */
    private fun hideProgressBars() {
        kategorieProgress?.visibility = View.GONE
        ueberschriftProgress?.visibility = View.GONE
        titelProgress?.visibility = View.GONE
        dataLoaded = true
    }

    /**
     * Views are bound before any load starts because every callback reads its spinner or progress
     * bar.
     */
    private fun initViews() {
        loadingDialog = LoadingDialog(this)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        subTitle = findViewById(R.id.mangelticket_activity_sub_title)
        subTitle?.text = subtitle
        subTitle?.visibility = if (UiSupport.helper.isBlank(subtitle)) View.GONE else View.VISIBLE
        // The category and heading spinners are shown only in Ticket mode.
        if (mode == "Ticket") {
            val kategorieHolder = findViewById<LinearLayout>(R.id.mangelticket_kategorie_ueberschrift_holder)
            kategorieHolder.visibility = View.VISIBLE
        }
        backArrow = findViewById(R.id.mangelticket_activity_back_arrow)
        backArrow?.setOnClickListener { onBackArrowClicked() }
        val submitButton = findViewById<MaterialButton>(R.id.mangelticket_button)
        begruendungEditText = findViewById(R.id.mangelticket_begruendung_edit_text)
        internExternCheckbox = findViewById(R.id.mangelticket_intern_extern)
        internExternHinweis = findViewById(R.id.mangelticket_erstellen_intern_extern_hinweis)
        internExternCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            updateInternExternHinweis(buttonView, isChecked)
        }
        blockierenHolder = findViewById(R.id.mangelticket_blockieren_holder)
        // Blocking and the extra fields exist only for linked tickets, and only the Ticket request
        // sends those values.
        blockierenHolder?.visibility = if (mode == "Ticket") View.VISIBLE else View.GONE
        blockierenCheckbox = findViewById(R.id.mangelticket_blockieren_checkbox)
        blockierenHinweis = findViewById(R.id.mangelticket_blockieren_checkbox_hinweis)
        blockierenCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            updateBlockierenHinweis(buttonView, isChecked)
        }
        zusatzfelderHolder = findViewById(R.id.mangelticket_zusatzfelder_holder)
        zusatzfelderHolder?.visibility = if (mode == "Ticket") View.VISIBLE else View.GONE
        mgaGeloestCheckbox = findViewById(R.id.mangelticket_zusatzfelder_mga_geloest)
        kategorieSpinner = findViewById(R.id.mangelticket_dropdown_kategorie_spinner)
        kategorieProgress = findViewById(R.id.mangelticket_dropdown_kategorie_progress_bar)
        ueberschriftSpinner = findViewById(R.id.mangelticket_dropdown_ueberschrift_spinner)
        ueberschriftProgress = findViewById(R.id.mangelticket_dropdown_ueberschrift_progress_bar)
        titelSpinner = findViewById(R.id.mangelticket_dropdown_titel_spinner)
        titelProgress = findViewById(R.id.mangelticket_dropdown_titel_progress_bar)
        empfangsbereichSpinner = findViewById(R.id.mangelticket_dropdown_empfangsbereich_spinner)
        empfangsbereichProgress = findViewById(R.id.mangelticket_dropdown_empfangsbereich_progress_bar)
        prioritaetSpinner = findViewById(R.id.mangelticket_dropdown_prioritaet_spinner)
        prioHinweisHolder = findViewById(R.id.mangelticket_prio_hinweis_holder)
        prioHinweisText = findViewById(R.id.mangelticket_prio_hinweis_text)
        regionSpinner = findViewById(R.id.mangelticket_dropdown_telvilor_region_spinner)
        regionProgress = findViewById(R.id.mangelticket_dropdown_telvilor_region_progress_bar)
        (kategorieSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (ueberschriftSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (titelSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (empfangsbereichSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (prioritaetSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        (regionSpinner?.adapter as ArrayAdapter<*>?)?.setDropDownViewResource(R.layout.item_spinner)
        // Dismissed by checkReady once all three loads have finished.
        loadingDialog?.show()
        // Must run before the delayed lookups, so that dataLoaded is set by the title or category
        // load.
        loadSpinnerData()
        setupPrioritySpinner()
        if (mode == "Ticket") {
            // The assignee-area and region requests are staggered by 250 ms and 500 ms after the
            // title or category load starts.
            UiSupport.helper.runDelayed({ loadTicketAssigneeAreas() }, 250)
        } else {
            UiSupport.helper.runDelayed({ loadMaintenanceAssigneeAreas() }, 250)
        }
        UiSupport.helper.runDelayed({ loadRegionsDelayed() }, 500)
        submitButton?.setOnClickListener { onSubmitClicked() }
        // Starts the 100 ms poll that ends once all three loaded flags are true.
        scheduleReadyCheck()
    }

    private fun onBackArrowClicked() {
        onBackPressed()
    }

    /**
     * The hint text swaps between two strings as the box changes; nothing else reads the box until
     * submit.
     */
    private fun updateInternExternHinweis(buttonView: CompoundButton?, isChecked: Boolean) {
        internExternHinweis?.text = if (isChecked) {
            getString(R.string.mangelticket_partner_hinweis_aus)
        } else {
            getString(R.string.mangelticket_partner_hinweis_an)
        }
    }

    private fun updateBlockierenHinweis(buttonView: CompoundButton?, isChecked: Boolean) {
        blockierenHinweis?.text = if (isChecked) {
            getString(R.string.mangelticket_blockieren_hinweis_an)
        } else {
            getString(R.string.mangelticket_blockieren_hinweis_aus)
        }
    }

    private fun loadTicketAssigneeAreas() {
        loadAssigneeAreas("Ticket")
    }

    private fun loadMaintenanceAssigneeAreas() {
        loadAssigneeAreas("Wartung")
    }

    private fun loadRegionsDelayed() {
        loadRegions()
    }

    /**
     * Checks run in order: the reason must not be blank, then the region must not be blank. Only
     * then is the keyboard hidden and the ticket sent with the displayed title.
     */
    private fun onSubmitClicked() {
        val helper = UiSupport.helper
        if (helper.isBlank(begruendungEditText?.text.toString())) {
            helper.showSnackbar(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), getString(R.string.mangelticket_text_1))
            return
        }
        // The blank first entry added by prependEmptyOption fails this check.
        if (helper.getSpinnerText(regionSpinner).trim().length == 0) {
            helper.showSnackbar(coordinatorLayout, getString(R.string.mangelticket_telvilor_region_auswahl_fehler))
            return
        }
        helper.hideKeyboardDelayed(begruendungEditText)
        val selectedTitle = UiSupport.helper.getSpinnerText(titelSpinner)
        submitTicket(selectedTitle, begruendungEditText?.text.toString())
    }

    /**
     * The source of the title data depends on mode: maintenance titles for the two maintenance
     * modes, a category tree for Ticket, and nothing for any other mode.
     */
    private fun loadSpinnerData() {
        if (mode == "Wartung" || mode == "Wartung_Checkliste") {
            val api = ApiClientFactory.instance.forContext(this).create(TicketApi::class.java)
            api.getMgaResponseTitlesMaintenances().enqueue(object : Callback<ArrayList<TicketType>> {
                override fun onFailure(call: Call<ArrayList<TicketType>>, t: Throwable) {
                    titelProgress?.visibility = View.GONE
                    dataLoaded = true
                }

                override fun onResponse(call: Call<ArrayList<TicketType>>, response: Response<ArrayList<TicketType>>) {
                    titelProgress?.visibility = View.GONE
                    dataLoaded = true
                    val list = response.body() ?: ArrayList()
                    // The flag is set before this return, so a missing spinner cannot stall the
                    // ready poll.
                    val context = titelSpinner?.context ?: return
                    // A checklist item's stored headings replace the server titles. In that
                    // case no listener is attached, so choosing a title never presets the priority.
                    val adapter = when (if (mode == "Wartung_Checkliste") headings.size else 0) {
                        0 -> {
                            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, ticketTypeNames(list))
                            titelSpinner?.onItemSelectedListener = ChecklistSelectionListener(list, this@MangelticketActivity)
                            adapter
                        }
                        else -> ArrayAdapter(context, android.R.layout.simple_spinner_item, storedHeadings())
                    }
                    adapter.setDropDownViewResource(R.layout.item_spinner)
                    titelSpinner?.adapter = adapter
                }
            })
        } else if (mode == "Ticket") {
            val api = ApiClientFactory.instance.forContext(this).create(TicketApi::class.java)
            api.getMgaResponseTitles().enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    hideProgressBars()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    parseTicketCategories(response)
                    hideProgressBars()
                }
            })
        } else {
            // With no data to load, the dialog is dismissed and the ready flag set at once.
            loadingDialog?.dismiss()
            hideProgressBars()
        }
    }

    /**
     * The expected shape is an object of categories, each an object of headings, each an array of
     * titles. For example, {"K":{"H":["T1","T2"]}} yields NestedOptions("K", ["H"],
     * [["T1","T2"]]). Gson serializes the body so org.json can walk it. A value of another shape
     * makes getJSONObject or getJSONArray throw. An error status adds nothing and leaves the
     * spinners empty.
     */
    private fun parseTicketCategories(response: Response<JsonObject>) {
        if (response.isSuccessful) {
            val json = com.google.gson.Gson().toJson(response.body())
            val root = JSONObject(json)
            val keys = root.keys()
            while (keys.hasNext()) {
                val first = keys.next()
                val secondLevel = ArrayList<String>()
                val thirdLevel = ArrayList<ArrayList<String>>()
                val child = root.getJSONObject(first)
                val childKeys = child.keys()
                while (childKeys.hasNext()) {
                    val second = childKeys.next()
                    val array = child.getJSONArray(second)
                    secondLevel.add(second)
                    val grandChildren = ArrayList<String>()
                    for (index in 0 until array.length()) {
                        // Non-string array items are turned into their string form.
                        grandChildren.add(array.get(index).toString())
                    }
                    thirdLevel.add(grandChildren)
                }
                ticketCategories.add(NestedOptions(first, secondLevel, thirdLevel))
            }
            val spinnerContext = kategorieSpinner?.context
            // Without the spinner's context, the parsed data is kept but no spinner is filled.
            val context = spinnerContext ?: return
            val categoryArray = toStringArray(ticketCategories)
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, categoryArray)
            adapter.setDropDownViewResource(R.layout.item_spinner)
            kategorieSpinner?.adapter = adapter
            // Picking a category clears the heading and title spinners, fills the headings for
            // that category, and attaches a listener bound to the category position. That listener
            // fills the titles when a heading is picked.
            kategorieSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    UiSupport.helper.clearSpinner(ueberschriftSpinner)
                    UiSupport.helper.clearSpinner(titelSpinner)
                    val ueberschriften = ueberschriftNames(position, ticketCategories)
                    val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, ueberschriften)
                    adapter.setDropDownViewResource(R.layout.item_spinner)
                    ueberschriftSpinner?.adapter = adapter
                    ueberschriftSpinner?.onItemSelectedListener = CategorySelectionListener(this@MangelticketActivity, context, position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    /**
     * The -1 check runs before the dialog is shown, so an unset ticketId leaves the screen
     * unchanged.
     */
    private fun submitTicket(title: String, description: String) {
        if (ticketId == -1) {
            return
        }
        // The stored loadingDialog is shown again. SubmitCallback dismisses it when the request
        // fails or returns an error status.
        loadingDialog?.show()
        // A checked box sends 1; an unchecked or missing box sends 2.
        val isExterne = if (internExternCheckbox != null && internExternCheckbox!!.isChecked) 1 else 2
        val region = UiSupport.helper.getSpinnerText(regionSpinner)
        // Read in every mode but sent only in the Ticket request.
        val blockieren = blockierenCheckbox != null && blockierenCheckbox!!.isChecked
        // The priority is the number the spinner shows (1 to 5, or the checklist item's numbers).
        val severity = UiSupport.helper.getSpinnerNumber(prioritaetSpinner)
        // Like blockieren, this is sent only in the Ticket request.
        val geloest = mgaGeloestCheckbox != null && mgaGeloestCheckbox!!.isChecked
        val api = ApiClientFactory.instance.forContext(this).create(TicketApi::class.java)

        // Each mode sends the shared values through its own endpoint. Ticket adds the blocking and
        // solved flags, and Wartung_Checkliste adds itemId. Any other mode enqueues no call.
        when (mode) {
            "Ticket" -> {
                api.createLinkedTicket(
                    ticketId,
                    title,
                    description,
                    FormHelper.instance.currentUser(),
                    3,
                    isExterne,
                    UiSupport.helper.getSpinnerText(empfangsbereichSpinner),
                    region,
                    blockieren,
                    severity,
                    geloest
                ).enqueue(submitCallback)
            }
            "Wartung" -> {
                api.createTicket(
                    ticketId,
                    title,
                    description,
                    FormHelper.instance.currentUser(),
                    3,
                    isExterne,
                    UiSupport.helper.getSpinnerText(empfangsbereichSpinner),
                    region,
                    severity
                ).enqueue(submitCallback)
            }
            "Wartung_Checkliste" -> {
                api.createTicketWithItem(
                    ticketId,
                    title,
                    description,
                    FormHelper.instance.currentUser(),
                    3,
                    isExterne,
                    itemId,
                    UiSupport.helper.getSpinnerText(empfangsbereichSpinner),
                    region,
                    severity
                ).enqueue(submitCallback)
            }
        }
    }

    /**
     * As with the assignee areas, only "Ticket" uses the ticket endpoint; all other modes use the
     * maintenance one.
     */
    private fun loadRegions() {
        val api = ApiClientFactory.instance.forContext(this).create(TicketApi::class.java)
        if (mode == "Ticket") {
            api.getRegions().enqueue(regionCallback)
        } else {
            api.getRegionsMaintenances().enqueue(regionCallback)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated layout uses it. initViews must
        // come after setContentView because it looks up views in that layout.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_mangelticket)
        initViews()
    }
}
