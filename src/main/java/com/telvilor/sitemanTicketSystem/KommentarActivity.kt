/*
 * Shows the comments of a ticket or a maintenance record, chosen by the launching intent, in a
 * collapsible list. onCreate sets the theme and layout, then initViews copies the intent extras
 * into fields, wires the views and calls loadComments. loadComments picks a Retrofit service by
 * sourceType and enqueues the shared callback, which passes the response to showComments and
 * dismisses the loading dialog. The create card hands the same fields to
 * KommentarErstellenActivity through its companion, with reloadComments as the success action so
 * the list is fetched again.
 */
package com.telvilor.sitemanTicketSystem

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import app.model.ActivityLauncher
import app.model.Comment
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.remote.WartungRejectService
import app.ui.LoadingDialog
import app.ui.UiSupport
import app.ui2.OnlineCommentAdapter
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KommentarActivity : AppCompatActivity() {
    private var onlineToggle: MaterialTextView? = null
    private var emptySelectionText: MaterialTextView? = null
    private var subTitle: MaterialTextView? = null
    private var backArrow: ImageView? = null
    private var onlineRecycler: RecyclerView? = null
    private var loader: LoadingDialog? = null

    /**
     * -1 means no id was given. While it holds, loadComments returns before any request.
     */
    private var ticketId = -1
    private var sourceKind = 0
    private var title: String? = null
    /**
     * Only "Ticket" and "Wartung" select a service in loadComments. The info text shows text a
     * only for "Ticket".
     */
    private var sourceType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the layout is inflated with it.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_kommentar)
        initViews()
    }

    private fun loadComments() {
        if (ticketId == -1) return
        loader?.show()
        // Both branches enqueue the same callback, so the display code does not depend on which
        // service answered.
        if (sourceType == "Ticket") {
            ApiClientFactory.instance.getClient(this)
                .create(TicketService::class.java)
                .getTicketComments(ticketId)
                .enqueue(callback)
        } else if (sourceType == "Wartung") {
            ApiClientFactory.instance.getClient(this)
                .create(WartungRejectService::class.java)
                .getWartungComments(ticketId)
                .enqueue(callback)
        }
    }

    private fun initViews() {
        val launcher = ActivityLauncher()
        // Intent aus aufrufender Activty auslesen
        val kommentarExtra = launcher.getKommentarExtra(intent)
        ticketId = kommentarExtra.id
        sourceType = kommentarExtra.type
        sourceKind = kommentarExtra.kind
        title = kommentarExtra.title

        loader = LoadingDialog(this)
        subTitle = findViewById(R.id.kommentar_activity_sub_title)
        subTitle?.setText(title)
        // The subtitle is hidden when the title is blank, so an empty line takes no space.
        val isSubTitleBlank = UiSupport.helper.isBlank(title)
        subTitle?.setVisibility(if (isSubTitleBlank) View.GONE else View.VISIBLE)
        backArrow = findViewById(R.id.kommentar_activity_back_arrow)
        backArrow?.setOnClickListener { backArrow: View -> handleBackArrow(backArrow) }

        val infoTextView = findViewById<MaterialTextView>(R.id.kommentar_info_text)
        infoTextView?.setText(getString(if (sourceType == "Ticket") R.string.kommentare_hinweis_text_a else R.string.kommentare_hinweis_text_b))

        // The target activity gets its data through static companion fields rather than intent
        // extras. They are set just before startActivity.
        findViewById<MaterialCardView>(R.id.kommentar_karte_erstellen).setOnClickListener { cardView: View? ->
            val companion = KommentarErstellenActivity.Companion
            companion.objectId = ticketId
            companion.objectType = sourceType
            // After a comment is created, this runs loadComments again, which shows the loader and
            // replaces the adapter.
            companion.onSuccessAction = Runnable { reloadComments() }
            companion.coordinatorLayout = findViewById(R.id.coordinatorLayout)
            companion.formatMode = sourceKind
            startActivity(Intent(this, KommentarErstellenActivity::class.java))
        }

        onlineToggle = findViewById(R.id.kommentar_toggle_button_kommentare_online)
        onlineRecycler = findViewById(R.id.kommentar_online_recycler_view)
        emptySelectionText = findViewById(R.id.kommentar_auswahl_leer)
        val layout = findViewById<LinearLayout>(R.id.kommentar_online_layout)
        val helper = UiSupport.helper
        helper.setToggleListener(onlineToggle, layout)
        // The online section starts expanded.
        helper.setExpandedState(true, onlineToggle, layout)
        loadComments()
    }

    private fun handleBackArrow(backArrow: View) {
        onBackPressed()
    }

    private fun reloadComments() {
        loadComments()
    }

    private fun showComments(comments: Response<ArrayList<Comment?>?>) {
        // A missing body is treated as an empty list, so the empty hint is shown.
        val kommentarListe = comments.body() ?: ArrayList()

        if (kommentarListe.isEmpty()) {
            emptySelectionText?.visibility = View.VISIBLE
            onlineRecycler?.visibility = View.GONE
            onlineToggle?.text = getString(R.string.kommentare_online)
        } else {
            emptySelectionText?.visibility = View.GONE
            onlineRecycler?.visibility = View.VISIBLE
            // The count includes null entries, but the adapter drops them. For example, [c1, null,
            // c2] shows 3 in the toggle and lists 2 rows.
            onlineToggle?.text = getString(
                R.string.kommentare_online_content,
                kommentarListe.size
            )
            onlineRecycler?.adapter = OnlineCommentAdapter(
                ArrayList(kommentarListe.filterNotNull()),
                findViewById(R.id.coordinatorLayout)
            )
        }
    }

    /**
     * One callback instance is held in this field and reused for every request of either type.
     */
    private val callback: Callback<ArrayList<Comment?>?> =
        object : Callback<ArrayList<Comment?>?> {
            override fun onFailure(
                call: Call<ArrayList<Comment?>?>,
                t: Throwable
            ) {
                // On failure only the loader is dismissed, and the views keep whatever they last
                // showed.
                loader?.dismissAfter(200)
            }

            override fun onResponse(
                call: Call<ArrayList<Comment?>?>,
                comments: Response<ArrayList<Comment?>?>
            ) {
                showComments(comments)
                // The dialog is dismissed after the views are updated, with the same 200 delay as
                // on failure.
                loader?.dismissAfter(200)
            }
        }
}
