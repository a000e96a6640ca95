/*
 * Shows the details of one ticket fetched from the server by the id held in the companion object.
 * onCreate applies the theme and layout, then initViews wires the header and starts loadTicket,
 * which requests the ticket asynchronously through Retrofit. When a body arrives, bindTicket hands
 * each section's views to TicketDetailBinder and TicketViewHelper, then swaps the progress bar for
 * the details holder. A failed call or an empty body leaves the screen through onBackPressed. The
 * companion fields must be set before the activity starts, because the title, the menu and two
 * binder calls read them instead of the fetched ticket.
 */
package com.telvilor.sitemanTicketSystem

import app.ui2.MangelTicketAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity
import app.model.MgaTicket
import app.remote.ApiClientFactory
import app.remote.TicketService
import app.ui.TicketDetailBinder
import app.ui.TicketViewHelper

class MangelticketsViewActivity : AppCompatActivity() {
    private var progressBar: ProgressBar? = null
    private var titleView: MaterialTextView? = null
    private var backArrow: ImageView? = null
    private var optionIcon: ImageView? = null
    private var detailsHolder: LinearLayout? = null

    /**
     * Runs from the Retrofit callback once a non-null body exists; the owner logo and the
     * description come from the fetched ticket, while the info and history sections take eventId
     * and owner from the companion, so they show whatever the caller stored there.
     */
    private fun bindTicket(ticket: MgaTicket) {
        val ownerCard = findViewById<MaterialCardView>(R.id.mangeltickets_view_activity_owner_karte)
        val ownerImage = findViewById<ImageView>(R.id.mangeltickets_view_activity_owner_image)
        TicketViewHelper.loadOwnerLogo(ownerCard, ownerImage, ticket.owner)
        val binder = TicketDetailBinder(ticket, this)
        binder.bindSubtitle(
            ticket.description,
            findViewById(R.id.mangeltickets_view_activity_beschreibung),
            findViewById(R.id.mangeltickets_view_activity_beschreibung_toggle),
            findViewById(R.id.mangeltickets_view_activity_beschreibung_karte)
        )
        binder.bindTicketInfo(
            eventId,
            findViewById(R.id.mangeltickets_view_activity_details_recycler_view),
            findViewById(R.id.coordinatorLayout)
        )
        binder.showDetails(
            ticket.ticketCreator,
            findViewById(R.id.mangeltickets_view_activity_ticket_ersteller_holder),
            findViewById(R.id.mangeltickets_view_activity_ticket_ersteller_recycler_view)
        )
        binder.bindHistoryCard(
            findViewById(R.id.mangeltickets_view_activity_api_history_holder),
            findViewById(R.id.mangeltickets_view_activity_api_history_karte),
            findViewById(R.id.mangeltickets_view_activity_api_history_info),
            owner
        )
        // Revealing the holder only after every section is bound keeps partly filled cards hidden
        // while binding runs.
        detailsHolder?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
    }

    private fun loadTicket() {
        // A new service proxy is created on each load from the Retrofit instance the factory
        // returns for this context.
        val service = ApiClientFactory.instance.getRetrofit(this).create(TicketService::class.java)
        service.getTicketMgaDetails(ticketId).enqueue(object : Callback<MgaTicket> {
            // Any transport error closes the screen through the normal back path; no error message
            // is shown.
            override fun onFailure(call: Call<MgaTicket>, t: Throwable) {
                onBackPressed()
            }

            override fun onResponse(call: Call<MgaTicket>, response: Response<MgaTicket>) {
                val ticket = response.body()
                // Retrofit fills body() only for successful responses, so a null here covers both
                // error statuses and empty bodies, and both close the screen.
                if (ticket != null) {
                    bindTicket(ticket)
                } else {
                    onBackPressed()
                }
            }
        })
    }

    private fun initViews() {
        // Published in the companion so a Runnable that closes this instance is reachable from
        // outside it.
        backAction = Runnable { onBackPressed() }
        detailsHolder = findViewById(R.id.mangeltickets_view_activity_details_holder)
        titleView = findViewById(R.id.mangeltickets_view_activity_title)
        progressBar = findViewById(R.id.mangeltickets_view_activity_progress_bar)
        backArrow = findViewById(R.id.mangeltickets_view_activity_back_arrow)
        optionIcon = findViewById(R.id.mangeltickets_view_activity_option_icon)
        backArrow?.setOnClickListener { onBackPressed() }
        // The overflow menu is driven entirely by companion values, not by the fetched ticket, so
        // it can open before loadTicket returns.
        optionIcon?.setOnClickListener { view -> MangelTicketAdapter.showMenu(view, this, ticketId, ticketTitle, ticketType, owner, ticketNumber, severityLevel, coordinatorLayout) }
        // The title comes from the companion and appears at once, before the network request
        // completes.
        titleView?.text = ticketTitle
        loadTicket()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the layout is inflated with AppTheme.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_mangeltickets_view)
        initViews()
    }

    /**
     * Shared static state written by the caller; ticketId -1 and severityLevel -1 mean no value has
     * been set.
     */
    companion object {
        var backAction: Runnable? = null
        var coordinatorLayout: CoordinatorLayout? = null
        /**
         * Sent unchanged as the request id in loadTicket and passed to the menu.
         */
        var ticketId = -1
        var ticketTitle = ""
        var ticketType = ""
        var owner = 0
        var ticketNumber: String? = null
        var severityLevel = -1
        /**
         * Read only by bindTicketInfo when the ticket is bound.
         */
        var eventId: String = ""
    }
}
