/*
 * Lets the user submit a prevention reason for a ticket. The launch intent supplies the ticket id,
 * type and subtitle. A title list is fetched into a dropdown, and a submit click sends the chosen
 * title id with the typed reason. Both network calls are asynchronous Retrofit requests whose
 * callbacks, held in fields, update the spinner, the progress bar and the loading dialog. Requests
 * are issued only when the ticket type is "Ticket", and nothing is sent while ticketId is -1.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.isGone
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.custom.CustomAppCompatEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.model.ActivityLauncher
import app.model.TextItem
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.PathApi
import app.remote.TicketService
import app.ticket.TicketFragment
import app.ui.LoadingDialog
import app.ui.MainActivityHolder as Navigator
import app.ui.UiSupport

/**
 * Verhinderung Ticket Aktivitaet.
 */
class VerhinderungActivity : AppCompatActivity() {

    /* [VARIABLEN] */

    private var backArrow: ImageView? = null
    private var subTitle: MaterialTextView? = null

    /**
     * Created in initViews before loadTitles runs, so the show call there finds it. Both requests
     * and their callbacks use this same dialog.
     */
    private var loader: LoadingDialog? = null
    private var titleSpinner: AppCompatSpinner? = null
    private var titleProgressBar: ProgressBar? = null
    private var subTitleText: String? = null

    /** Dropdown Liste */
    private var titles: ArrayList<TextItem> = ArrayList()

    /**
     * -1 marks a missing id, and sendPrevention refuses to send while it holds this value.
     */
    private var ticketId = -1
    private var ticketType: String = ""

    /** onCreate Funktion. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_verhinderung)

        initViews()
    }

    /** Initialisiert alle Views. */
    private fun initViews() {
        // Reads the launch extras and copies id, type and subtitle into fields, which loadTitles
        // and sendPrevention read later.
        val extra = ActivityLauncher().getVerhinderungExtra(intent).apply {
            ticketId = getId()
            ticketType = getType()
            getTitle()
            subTitleText = getSubTitle()
        }

        loader = LoadingDialog(this)

        subTitle = findViewById(R.id.verhinderung_activity_sub_title)
        subTitle?.text = subTitleText
        // Hidden when the subtitle is blank, so an empty line takes no space.
        subTitle?.isGone = UiSupport.helper.isBlank(subTitleText)

        /* Die einzelnen Views */
        backArrow = findViewById(R.id.verhinderung_activity_back_arrow)

        val submitButton = findViewById<MaterialButton>(R.id.verhinderung_button)
        val begruendungEditText = findViewById<CustomAppCompatEditText>(R.id.verhinderung_begruendung_edit_text)
        titleSpinner = findViewById(R.id.verhinderung_dropdown_title_spinner)
        titleProgressBar = findViewById(R.id.verhinderung_dropdown_title_progress_bar)

        /* Letzte Schritte */
        loadTitles()
        backArrow?.setOnClickListener { onBackArrowClicked(it) }
        // The edit text is captured in the lambda, so the handler reads its current text at click
        // time.
        submitButton?.setOnClickListener { onSubmitClicked(begruendungEditText, it) }
    }

    /** Der Zurueck-Pfeil wurde geklickt. */
    private fun onBackArrowClicked(view: View) {
        onBackPressed()
    }

    /** 
     * Der Absenden-Button wurde geklickt. 
     * @param begruendung der Begruendungs-Text von dem Nutzer
     */
    private fun onSubmitClicked(begruendung: CustomAppCompatEditText?, view: View) {
        // A blank reason stops the submission with a snackbar, and nothing is sent.
        if (UiSupport.helper.isBlank("${begruendung?.text}")) {
            UiSupport.helper.showSnackbar(
                this.findViewById(R.id.coordinatorLayout),
                this.getString(R.string.verhinderung_text_1)
            )
            return
        }

        // A missing spinner falls back to position 0. If titles is empty or the position is out of
        // range (for example -1 when no adapter is set), the lookup throws and -1 is sent as the
        // title id.
        val selectedIndex = titleSpinner?.selectedItemPosition ?: 0
        val selectedItemId = try {
            titles[selectedIndex].id
        } catch (e: Exception) {
            -1 // Fehlerwert
        }

        UiSupport.helper.hideKeyboardDelayed(begruendung)

        sendPrevention(selectedItemId, "${begruendung?.text}")
    }

