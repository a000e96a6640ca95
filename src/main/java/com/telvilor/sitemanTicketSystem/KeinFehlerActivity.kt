/*
 * Lets the user report for one ticket or one maintenance that no fault was found, then closes the
 * screen. Callers fill the companion's static fields before starting it. onCreate copies subTitle
 * and description into the views, and the send button posts the edited text through KeinFehlerApi.
 * The loading dialog is shown only while that call runs. A success leaves the screen with a toast,
 * while an error response or a failed call shows a snackbar on the coordinatorLayout.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.KeinFehlerApi
import app.ui.LoadingDialog
import app.ui.UiSupport
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Kein Fehler Aktivitaet: meldet fuer ein Ticket oder eine Wartung, dass kein Fehler gefunden wurde.
 */
class KeinFehlerActivity : AppCompatActivity() {

    /**
     * These fields are static, so they outlive the screen. A value the next caller does not set
     * keeps what the previous caller set, and ticketId stays -1 until some caller sets it.
     */
    companion object {
        /**
         * Set by the callers before startActivity. ticketType is "Ticket" or "Wartung"; the
         * owner (unusedInt) is kept but not used by this screen.
         */
        private var ticketId = -1
        private var ticketType = ""
        private var unusedInt = 0
        private var subTitle: String? = null
        private var description = ""

        fun setTicketId(id: Int) { ticketId = id }
        fun setTicketType(type: String) { ticketType = type }
        fun setUnusedInt(value: Int) { unusedInt = value }
        fun setSubTitle(text: String?) { subTitle = text }
        fun setDescription(text: String) { description = text }
    }

    private var loader: LoadingDialog? = null
    private var editText: CustomAppCompatEditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_kein_fehler)
        initViews()
    }

    private fun initViews() {
        loader = LoadingDialog(this)

        val subTitleView = findViewById<MaterialTextView>(R.id.kein_fehler_activity_sub_title)
        subTitleView?.text = subTitle
        // GONE rather than INVISIBLE, so a blank subtitle takes no space in the layout.
        subTitleView?.isGone = UiSupport.helper.isBlank(subTitle)

        findViewById<ImageView>(R.id.kein_fehler_activity_back_arrow)?.setOnClickListener { onBackPressed() }

        // The text starts with the description the caller passed (the use case of SRM tickets).
        editText = findViewById(R.id.kein_fehler_edit_text)
        editText?.setText(description)

        findViewById<MaterialButton>(R.id.kein_fehler_button)?.setOnClickListener { onSendClicked(it) }
    }

    private fun onSendClicked(view: View) {
        val text = editText?.text?.toString() ?: ""
        // Blank text sends nothing and only shows the kein_fehler_text_leer snackbar.
        if (UiSupport.helper.isBlank(text)) {
            UiSupport.helper.showSnackbar(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), getString(R.string.kein_fehler_text_leer))
            return
        }
        val api = ApiClientFactory.instance.getClient(this).create(KeinFehlerApi::class.java)
        // ticketType picks the endpoint. Any other value, including the initial empty string,
        // returns before the loader is shown, so nothing is sent and no message appears.
        val call = when (ticketType) {
            "Ticket" -> api.setTicketNoFault(ticketId, text)
            "Wartung" -> api.setMaintenanceNoFault(ticketId, text)
            else -> return
        }
        // The loader is shown only once a call exists, so the early returns above never leave it
        // open. Both callback paths dismiss it first.
        loader?.show()
        call.enqueue(noFaultCallback)
    }

    private val noFaultCallback = object : Callback<Response<Void>> {
        override fun onResponse(call: Call<Response<Void>>, response: Response<Response<Void>>) {
            loader?.dismiss()
            if (response.isSuccessful) {
                // The screen is left before the toast. A toast stays visible after the activity
                // closes, whereas a snackbar on this layout would vanish with it.
                onBackPressed()
                UiSupport.helper.showToast(getString(R.string.kein_fehler_erfolg))
            } else {
                // On a non-2xx response, ErrorParser derives the text of the snackbar from the
                // response.
                UiSupport.helper.showSnackbar(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), ErrorParser.getErrorMessage(response))
            }
        }

        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            loader?.dismiss()
            // onFailure means no HTTP response arrived at all, so a fixed message is shown instead
            // of a parsed one.
            UiSupport.helper.showSnackbar(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), getString(R.string.kein_fehler_fehler))
        }
    }
}
