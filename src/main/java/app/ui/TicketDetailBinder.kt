/*
 * Fills a ticket detail screen from an MgaTicket held together with a Context. bindTicketInfo and
 * showDetails build ContactDetail rows for RecyclerView adapters. bindSubtitle sets up a toggled
 * subtitle, and bindHistoryCard shows the API history count and opens ApiHistoryActivity on click.
 * Each view argument is nullable and is skipped when null. Both fields are set only by the
 * two-argument constructor; with the no-argument constructor, labels come out null and the history
 * container is hidden.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiHistoryEntry
import app.model.ContactDetail
import app.model.ContactPerson
import app.model.MgaTicket
import app.ui2.ContactDetailsAdapter
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.ApiHistoryActivity

class TicketDetailBinder() {
    private var context: Context? = null
    private var ticket: MgaTicket? = null

    constructor(ticket: MgaTicket?, context: Context?) : this() {
        this.ticket = ticket
        this.context = context
    }

    /**
     * Always requests the placeholder row for an empty list and makes the container visible.
     */
    private fun bindDetailList(
        contactPerson: ContactPerson?,
        detailContainer: LinearLayout?,
        detailRecycler: RecyclerView?
    ): Boolean {
        return populateDetailList(contactPerson, detailContainer, detailRecycler, true, true)
    }

    fun bindSubtitle(
        subtitle: String?,
        subtitleTextView: MaterialTextView?,
        subtitleToggleIcon: MaterialTextView?,
        subtitleToggleCard: MaterialCardView?
    ) {
        val hasSubtitle = !UiSupport.helper.isBlank(subtitle)
        // A blank subtitle hides the toggle icon and card and leaves subtitleTextView untouched.
        // Otherwise the toggle is wired, setExpandedState is called with true, and the text is
        // set.
        if (!hasSubtitle) {
            subtitleToggleIcon?.visibility = View.GONE
            subtitleToggleCard?.visibility = View.GONE
            return
        }
        UiSupport.helper.setToggleListener(subtitleToggleIcon, subtitleToggleCard)
        UiSupport.helper.setExpandedState(true, subtitleToggleIcon, subtitleToggleCard)
        subtitleTextView?.text = subtitle
    }

    fun bindTicketInfo(
        eventId: String,
        infoRecycler: RecyclerView?,
        detailContainer: CoordinatorLayout?
    ) {
        // Rows are added in a fixed order. The ticket number row (mgaId) always comes first, then
        // up to eight optional rows, each added only when UiSupport.helper accepts its value, so
        // the list holds 1 to 9 entries.
        val items = ArrayList<ContactDetail>()
        val currentTicket = ticket
        val ctx = context

        items.add(
            ContactDetail(
                "",
                ctx?.getString(R.string.ticket_details_nummer),
                currentTicket?.mgaId.toString(),
                R.drawable.resource_ticketnummer,
                null
            )
        )
        if (UiSupport.helper.hasValue(currentTicket?.ticketNumber)) {
            // Rows labeled "Kopieren" carry a Runnable from
            // TicketHistoryActions.defectHistoryAction. When run, it appends a "Mangelticket"
            // clipboard-history entry with this row's value as its description. The site id and
            // cramer id rows below work the same way.
            items.add(
                ContactDetail(
                    "Kopieren",
                    ctx?.getString(R.string.ticket_details_nummer_partnersystem),
                    currentTicket?.ticketNumber ?: "",
                    R.drawable.resource_ticket,
                    TicketHistoryActions.defectHistoryAction(currentTicket, currentTicket?.ticketNumber)
                )
            )
        }
        if (UiSupport.helper.hasValue(eventId)) {
            items.add(
                ContactDetail(
                    "",
                    ctx?.getString(R.string.ticket_details_event_id),
                    eventId,
                    R.drawable.resource_identifier,
                    null
                )
            )
        }
        if (UiSupport.helper.hasValue(currentTicket?.siteIdOwner)) {
            items.add(
                ContactDetail(
                    "Kopieren",
                    ctx?.getString(R.string.ticket_details_site_id_owner),
                    currentTicket?.siteIdOwner ?: "",
                    R.drawable.resource_standortnummer,
                    TicketHistoryActions.defectHistoryAction(currentTicket, currentTicket?.siteIdOwner)
                )
            )
        }
        if (UiSupport.helper.hasValue(currentTicket?.cramerId)) {
            items.add(
                ContactDetail(
                    "Kopieren",
                    ctx?.getString(R.string.ticket_details_cramer_id),
                    currentTicket?.cramerId ?: "",
                    R.drawable.resource_info,
                    TicketHistoryActions.defectHistoryAction(currentTicket, currentTicket?.cramerId)
                )
            )
        }
        // The priority row is checked with isIntSet instead of hasValue and is shown through
        // toString().
        if (UiSupport.helper.isIntSet(currentTicket?.severityLevel)) {
            items.add(
                ContactDetail(
                    "",
                    ctx?.getString(R.string.ticket_details_prioritaet),
                    currentTicket?.severityLevel.toString(),
                    R.drawable.resource_ticket_prio,
                    null
                )
            )
        }
        if (UiSupport.helper.hasValue(currentTicket?.creationDate)) {
            items.add(
                ContactDetail(
                    "",
                    ctx?.getString(R.string.ticket_details_erstellungsdatum),
                    UiSupport.helper.orDash(currentTicket?.creationDate ?: ""),
                    R.drawable.resource_datum_1,
                    null
                )
            )
        }
        if (UiSupport.helper.hasValue(currentTicket?.resolvedUntil)) {
            items.add(
                ContactDetail(
                    "",
                    ctx?.getString(R.string.ticket_details_behoben_bis),
                    UiSupport.helper.orDash(currentTicket?.resolvedUntil ?: ""),
                    R.drawable.resource_datum_3,
                    null
                )
            )
        }
        if (UiSupport.helper.hasValue(currentTicket?.ticketTypeString)) {
            items.add(
                ContactDetail(
                    "",
                    ctx?.getString(R.string.ticket_type_string),
                    UiSupport.helper.orDash(currentTicket?.ticketTypeString ?: ""),
                    R.drawable.resource_ticket,
                    null
                )
            )
        }
        // Unlike the contact list in populateDetailList, this adapter receives detailContainer.
        infoRecycler?.adapter = ContactDetailsAdapter(items, detailContainer)
    }

    fun bindHistoryCard(
        historyContainer: LinearLayout?,
        historyCard: MaterialCardView?,
        historyTitle: MaterialTextView?,
        actualIndex: Int?
    ) {
        val currentTicket = ticket
        // A null ticket or a null history gives an empty list. That hides the whole container and
        // leaves the card without a click listener.
        val liste: ArrayList<ApiHistoryEntry> = currentTicket?.apiHistory ?: ArrayList()
        val historyEmpty = liste.isEmpty()
        if (historyEmpty) {
            historyContainer?.visibility = View.GONE
            return
        }
        historyContainer?.visibility = View.VISIBLE
        // The entry count is formatted into api_history_titel_2; for example, 3 entries fills that
        // string with 3.
        historyTitle?.text = context?.getString(R.string.api_history_titel_2, liste.size)
        // The listener captures this list and actualIndex as they are at bind time.
        historyCard?.setOnClickListener { view ->
            openHistory(this, liste, actualIndex, view)
        }
    }

    fun showDetails(
        contactPerson: ContactPerson?,
        detailContainer: LinearLayout?,
        detailRecycler: RecyclerView?
    ) {
        // The Boolean result of bindDetailList is discarded.
        bindDetailList(contactPerson, detailContainer, detailRecycler)
    }

    private fun openHistory(
        binder: TicketDetailBinder,
        liste: ArrayList<ApiHistoryEntry>,
        actualIndex: Int?,
        view: View?
    ) {
        // The static setters must run before startActivity so the data is in place when the
        // activity starts. A null actualIndex becomes 0 and a null mgaId becomes -1. Nothing
        // starts if the context is null.
        ApiHistoryActivity.setSubtitle(binder.ticket?.ticketNumber)
        ApiHistoryActivity.setHistoryEntries(liste)
        ApiHistoryActivity.setTimeRange(actualIndex ?: 0)
        ApiHistoryActivity.setApiIndex(binder.ticket?.mgaId ?: -1)
        binder.context?.startActivity(Intent(binder.context, ApiHistoryActivity::class.java))
    }

    private fun populateDetailList(
        contactPerson: ContactPerson?,
        detailContainer: LinearLayout?,
        detailRecycler: RecyclerView?,
        showNoInfoWhenEmpty: Boolean,
        expandContainer: Boolean
    ): Boolean {
        val items = ArrayList<ContactDetail>()
        val creatorName = contactPerson?.name
        val creatorMail = contactPerson?.email
        val creatorPhone = contactPerson?.phone
        val callbackNumber = contactPerson?.callback
        val ctx = context

        // Name, e-mail, phone and callback number each become a row only when present. Phone and
        // callback share the "Telefon" label and the phone icon.
        if (UiSupport.helper.hasValue(creatorName)) {
            items.add(
                ContactDetail(
                    "",
                    ctx?.getString(R.string.ticket_details_ersteller),
                    UiSupport.helper.orDash(creatorName),
                    R.drawable.resource_ersteller,
                    null
                )
            )
        }
        if (UiSupport.helper.hasValue(creatorMail)) {
            items.add(
                ContactDetail(
                    "E-Mail",
                    ctx?.getString(R.string.dashboard_e_mail),
                    UiSupport.helper.orDash(creatorMail),
                    R.drawable.resource_email,
                    null
                )
            )
        }
        if (UiSupport.helper.hasValue(creatorPhone)) {
            items.add(
                ContactDetail(
                    "Telefon",
                    ctx?.getString(R.string.telefon),
                    UiSupport.helper.orDash(creatorPhone),
                    R.drawable.resource_telefon,
                    null
                )
            )
        }
        if (UiSupport.helper.hasValue(callbackNumber)) {
            items.add(
                ContactDetail(
                    "Telefon",
                    ctx?.getString(R.string.nummer_fuer_rueckruf),
                    UiSupport.helper.orDash(callbackNumber),
                    R.drawable.resource_telefon,
                    null
                )
            )
        }
        // With showNoInfoWhenEmpty, an empty list gets one placeholder row built from the
        // keine_info strings, with "-" as text if the context is null. For example, a null
        // contactPerson yields just that row.
        if (items.isEmpty() && showNoInfoWhenEmpty) {
            items.add(
                ContactDetail(
                    "",
                    ctx?.getString(R.string.keine_info_title),
                    ctx?.getString(R.string.keine_info_text) ?: "-",
                    R.drawable.resource_empty_details,
                    null
                )
            )
        }
        // expandContainer can only show the container, never hide it.
        if (expandContainer) {
            detailContainer?.visibility = View.VISIBLE
        }
        detailRecycler?.adapter = ContactDetailsAdapter(items, null)
        // Returns whether no rows were built. When the placeholder was added this is false, so
        // through bindDetailList the result is always false.
        return items.isEmpty()
    }
}
