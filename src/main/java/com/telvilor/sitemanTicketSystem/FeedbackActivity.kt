/*
 * Collects a feedback subject and message, lets the user pick one area and one category from two
 * radio-style lists, and posts the result to the ticket service. The onCreate method inflates the
 * layout, and initViews wires up the lists, the back arrow and the send button. The send handler
 * validates input in a fixed order, appends the chosen labels to the message and hands it to
 * submitFeedback. No field stores the selections: each check rereads the radio buttons of the
 * currently bound view holders. The request runs asynchronously behind a loading dialog, and the
 * screen closes on success.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.AreaInfo
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.TicketApi
import app.ui.LoadingDialog
import app.ui.UiSupport
import app.ui2.FeedbackAreaAdapter
import app.ui2.FeedbackCategoryAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackActivity : AppCompatActivity() {

    /**
     * Target for every snackbar this screen shows; it is nullable, like the other view fields,
     * because it is only looked up once initViews runs.
     */
    private var coordinatorLayout: CoordinatorLayout? = null

    private var subjectField: CustomAppCompatEditText? = null
    private var messageField: CustomAppCompatEditText? = null
    private var sendButton: MaterialButton? = null
    private var backArrowView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_feedback)
        initViews()
    }

    private fun initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout)
        backArrowView = findViewById(R.id.feedback_activity_back_arrow)
        backArrowView?.setOnClickListener { view -> onBackArrowClick(view) }

        subjectField = findViewById(R.id.feedback_activity_edit_text_1)
        messageField = findViewById(R.id.feedback_activity_edit_text_2)
        sendButton = findViewById(R.id.feedback_senden_button)

        // Either list may be missing from the layout; setup then skips it, its selection reads as
        // empty, and sending stops at validation.
        val recyclerViewRegion = findViewById<RecyclerView?>(R.id.feedback_recycler_view_bereich)
        val recyclerViewCategory = findViewById<RecyclerView?>(R.id.feedback_recycler_view_kategorie)

        // Area entries carry ids 1 and 2 plus a drawable, while every category entry below uses id
        // 0 and is built without a drawable argument.
        val areas = ArrayList<AreaInfo>()
        areas.add(AreaInfo(1, "(YS)", "Software", false, R.drawable.resource_ys))
        areas.add(AreaInfo(2, "(T)", "Technik", false, R.drawable.resource_t))

        val categories = ArrayList<AreaInfo>()
        val feedbackCategory = getString(R.string.feedback_kategorie_allgemein)
        categories.add(AreaInfo(0, "(Feedback)", feedbackCategory, false))
        val ticketCategory = getString(R.string.feedback_kategorie_ticket)
        categories.add(AreaInfo(0, "(Support)", ticketCategory, false))
        val maintenanceCategory = getString(R.string.feedback_kategorie_wartung)
        categories.add(AreaInfo(0, "(Support)", maintenanceCategory, false))
        val historyCategory = getString(R.string.feedback_kategorie_verlauf)
        categories.add(AreaInfo(0, "(Support)", historyCategory, false))
        val mapCategory = getString(R.string.feedback_kategorie_karte)
        categories.add(AreaInfo(0, "(Support)", mapCategory, false))
        val featureCategory = getString(R.string.feedback_kategorie_feature)
        categories.add(AreaInfo(0, "(Anfrage)", featureCategory, false))
        val errorCategory = getString(R.string.feedback_kategorie_fehler)
        categories.add(AreaInfo(0, "(Support)", errorCategory, false))

        if (recyclerViewRegion != null) {
            val areaAdapter = FeedbackAreaAdapter(areas)
            // The area adapter takes its listener through a setter, while the category adapter
            // exposes a listener property; each listener keeps its own RecyclerView so it can walk
            // that list's view holders on every click.
            areaAdapter.setOnItemClickListener(AreaSelectListener(recyclerViewRegion))
            recyclerViewRegion.adapter = areaAdapter
        }
        if (recyclerViewCategory != null) {
            val categoryAdapter = FeedbackCategoryAdapter(categories)
            categoryAdapter.listener = CategorySelectListener(recyclerViewCategory)
            recyclerViewCategory.adapter = categoryAdapter
        }

        // The lambda captures both lists, so the send handler reads the same RecyclerView
        // instances found here.
        sendButton?.setOnClickListener { view -> onSendClick(view, recyclerViewRegion, recyclerViewCategory) }
    }

    private fun onBackArrowClick(view: View) {
        // Delegates to the standard back handling; the clicked view is not used.
        onBackPressed()
    }

    private fun onSendClick(view: View, recyclerViewRegion: RecyclerView?, recyclerViewCategory: RecyclerView?) {
        val subject = subjectField?.text.toString()
        val message = messageField?.text.toString()
        val helper = UiSupport.helper

        // Checks run in the order subject, message, area, category; the first failure shows its
        // own snackbar text and returns, so nothing is sent and later checks are skipped.
        if (helper.isBlank(subject)) {
            helper.showSnackbar(coordinatorLayout, this.getString(R.string.feedback_message_1))
            return
        }
        if (helper.isBlank(message)) {
            helper.showSnackbar(coordinatorLayout, this.getString(R.string.feedback_message_2))
            return
        }

        val areaSelection = this.getAreaSelection(recyclerViewRegion)
        if (areaSelection.isEmpty()) {
            helper.showSnackbar(coordinatorLayout, this.getString(R.string.feedback_message_3))
            return
        }

        val categorySelection = this.getCategorySelection(recyclerViewCategory)
        if (categorySelection.isEmpty()) {
            helper.showSnackbar(coordinatorLayout, this.getString(R.string.feedback_message_4))
            return
        }

        // The keyboard is hidden only after all four checks have passed.
        helper.hideKeyboardDelayed(messageField)
        var textNachricht = message
        // This call scans both lists again rather than reusing areaSelection and
        // categorySelection, so it yields the same labels only while the selection is unchanged.
        textNachricht = this.buildFeedbackText(textNachricht, recyclerViewRegion, recyclerViewCategory)
        val textBetreff = subject

        // The id is read from the region list, not the category list: it is the state of the
        // checked area view holder, or 1 if none is found.
        val categoryId = this.getSelectedCategoryId(recyclerViewRegion)
        this.submitFeedback(textBetreff, textNachricht, categoryId)
    }

    private fun getAreaSelection(recyclerViewRegion: RecyclerView?): String {
        // A missing list or adapter gives a count of 0, so the loop is skipped and the empty
        // string is returned.
        val itemCount = (recyclerViewRegion?.adapter as FeedbackAreaAdapter?)?.itemCount ?: 0

        for (i in 0..<itemCount) {
            // The findViewHolderForAdapterPosition call returns null for positions that are not
            // currently laid out, so only rows on screen are inspected.
            val viewHolder = recyclerViewRegion?.findViewHolderForAdapterPosition(i)
            val radioButton = (viewHolder as FeedbackAreaAdapter.FeedbackAreaViewHolder?)?.nameRadioButton
            if (viewHolder == null || radioButton == null) continue
            if (radioButton.isChecked) {
                // The first checked row wins, and its text comes from the adapter's getHolderText
                // helper.
                return FeedbackAreaAdapter.getHolderText(viewHolder)
            }
        }
        return ""
    }

    private fun getCategorySelection(recyclerViewCategory: RecyclerView?): String {
        // Same scan as getAreaSelection, reading the category holder's radio button and label
        // through labelOf.
        val itemCount = (recyclerViewCategory?.adapter as FeedbackCategoryAdapter?)?.itemCount ?: 0

        for (i in 0..<itemCount) {
            val viewHolder = recyclerViewCategory?.findViewHolderForAdapterPosition(i)
            val radioButton = (viewHolder as FeedbackCategoryAdapter.FeedbackCategoryViewHolder?)?.radioButton
            if (viewHolder == null || radioButton == null) continue
            if (radioButton.isChecked) {
                return FeedbackCategoryAdapter.labelOf(viewHolder)
            }
        }
        return ""
    }

    // Appends the selected area, category and the app version to the message
    private fun buildFeedbackText(baseText: String, recyclerViewRegion: RecyclerView?, recyclerViewCategory: RecyclerView?): String {
        // For message "Hi" with area A and category C, the result is "Hi", a blank line, "Bereich:
        // A", a blank line, "Kategorie: C", then the fixed app version line after another blank
        // line.
        val updated = (baseText
            + "\n\nBereich: " + this.getAreaSelection(recyclerViewRegion)
            + "\n\nKategorie: " + this.getCategorySelection(recyclerViewCategory))
        return updated + "\n\nSTS-App Version: 1.3.0 Build(37)"
    }

    // Falls back to 1 when no area is selected
    private fun getSelectedCategoryId(recyclerView: RecyclerView?): Int {
        // Same scan as getAreaSelection, but it returns the holder's state value instead of its
        // text.
        val itemCount = (recyclerView?.adapter as FeedbackAreaAdapter?)?.itemCount ?: 0

        for (i in 0..<itemCount) {
            val viewHolder = recyclerView?.findViewHolderForAdapterPosition(i)
            val radioButton = (viewHolder as FeedbackAreaAdapter.FeedbackAreaViewHolder?)?.nameRadioButton
            if (viewHolder == null || radioButton == null) continue
            if (radioButton.isChecked) {
                return viewHolder.state
            }
        }
        return 1
    }

    private fun submitFeedback(textBetreff: String, textNachricht: String, radioButtonId: Int) {
        // The dialog is shown before the request and dismissed in whichever callback runs.
        val progressDialog = LoadingDialog(this)
        progressDialog.show()

        // A new client is built from this activity on every send, and the arguments go to
        // handleFeedback in the order subject, message, id.
        val ticketApi = ApiClientFactory.Companion
            .getClient(this)
            .create(TicketApi::class.java)
        val responseVoid = ticketApi.handleFeedback(
            textBetreff,
            textNachricht,
            radioButtonId
        )
        // The enqueue call returns at once; by default Retrofit delivers these callbacks on the
        // Android main thread, so they can touch views directly.
        responseVoid.enqueue(object : Callback<Response<Void>> {
            // A network or conversion failure only removes the dialog: no message is shown, the
            // screen stays open and send can be pressed again.
            override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
                progressDialog.dismiss()
            }

            override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
                progressDialog.dismiss()
                // The isSuccessful check covers HTTP 2xx codes; on success a toast is shown and
                // the screen leaves through back handling.
                if (response.isSuccessful) {
                    val helper = UiSupport.helper
                    helper.showToast(getString(R.string.feedback_erfolg))
                    this@FeedbackActivity.onBackPressed()
                } else {
                    // For other status codes, ErrorParser turns the response into text for the
                    // snackbar, and the entered text stays in place.
                    val errorParser = ErrorParser.Companion
                    val parsedError = errorParser.parseErrorMessage(response)
                    UiSupport.helper.showSnackbar(coordinatorLayout, parsedError)
                }
            }
        })
    }

    // Updates the check state of every visible area option relative to the clicked position
    private class AreaSelectListener(private val recyclerViewRegion: RecyclerView?) : FeedbackAreaAdapter.OnItemClickListener {
        /**
         * For each index this passes false for the clicked position and true for every other one
         * to setItemSelected; holders not currently laid out arrive as null.
         */
        override fun onItemClick(position: Int, feedbackOptionModel: AreaInfo) {
            val itemCount = (recyclerViewRegion?.adapter as FeedbackAreaAdapter?)?.itemCount ?: 0

            for (i in 0..<itemCount) {
                val viewHolder = recyclerViewRegion?.findViewHolderForAdapterPosition(i) as FeedbackAreaAdapter.FeedbackAreaViewHolder?
                FeedbackAreaAdapter.setItemSelected(viewHolder, position != i)
            }
        }
    }

    // Updates the check state of every visible category option relative to the clicked position
    private class CategorySelectListener(private val recyclerViewCategory: RecyclerView?) : FeedbackCategoryAdapter.OnCategorySelectedListener {
        /**
         * Same pattern as the area listener, using setRadioChecked; the AreaInfo argument is not
         * read.
         */
        override fun onCategorySelected(position: Int, feedbackOptionModel: AreaInfo) {
            val itemCount = (recyclerViewCategory?.adapter as FeedbackCategoryAdapter?)?.itemCount ?: 0

            for (i in 0..<itemCount) {
                val viewHolder = recyclerViewCategory?.findViewHolderForAdapterPosition(i) as FeedbackCategoryAdapter.FeedbackCategoryViewHolder?
                FeedbackCategoryAdapter.setRadioChecked(viewHolder, position != i)
            }
        }
    }
}