    /* [LOGIK] */

    /** Wandelt ein ArrayList<TextItem> in ein String Array um. */
    private fun titlesToStrings(items: ArrayList<TextItem>):Array<String> {
        val strings = ArrayList<String>()
        for (x in items)
            strings.add(x.text ?: "")
        return strings.toTypedArray()
    }

    /** Fuellt die Titel Liste mit Inhalt an. */
    private fun populateSpinner(t: Response<ArrayList<TextItem>>, view: AppCompatSpinner?) {
        // An unsuccessful response leaves titles and the spinner unchanged. A successful one with
        // no body yields an empty list.
        if (t.isSuccessful()) {
            titles = t.body() ?: ArrayList()
            val context = view?.context ?: return

            // The strings come from titlesToStrings in the same order, with null texts shown as
            // empty strings, so spinner position n matches titles[n].
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, titlesToStrings(titles))
            adapter.setDropDownViewResource(R.layout.item_spinner)
            view.adapter = adapter
        }
    }

    /** Laedt die Titel Liste. */
    private fun loadTitles() {
        loader?.show()

        // Only the "Ticket" type fetches titles; for any other type no request is made.
        when (ticketType) {
            "Ticket" -> {
                val r = ApiClientFactory.instance.getClient(this).create(
                    PathApi::class.java
                ).getListByPath("get_ticket_prevention_titles")
                r.enqueue(titlesCallback)
            }
        }
    }

    /** 
     * Sendet die Begruendung an die API. 
     * @param titleId die Id fuer den ausgewaehlten Titel im Dropdown
     * @param begruendung der Begruendungs-Text von dem Nutzer
     */
    private fun sendPrevention(titleId: Int, begruendung: String) {
        // Without a ticket id the submission ends here, before the loader is shown.
        if (ticketId == -1) {
            return
        }

        loader?.show()
        when (ticketType) {
            "Ticket" -> {
                val r = ApiClientFactory.instance.getClient(this).create(
                    TicketService::class.java
                ).submitToPath("set_ticket_prevention", ticketId, titleId, begruendung)
                r.enqueue(preventionCallback)
            }
        }
    }

    /* [CALLBACKS] */

    /** Der Titel Callback. */
    private val titlesCallback = object : Callback<ArrayList<TextItem>> {
        override fun onResponse(call: Call<ArrayList<TextItem>>, t: Response<ArrayList<TextItem>>) {
            populateSpinner(t, titleSpinner)
            // Both outcomes dismiss the loader and hide the dropdown progress bar, so a failure
            // does not leave the screen in a loading state.
            loader?.dismissAfter(200)
            titleProgressBar?.visibility = View.GONE
        }

        override fun onFailure(call: Call<ArrayList<TextItem>>, t: Throwable) {
            loader?.dismissAfter(200)
            titleProgressBar?.visibility = View.GONE
        }
    }

    /** Die Verhinderung Callback. */
    private val preventionCallback = object : Callback<Response<Void>> {
        override fun onResponse(call: Call<Response<Void>>, t: Response<Response<Void>>) {
            if (t.isSuccessful()) { // Erfolgreich
                // On success the activity is left first. Then the toast shows, the ticket fragment
                // is flagged to rebind its views and the navigator refreshes, so the ticket list
                // reflects the prevention.
                onBackPressed()
                if (ticketType == "Ticket") {
                    UiSupport.helper.showToast(getString(R.string.verhinderung_ticket_erfolg))
                    TicketFragment.setViewsBoundFlag(false)
                    Navigator.refresh()
                }
            } else {
                // A server error keeps the user on the screen with the parsed error message, so
                // the reason can be sent again.
                UiSupport.helper.showSnackbar(
                    findViewById(R.id.coordinatorLayout),
                    ErrorParser.getMessage(t)
                )
            }
            loader?.dismiss()
        }
        override fun onFailure(call: Call<Response<Void>>, t: Throwable) {
            // A network failure only closes the loader; no message is shown.
            loader?.dismiss()
        }
    }

}
