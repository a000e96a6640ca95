/*
 * Lets the user change the priority of one defect item, and a comment is required. Callers supply
 * the item id, subtitle, current priority and a layout for the success message through companion
 * setters before launch. Submitting checks the comment and the chosen priority, then sends
 * TicketService.updateMgaSeverityLevel while a loading dialog is shown. On success the screen
 * closes, the back action of MangelticketsViewActivity and the refresh of MangelticketsActivity
 * run, and a snackbar appears on the shared layout.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity
import app.model.UpdateResult
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.TicketService
import app.ui.LoadingDialog
import app.ui.UiSupport

class MangelticketsPrioritaetActivity : AppCompatActivity() {

    private var coordinatorLayout: CoordinatorLayout? = null
    private var subTitleView: MaterialTextView? = null
    private var prioritySpinner: AppCompatSpinner? = null
    private var backArrow: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_mangeltickets_prioritaet_aendern)
        initViews()
    }

    private fun initViews() {
        prioritySpinner = findViewById(R.id.mangeltickets_prioritaet_aendern_absenden_spinner)
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        backArrow = findViewById(R.id.mangeltickets_prioritaet_aendern_back_arrow)
        backArrow?.setOnClickListener { onBackPressed() }

        subTitleView = findViewById(R.id.mangeltickets_prioritaet_aendern_activity_sub_title)
        subTitleView?.text = subtitle
        subTitleView?.visibility =
            if (UiSupport.helper.isBlank(subtitle)) View.GONE else View.VISIBLE

        val infoText = findViewById<MaterialTextView>(R.id.mangeltickets_prioritaet_aendern_info_text)
        // The info text shows the current priority, which is -1 if it was never set.
        infoText?.text = getString(R.string.prioritaet_info_text, currentPriority)

        populateSpinner()

        val submitButton = findViewById<MaterialButton>(R.id.mangeltickets_prioritaet_aendern_absenden)
        val editText = findViewById<CustomAppCompatEditText>(
            R.id.mangeltickets_prioritaet_aendern_absenden_kommentar_erstellen_edit_text
        )
        editText?.apply {
            // The 4000-character cap is appended to the filters the view already has instead of
            // replacing them.
            filters = filters?.plus(InputFilter.LengthFilter(4000))
        }

        submitButton?.setOnClickListener {
            val comment = editText?.text.toString()
            // Position N-1 is priority N, the numbering of currentPriority.
            val selectedValue = prioritySpinner?.selectedItemPosition?.plus(1) ?: -1
            // The checks run in order: a blank comment is rejected first, then an unchanged
            // priority. For example, with current priority 3, choosing position 2 gives 3 and
            // shows the error snackbar, while position 0 gives 1 and submits.
            when {
                UiSupport.helper.isBlank(comment) ->
                    UiSupport.helper.showSnackbar(
                        coordinatorLayout, getString(R.string.kommentare_erstellen_leer))
                selectedValue == currentPriority ->
                    UiSupport.helper.showSnackbar(
                        coordinatorLayout, getString(R.string.prioritaet_aendern_fehler))
                else -> submitPriority(comment, selectedValue)
            }
        }
    }

    private fun populateSpinner() {
        // The spinner offers fixed entries "1" to "5", so position i maps to priority i+1.
        prioritySpinner?.let { spinner ->
            val context = spinner.context ?: return
            val adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                listOf("1", "2", "3", "4", "5")
            )
            adapter.setDropDownViewResource(R.layout.item_spinner)
            spinner.adapter = adapter
        }
    }

    /**
     * The dialog is shown before enqueueing, and both callback paths dismiss it.
     */
    private fun submitPriority(comment: String, value: Int) {
        LoadingDialog(this).let { dialog ->
            dialog.show()
            ApiClientFactory.Instance.get(this)
                .create(TicketService::class.java)
                .updateMgaSeverityLevel(itemId, value, comment)
                .enqueue(PriorityUpdateCallback(dialog, this))
        }
    }

    private class PriorityUpdateCallback(
        private val dialog: LoadingDialog,
        private val activity: MangelticketsPrioritaetActivity,
    ) : Callback<UpdateResult> {

        override fun onResponse(call: Call<UpdateResult>, response: Response<UpdateResult>) {
            dialog.dismiss()
            // A null body or a false flag counts as not updated.
            val updated = response.body()?.updated ?: false
            if (updated) {
                // This screen finishes first, then the view screen's back action and the list
                // refresh run. The snackbar goes to sharedLayout because this activity's own
                // layout is closing.
                activity.onBackPressed()
                MangelticketsViewActivity.backAction?.run()
                MangelticketsActivity.getRefreshAction()?.run()
                UiSupport.helper.showSnackbar(
                    sharedLayout, activity.getString(R.string.prioritaet_aendern_erfolg))
            } else {
                // The message comes from ErrorParser and is shown on this screen, which stays
                // open.
                UiSupport.helper.showSnackbar(activity.coordinatorLayout, ErrorParser.instance.getErrorMessage(response))
            }
        }

        /**
         * A transport failure only dismisses the dialog, so the screen stays open for another
         * attempt.
         */
        override fun onFailure(call: Call<UpdateResult>, t: Throwable) {
            dialog.dismiss()
        }
    }

    companion object {
        private var itemId: Int = -1
        private var subtitle: String? = null
        private var currentPriority: Int = -1
        /**
         * The caller supplies this layout, which is used for the success snackbar shown after this
         * activity closes.
         */
        private var sharedLayout: CoordinatorLayout? = null

        fun setItemId(id: Int) { itemId = id }
        fun setSubtitle(s: String?) { subtitle = s }
        fun setCurrentPriority(p: Int) { currentPriority = p }
        fun setSharedLayout(layout: CoordinatorLayout?) { sharedLayout = layout }
        fun getSharedLayout(): CoordinatorLayout? = sharedLayout
    }
}
