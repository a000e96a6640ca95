/*
 * Shows the maintenance reports for one id, fetched from the maintenance service and listed by
 * MaintenanceAdapter. The id is chosen through the companion setters before launch. The companion
 * fields are static, so selectedId, subTitleText and reloadPending persist across instances and
 * must be set before the activity starts. Reports load once from initViews and again on later
 * resumes when MaintenanceAdapter.refreshEnabled allows it. The adapter also gets a callback that
 * reloads the list.
 */
package com.telvilor.sitemanTicketSystem

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.remote.ApiClientFactory
import remote.MaintenanceService
import app.remote.SigningReport
import app.ui.LoadingDialog
import app.ui.Logger
import app.ui.TicketViewHelper
import app.ui.UiSupport
import app.ui2.MaintenanceAdapter

/**
 * Wartungsprotokoll Aktivitaet.
 */
class WartungsprotokollActivity : AppCompatActivity() {

    /* [VARIABLEN] */

    private var rootLayout: CoordinatorLayout? = null
    private var backArrow: ImageView? = null
    private var subTitle: MaterialTextView? = null

    private var toggleButton: MaterialTextView? = null
    private var emptyText: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null

    /** onCreate Funktion. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_wartungsprotokoll)

        initViews()
    }

    /** onDestroy Funktion. */
    override fun onDestroy() {
        // The adapter's handler is shared, so pending posts are cleared here to keep them from
        // running after this screen is gone.
        MaintenanceAdapter.handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** Gibt an, ob onResume schon einmal aufgerufen wurde. */
    private var resumed: Boolean = false

    /** onResume Funktion. */
    override fun onResume() {
        super.onResume()
        // The first onResume follows onCreate, which already loaded the list, so it is skipped. On
        // a later resume, such as returning from another screen, the list reloads unless the
        // adapter cleared refreshEnabled.
        if (resumed && MaintenanceAdapter.refreshEnabled) {
            Logger.log("WartungsprotokollActivity - Jetzt die Wartungsprotokoll Liste neu laden")
            loadLogs()
        }
        resumed = true
        // Reset after every resume, so clearing the flag suppresses exactly one reload.
        MaintenanceAdapter.refreshEnabled = true
    }

    /** Initialisiert alle Views. */
    private fun initViews() {
        subTitle = findViewById(R.id.wartungsprotokoll_activity_sub_title)
        // Reads the static subtitle set through setSubTitleText; a blank value hides the view.
        subTitle?.text = subTitleText
        subTitle?.isGone = UiSupport.helper.isBlank(subTitleText)

        /* Die einzelnen Views */
        backArrow = findViewById(R.id.wartungsprotokoll_activity_back_arrow)
        backArrow?.setOnClickListener { onBackArrowClicked(it) }

        rootLayout = findViewById(R.id.coordinatorLayout)
        toggleButton = findViewById(R.id.wartungsprotokoll_toggle_button)
        emptyText = findViewById(R.id.wartungsprotokoll_erstellt_leer)
        recyclerView = findViewById(R.id.wartungsprotokoll_recycler_view)
        val topView: LinearLayout = findViewById(R.id.wartungsprotokoll_erstellt_layout)

        /* Letzte Schritte */
        UiSupport.helper.setToggleListener(toggleButton, topView)
        // The report section starts expanded.
        UiSupport.helper.setExpandedState(true, toggleButton, topView)

        loadLogs()
    }

    /** Der Zurueck-Pfeil wurde geklickt. */
    private fun onBackArrowClicked(view: View) {
        onBackPressed()
    }

    /* [LOGIK] */

    /** Laedt die Log Liste von der API. */
    private fun loadLogs() {
        // Without a selected id no request is made, and the views keep their layout defaults.
        if (selectedId == -1) {
            return
        }
        // A new dialog is created for each load and captured by its callback, so overlapping
        // reloads each dismiss their own.
        val loader = LoadingDialog(this)
        loader.show()
        val r = ApiClientFactory.instance.getClient(this).create(
            MaintenanceService::class.java
        ).getReports(selectedId, UiSupport.getSessionHeader())
        r.enqueue(object : Callback<ArrayList<SigningReport>?> {
            override fun onResponse(call: Call<ArrayList<SigningReport>?>, t : Response<ArrayList<SigningReport>?>) {
                // The response is passed on whether or not it succeeded. An unsuccessful one has
                // no body and shows the empty state.
                showLogs(t)
                UiSupport.helper.runDelayed({ onRefreshCompleted() }, 250)
                loader.dismissAfter(200)
            }
            override fun onFailure(call: Call<ArrayList<SigningReport>?>, t: Throwable) {
                loader.dismissAfter(200)
            }
        })
    }

    /** Zeigt die API Server Listen Antwort an. */
    private fun showLogs(response: Response<ArrayList<SigningReport>?>) {
        // Example: a body of three reports hides the empty text, shows the list and formats 3 into
        // the toggle label. A null or empty body shows the empty text instead. Only the non-empty
        // case replaces the adapter, so an empty result leaves the old adapter in the hidden list.
        val logs = response.body() ?: ArrayList()
        if (logs.isEmpty()) {
            emptyText?.isGone = false
            recyclerView?.isGone = true
            toggleButton?.text = getString(R.string.wartungsprotokoll_ausgewaehlt)
        } else {
            emptyText?.isGone = true
            recyclerView?.isGone = false
            toggleButton?.text = getString(R.string.wartungsprotokoll_ausgewaehlt_content, logs.size)
            // A fresh adapter is built on every load. Its lambda lets it trigger loadLogs again,
            // and reloadPending is passed as its value at this moment.
            recyclerView?.adapter = MaintenanceAdapter(
                logs,
                selectedId,
                rootLayout,
                { loadLogs() }, reloadPending
            )
        }
    }

    /** Das aktualisieren wurde komplett durchgeführt. **/
    private fun onRefreshCompleted() {

    }

    /**
     * Static state shared by every instance. The setters are called before launch, and the values
     * stay until they are overwritten.
     */
    companion object {
        /** Flag, das an den Adapter weitergegeben wird. */
        private var reloadPending: Boolean = false

        /** Aktuell ausgewaehlte Id. */
        private var selectedId: Int = -1

        /** Der Sub-Titel. */
        private var subTitleText: String? = null

        /* State Variablen Setter. */
        fun setReloadPending(pending: Boolean) = run { reloadPending = pending }
        fun setSelectedId(id: Int) = run { selectedId = id }
        fun setSubTitleText(title: String?) = run { subTitleText = title }
    }

}
