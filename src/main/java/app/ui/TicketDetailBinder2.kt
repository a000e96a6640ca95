/*
 * Turns the ticket or maintenance passed at construction into rows for a detail screen. Each bind
 * method reads one group of fields, adds a ContactDetail row (tag, label, value, icon, optional
 * action) for each field its Helper gate accepts, and hands the list to a new
 * ContactDetailsAdapter on the caller's RecyclerView. Most sections set their container to GONE
 * when no row was produced, and collapsible sections get a toggle wired through
 * Helper.setToggleListener and Helper.setExpandedState. loadDetails, loadLinkedTicket and the
 * linked-ticket click start Retrofit requests instead, and their callbacks fill the views later.
 * The caller must pick the constructor that matches the data, because ticket-based methods read
 * only the ticket field and bindMaintenanceDetails reads only the maintenance field.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi
import app.remote.TicketService
import app.ui2.ContactDetailsAdapter
import app.ui2.TicketAdapter2
import app.model.ApiHistoryEntry
import app.model.ContactDetail
import app.model.ContactInfo
import app.model.ContactPerson
import app.model.Maintenance
import app.model.Ticket
import app.model.TicketSummary
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.ApiHistoryActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The no-argument primary constructor leaves ticket, maintenance and context null; each secondary
 * constructor calls it first and then fills in the fields it takes.
 */
class TicketDetailBinder2() {
    /**
     * Set only by the (Ticket, Context) constructor and never reassigned afterwards. Every
     * ticket-based bind method, openApiHistory and loadLinkedTicket read it, so with another
     * constructor they all work on null.
     */
    private var ticket: Ticket? = null
    /**
     * Set only by the (Maintenance, Context) constructor; bindMaintenanceDetails is the only
     * method that reads it.
     */
    private var maintenance: Maintenance? = null
    /**
     * Used for string lookups, for ApiClientFactory.getRetrofit and for starting activities. When
     * it is null, every getString call here yields a null label, and the value falls back to "-"
     * or "" only where an elvis operator is written.
     */
    private var context: Context? = null
    
    // Shows the loaded contact person in the RecyclerView set via setRecyclerView
    private val ticketCallback = object : Callback<ContactInfo> {
        // Target of the next response. It is one field on one shared callback object, so if
        // loadDetails runs again before an earlier response arrives, that earlier response also
        // fills the newer RecyclerView.
        private var recyclerView: RecyclerView? = null
        
        // Only successful responses change the screen. Rows are built in a fixed order: name,
        // e-mail, phone, smartphone. With a null body every field read here is null, so whether
        // any row appears depends on how Helper.hasValue treats null.
        override fun onResponse(call: Call<ContactInfo>, response: Response<ContactInfo>) {
            if (response.isSuccessful) {
                val model = response.body()
                val details = ArrayList<ContactDetail>()
                if (Helper.hasValue(model?.name)) {
                    // The name row gets an empty tag and no action; the e-mail and phone rows
                    // below get the tags "E-Mail" and "Telefon", which ContactDetailsAdapter
                    // receives unchanged.
                    details.add(ContactDetail("", context?.getString(R.string.kontaktperson), Helper.orDash(model?.name.orEmpty()), R.drawable.resource_ersteller, null))
                }
                if (Helper.hasValue(model?.email)) {
                    details.add(ContactDetail("E-Mail", context?.getString(R.string.dashboard_e_mail), Helper.orDash(model?.email.orEmpty()), R.drawable.resource_email, null))
                }
                if (Helper.hasValue(model?.phone)) {
                    details.add(ContactDetail("Telefon", context?.getString(R.string.telefon), Helper.orDash(model?.phone.orEmpty()), R.drawable.resource_telefon, null))
                }
                if (Helper.hasValue(model?.smartphone)) {
                    // Smartphone reuses the "Telefon" tag but uses the mobil label and icon, so it
                    // shows as a separate row from the landline number.
                    details.add(ContactDetail("Telefon", context?.getString(R.string.mobil), Helper.orDash(model?.smartphone.orEmpty()), R.drawable.resource_mobil, null))
                }
                // This placeholder means a successful response never leaves the list empty; "-" is
                // used as its text only when the context or the string lookup gives null.
                if (details.isEmpty()) {
                    details.add(ContactDetail("", context?.getString(R.string.keine_info_title), context?.getString(R.string.keine_info_text) ?: "-", R.drawable.resource_empty_details, null))
                }
                // A fresh adapter replaces whatever was shown before. If setRecyclerView was given
                // null, the result is built and then dropped.
                recyclerView?.adapter = ContactDetailsAdapter(details, null)
            }
        }
        
        // Failures are ignored: no message is shown and the RecyclerView keeps its previous
        // adapter, or stays empty on first load.
        override fun onFailure(call: Call<ContactInfo>, t: Throwable) {}
        
        // Must run before the call is enqueued so the response knows its target; loadDetails keeps
        // that order for both request types.
        fun setRecyclerView(rv: RecyclerView?) {
            this.recyclerView = rv
        }
    }
    
    /**
     * Context-only form: ticket and maintenance stay null, so it suits loadDetails and
     * bindContactList*, which take their data as arguments or from the network.
     */
    constructor(context: Context?) : this() {
        this.context = context
    }
    
    /**
     * Ticket form, needed for every bind method except bindMaintenanceDetails.
     */
    constructor(ticket: Ticket?, context: Context?) : this() {
        this.ticket = ticket
        this.context = context
    }
    
    /**
     * Maintenance form; ticket stays null, so only bindMaintenanceDetails and the contact helpers
     * produce rows.
     */
    constructor(maintenance: Maintenance?, context: Context?) : this() {
        this.maintenance = maintenance
        this.context = context
    }
    
    /**
     * Wires the header toggle, starts the section collapsed (false), sets the text to admInfo, and
     * shows the whole container only when that text has visible characters.
     */
    fun bindTicketHeader(headerContainer: LinearLayout?, tvHeader: MaterialTextView?, tvHeaderToggle: MaterialTextView?, cardHeader: MaterialCardView?) {
        // orEmpty turns a missing ticket or missing admInfo into "", which then hides the
        // container below.
        val admInfo = ticket?.admInfo.orEmpty()
        Helper.setToggleListener(tvHeaderToggle, cardHeader)
        Helper.setExpandedState(false, tvHeaderToggle, cardHeader)
        tvHeader?.text = admInfo
        // Trimming makes whitespace-only text count as empty: admInfo "   " trims to "", so the
        // container goes GONE, while " x " stays VISIBLE and is shown untrimmed.
        headerContainer?.visibility = if (admInfo.trim().isEmpty()) View.GONE else View.VISIBLE
    }
    
    /**
     * Requests alarms for this ticket and lets AlarmListCallback, which receives both views and
     * this binder, fill them when the answer arrives. Nothing here changes the views before the
     * response.
     */
    fun loadLinkedTicket(tvLinkedTickets: MaterialTextView?, rvLinkedTickets: RecyclerView?) {
        // With no ticket, or a ticket whose ticketId is null, the request is still sent, with -1
        // as the id.
        ApiClientFactory.getRetrofit(context).create(TicketService::class.java)
            .getAlarms(ticket?.ticketId ?: -1).enqueue(AlarmListCallback(rvLinkedTickets, tvLinkedTickets, this))
    }
    
    /**
     * Shows a clickable card whose title carries the number of API history entries, or hides the
     * wrapper when there are none. A missing ticket or a null history list counts as empty.
     */
    fun bindApiHistory(apiHistoryCardWrapper: LinearLayout?, apiHistoryCard: MaterialCardView?, tvApiHistory: MaterialTextView?) {
        val apiEntries = ticket?.apiHistory ?: ArrayList()
        if (apiEntries.isEmpty()) {
            apiHistoryCardWrapper?.visibility = View.GONE
        } else {
            apiHistoryCardWrapper?.visibility = View.VISIBLE
            // The entry count is formatted into the api_history_titel_2 string; with three entries
            // the string receives 3 as its argument.
            tvApiHistory?.text = context?.getString(R.string.api_history_titel_2, apiEntries.size)
            // The listener captures the list as it was at bind time; binding again installs a new
            // listener with the new list.
            apiHistoryCard?.setOnClickListener { openApiHistory(apiEntries, it) }
        }
    }
    
    /**
     * Hands data to ApiHistoryActivity through its ApiHistoryCompanion setters rather than Intent
     * extras, so all four setters must run before startActivity. A missing owner is passed as 0,
     * and a missing ticket id as -1.
     */
    private fun openApiHistory(apiEntries: ArrayList<ApiHistoryEntry>, view: View) {
        ApiHistoryActivity.ApiHistoryCompanion.setSubtitle(ticket?.ticketNumber)
        ApiHistoryActivity.ApiHistoryCompanion.setHistoryEntries(apiEntries)
        ApiHistoryActivity.ApiHistoryCompanion.setTimeRange(ticket?.ticketOwner ?: 0)
        ApiHistoryActivity.ApiHistoryCompanion.setApiIndex(ticket?.ticketId ?: -1)
        // Nothing is started when context is null, although the companion values above have
        // already been set.
        context?.startActivity(Intent(context, ApiHistoryActivity::class.java))
    }
    
    /**
     * Widens the stored Float coordinates to Double for ContactActions.openMaps; called only from
     * the address row's Runnable in bindSiteDetails.
     */
    private fun openMap(lat: Float, lon: Float) {
        ContactActions.openMaps(context, lat.toDouble(), lon.toDouble())
    }
    
    /**
     * Builds up to five rows from the ticket's contactPersonData: name, e-mail, phone, mobile and
     * distribution. No placeholder row is added when none of them passes.
     */
    fun bindTicketContacts(cardTicketContacts: LinearLayout?, rvTicketContact: RecyclerView?) {
        val info = ticket?.contactPersonData
        val details = ArrayList<ContactDetail>()
        if (Helper.hasValue(info?.name)) {
            details.add(ContactDetail("", context?.getString(R.string.kontaktperson), Helper.orDash(info?.name.orEmpty()), R.drawable.resource_ersteller, null))
        }
        if (Helper.hasValue(info?.email)) {
            details.add(ContactDetail("E-Mail", context?.getString(R.string.dashboard_e_mail), Helper.orDash(info?.email.orEmpty()), R.drawable.resource_email, null))
        }
        if (Helper.hasValue(info?.phone)) {
            details.add(ContactDetail("Telefon", context?.getString(R.string.telefon), Helper.orDash(info?.phone.orEmpty()), R.drawable.resource_telefon, null))
        }
        if (Helper.hasValue(info?.mobile)) {
            // Mobile shares the "Telefon" tag with phone but has its own label and icon.
            details.add(ContactDetail("Telefon", context?.getString(R.string.mobil), Helper.orDash(info?.mobile.orEmpty()), R.drawable.resource_mobil, null))
        }
        if (Helper.hasValue(info?.distribution)) {
            details.add(ContactDetail("", context?.getString(R.string.verteiler), Helper.orDash(info?.distribution.orEmpty()), R.drawable.resource_verteiler, null))
        }
        // Only the empty case touches visibility. When rows exist, the card keeps whatever
        // visibility it already has, so a card hidden by an earlier bind of an empty ticket stays
        // hidden.
        if (details.isEmpty()) {
            cardTicketContacts?.visibility = View.GONE
        } else {
            rvTicketContact?.adapter = ContactDetailsAdapter(details, null)
        }
    }
    
    /**
     * Forwards to bindContactList, so the card is forced VISIBLE and a placeholder is shown when
     * empty; the Boolean result is discarded.
     */
    fun bindContactBlock(contactInfo: ContactPerson?, cardContact: LinearLayout?, rvContact: RecyclerView?) {
        bindContactList(contactInfo, cardContact, rvContact)
    }
    
    /**
     * Builds the site block from the ticket's customerData plus the ticket's own coordinates. Only
     * the address row carries an action, which opens a map at those coordinates.
     */
    fun bindSiteDetails(cardSiteDetails: LinearLayout?, rvSiteDetails: RecyclerView?) {
        val ctx = context
        val info = ticket?.customerData
        val street = info?.street
        val houseNumber = info?.houseNumber
        val postalCode = info?.postalCode
        val city = info?.city
        // Missing coordinates become 0f each, so the map action of a ticket without coordinates
        // opens at latitude 0, longitude 0.
        val lat = ticket?.latitude ?: 0f
        val lon = ticket?.longitude ?: 0f
        val details = ArrayList<ContactDetail>()
        if (Helper.hasValue(info?.companyName)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_firmenname), Helper.orDash(info?.companyName.orEmpty()), R.drawable.resource_kundenname, null))
        }
        // The address row needs all four parts; if any one is missing, the whole address is left
        // out instead of showing a partial one. Example: street "Ring", houseNumber "5",
        // postalCode "10115", city "Berlin" gives the value "Ring 5\n10115 Berlin" on two lines.
        if (Helper.hasValue(street) && Helper.hasValue(houseNumber) && Helper.hasValue(postalCode) && Helper.hasValue(city)) {
            // The Runnable captures lat and lon as read at bind time, so later changes to the
            // ticket do not move the map target.
            details.add(ContactDetail("Adresse", ctx?.getString(R.string.site_details_adresse), "$street $houseNumber\n$postalCode $city", R.drawable.resource_adresse, Runnable { openMap(lat, lon) }))
        }
        // The identifier rows that follow all share the info icon and have no action; their order
        // here is the order on screen.
        if (Helper.hasValue(info?.ticketNumberCustomer)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_kunde_ticketnummer), Helper.orDash(info?.ticketNumberCustomer.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.mainCustomerNumber)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_hauptkundennummer), Helper.orDash(info?.mainCustomerNumber.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.customerNumber)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_kundennummer), Helper.orDash(info?.customerNumber.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.commercialIdentifier)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_commercial_identifier), Helper.orDash(info?.commercialIdentifier.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.customerIdentifier)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_customer_identifier), Helper.orDash(info?.customerIdentifier.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.technicalIdentifier)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_technical_identifier), Helper.orDash(info?.technicalIdentifier.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.commercialProduct)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_commercial_product), Helper.orDash(info?.commercialProduct.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.commercialService)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_commercial_service), Helper.orDash(info?.commercialService.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.responsibility)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_zustaendigkeit), Helper.orDash(info?.responsibility.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(info?.slaCustomer)) {
            details.add(ContactDetail("", ctx?.getString(R.string.ticket_details_kunden_sla), Helper.orDash(info?.slaCustomer.orEmpty()), R.drawable.resource_info, null))
        }
        // As with the other sections, a non-empty result does not set the card back to VISIBLE.
        if (details.isEmpty()) {
            cardSiteDetails?.visibility = View.GONE
        } else {
            rvSiteDetails?.adapter = ContactDetailsAdapter(details, null)
        }
    }
    
    /**
     * Shows text in a collapsible card, or hides both the toggle and the card when Helper.isBlank
     * accepts the text. In the hidden case tvHeader keeps whatever text it had before.
     */
    fun bindOptionalText(text: String?, tvHeader: MaterialTextView?, tvHeaderToggle: MaterialTextView?, cardHeader: MaterialCardView?) {
        if (Helper.isBlank(text)) {
            tvHeaderToggle?.visibility = View.GONE
            cardHeader?.visibility = View.GONE
        } else {
            Helper.setToggleListener(tvHeaderToggle, cardHeader)
            // Starts expanded (true), unlike bindTicketHeader, the linked tickets and the use-case
            // card, which all start collapsed.
            Helper.setExpandedState(true, tvHeaderToggle, cardHeader)
            tvHeader?.text = text
        }
    }
    
    /**
     * Builds the main ticket list. isHistory swaps which fields appear: the fixed date,
     * appointment request and routing rows are only for active tickets, and the resolved row shows
     * resolvedAt for history and resolvedUntil otherwise. The list always ends with the read-only
     * row.
     */
    fun bindTicketDetails(rvTicketDetails: RecyclerView?, isHistory: Boolean) {
        val details = ArrayList<ContactDetail>()
        // Added without a gate, so it is always the first row. Because toString is called on a
        // nullable value, a missing ticket or id shows the text "null".
        details.add(ContactDetail("", context?.getString(R.string.ticket_details_nummer), ticket?.ticketId.toString(), R.drawable.resource_ticketnummer, null))
        if (Helper.hasValue(ticket?.ticketNumber)) {
            // Rows tagged "Kopieren" carry an action from
            // TicketHistoryActions.ticketHistoryAction, built from the ticket, the history flag
            // and the shown value. The site id owner, cramer id and creator number rows below
            // follow the same pattern.
            details.add(ContactDetail("Kopieren", context?.getString(R.string.ticket_details_nummer_partnersystem), ticket?.ticketNumber.orEmpty(), R.drawable.resource_ticket, TicketHistoryActions.ticketHistoryAction(ticket, isHistory, ticket?.ticketNumber)))
        }
        // The enterprise row shows a fixed text from resources rather than the field's value; the
        // field only decides whether the row appears.
        if (Helper.isPositive(ticket?.enterprise)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_enterprise), context?.getString(R.string.ticket_details_enterprise_text) ?: "", R.drawable.resource_enterprise, null))
        }
        if (Helper.hasValue(ticket?.safetyClass)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_safety_class), ticket?.safetyClass.orEmpty(), R.drawable.resource_sicherheitsklasse, null))
        }
        if (Helper.hasValue(ticket?.siteIdOwner)) {
            details.add(ContactDetail("Kopieren", context?.getString(R.string.ticket_details_site_id_owner), ticket?.siteIdOwner.orEmpty(), R.drawable.resource_standortnummer, TicketHistoryActions.ticketHistoryAction(ticket, isHistory, ticket?.siteIdOwner)))
        }
        if (Helper.hasValue(ticket?.cramerId)) {
            details.add(ContactDetail("Kopieren", context?.getString(R.string.ticket_details_cramer_id), ticket?.cramerId.orEmpty(), R.drawable.resource_info, TicketHistoryActions.ticketHistoryAction(ticket, isHistory, ticket?.cramerId)))
        }
        if (Helper.hasValue(ticket?.taskId)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_task_id), ticket?.taskId.orEmpty(), R.drawable.resource_info, null))
        }
        // severityLevel is shown through toString without orDash, so the value appears exactly as
        // the number prints.
        if (Helper.isIntSet(ticket?.severityLevel)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_prioritaet), ticket?.severityLevel.toString(), R.drawable.resource_ticket_prio, null))
        }
        // The fixed date is left out of history views even when it is present.
        if (Helper.hasValue(ticket?.fixedDate) && !isHistory) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_fester_termin), Helper.orDash(ticket?.fixedDate.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(ticket?.creationDate)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_erstellungsdatum), Helper.orDash(ticket?.creationDate.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(ticket?.onSiteUntil)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_vor_ort_bis), Helper.orDash(ticket?.onSiteUntil.orEmpty()), R.drawable.resource_datum_2, null))
        }
        // Exactly one of the two resolved fields is considered, chosen by isHistory, so a history
        // ticket never shows resolvedUntil and an active one never shows resolvedAt.
        if (isHistory) {
            if (Helper.hasValue(ticket?.resolvedAt)) {
                details.add(ContactDetail("", context?.getString(R.string.ticket_details_behoben_am), Helper.orDash(ticket?.resolvedAt.orEmpty()), R.drawable.resource_status_workaround, null))
            }
        } else {
            if (Helper.hasValue(ticket?.resolvedUntil)) {
                details.add(ContactDetail("", context?.getString(R.string.ticket_details_behoben_bis), Helper.orDash(ticket?.resolvedUntil.orEmpty()), R.drawable.resource_datum_3, null))
            }
        }
        if (Helper.hasValue(ticket?.assignedToEta)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_geplante_ankunft_eta), Helper.orDash(ticket?.assignedToEta.orEmpty()), R.drawable.resource_geplante_ankunft, null))
        }
        if (Helper.hasValue(ticket?.assignedToEtr)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_geplante_ankunft_etr), Helper.orDash(ticket?.assignedToEtr.orEmpty()), R.drawable.resource_geplante_ankunft, null))
        }
        if (Helper.hasValue(ticket?.slaCustomer)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_sla_customer), Helper.orDash(ticket?.slaCustomer.orEmpty()), R.drawable.resource_datum_1, null))
        }
        // The appointment request is shown only for active tickets, the same way as the routing
        // rows that follow.
        if (!isHistory && Helper.hasValue(ticket?.appointmentRequest)) {
            details.add(ContactDetail("", context?.getString(R.string.appointment_request), Helper.orDash(ticket?.appointmentRequest.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (!isHistory) {
            // Routing may be null; the safe call makes both distance and duration null in that
            // case.
            if (Helper.hasValue(ticket?.routing?.distance)) {
                details.add(ContactDetail("", context?.getString(R.string.ticket_details_distanz), Helper.orDash(ticket?.routing?.distance.orEmpty()), R.drawable.resource_distanz, null))
            }
            if (Helper.hasValue(ticket?.routing?.duration)) {
                details.add(ContactDetail("", context?.getString(R.string.ticket_details_anfahrtsdauer), Helper.orDash(ticket?.routing?.duration.orEmpty()), R.drawable.resource_anfahrtsdauer, null))
            }
        }
        // The three affected-customer counts are gated by Helper.isNonNegative rather than
        // hasValue, and each is converted with toString before orDash.
        if (Helper.isNonNegative(ticket?.affectedCustomersCurrent)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_affected_customers_current), Helper.orDash(ticket?.affectedCustomersCurrent.toString()), R.drawable.resource_kunden, null))
        }
        if (Helper.isNonNegative(ticket?.affectedCustomersForecast)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_affected_customers_forecast), Helper.orDash(ticket?.affectedCustomersForecast.toString()), R.drawable.resource_kunden, null))
        }
        if (Helper.isNonNegative(ticket?.affectedCustomersPotential)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_affected_customers_potential), Helper.orDash(ticket?.affectedCustomersPotential.toString()), R.drawable.resource_kunden, null))
        }
        // The row appears only when Helper.isPositive accepts solvedByMga, and its text comes from
        // Helper.isOne, so different positive values can show different Boolean texts.
        if (Helper.isPositive(ticket?.solvedByMga)) {
            details.add(ContactDetail("", context?.getString(R.string.mangelticket_zusatz_felder_mga_details), Helper.booleanToText(Helper.isOne(ticket?.solvedByMga), context), R.drawable.resource_check, null))
        }
        if (Helper.hasValue(ticket?.ticketTypeString)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_type_string), Helper.orDash(ticket?.ticketTypeString.orEmpty()), R.drawable.resource_ticket, null))
        }
        // Emergency and disaster use Helper.isBooleanSet as the gate and Helper.booleanToText for
        // the shown text.
        if (Helper.isBooleanSet(ticket?.emergency)) {
            details.add(ContactDetail("", context?.getString(R.string.emergency), Helper.booleanToText(ticket?.emergency, context), R.drawable.resource_notfall, null))
        }
        if (Helper.isBooleanSet(ticket?.disaster)) {
            details.add(ContactDetail("", context?.getString(R.string.disaster), Helper.booleanToText(ticket?.disaster, context), R.drawable.resource_notfall, null))
        }
        if (Helper.hasValue(ticket?.ttwosStart)) {
            details.add(ContactDetail("", context?.getString(R.string.ttwos_start), Helper.orDash(ticket?.ttwosStart.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(ticket?.ttwosEnd)) {
            details.add(ContactDetail("", context?.getString(R.string.ttwos_end), Helper.orDash(ticket?.ttwosEnd.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(ticket?.slaVendor)) {
            details.add(ContactDetail("", context?.getString(R.string.sla_vendor), Helper.orDash(ticket?.slaVendor.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(ticket?.expectedFaultEnd)) {
            details.add(ContactDetail("", context?.getString(R.string.expected_fault_end), Helper.orDash(ticket?.expectedFaultEnd.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(ticket?.ticketNumberCreator)) {
            details.add(ContactDetail("Kopieren", context?.getString(R.string.ticket_number_creator), Helper.orDash(ticket?.ticketNumberCreator.orEmpty()), R.drawable.resource_ticket, TicketHistoryActions.ticketHistoryAction(ticket, isHistory, ticket?.ticketNumberCreator)))
        }
        if (Helper.hasValue(ticket?.ticketNumberAssignee)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_number_assignee), Helper.orDash(ticket?.ticketNumberAssignee.orEmpty()), R.drawable.resource_ticket, null))
        }
        if (Helper.hasValue(ticket?.locationDescription)) {
            details.add(ContactDetail("", context?.getString(R.string.location_description), Helper.orDash(ticket?.locationDescription.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(ticket?.lineId)) {
            details.add(ContactDetail("", context?.getString(R.string.line_id), Helper.orDash(ticket?.lineId.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(ticket?.portIdentifier)) {
            details.add(ContactDetail("", context?.getString(R.string.port_identifier), Helper.orDash(ticket?.portIdentifier.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(ticket?.circuitIdentifier)) {
            details.add(ContactDetail("", context?.getString(R.string.circuit_identifier), Helper.orDash(ticket?.circuitIdentifier.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(ticket?.terminationPointA)) {
            details.add(ContactDetail("", context?.getString(R.string.termination_point_a), Helper.orDash(ticket?.terminationPointA.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(ticket?.terminationPointB)) {
            details.add(ContactDetail("", context?.getString(R.string.termination_point_b), Helper.orDash(ticket?.terminationPointB.orEmpty()), R.drawable.resource_info, null))
        }
        // instanceDowntime uses the integer gate and the on-hold/rejected status icon rather than
        // a date icon.
        if (Helper.isIntSet(ticket?.instanceDowntime)) {
            details.add(ContactDetail("", context?.getString(R.string.instance_downtime), Helper.orDash(ticket?.instanceDowntime.toString()), R.drawable.resource_status_onhold_abgelehnt, null))
        }
        if (Helper.hasValue(ticket?.taReference)) {
            details.add(ContactDetail("", context?.getString(R.string.ta_reference), Helper.orDash(ticket?.taReference.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(ticket?.networkElementProduct)) {
            details.add(ContactDetail("", context?.getString(R.string.netzelement), Helper.orDash(ticket?.networkElementProduct.orEmpty()), R.drawable.resource_info, null))
        }
        // The read-only row has no gate and is always last; a null readOnly is still passed to
        // Helper.booleanToText.
        details.add(ContactDetail("", context?.getString(R.string.ticket_adapter_read_only_modus), Helper.booleanToText(ticket?.readOnly, context), R.drawable.resource_passwort_einblenden, null))
        // Unlike the card-based sections, this list has no hide path: the adapter is always set,
        // and it always holds at least the id and read-only rows.
        rvTicketDetails?.adapter = ContactDetailsAdapter(details, null)
    }
    
    /**
     * Shows a collapsible list of the ticket's linked ticket summaries; clicking one fetches the
     * full ticket. With no linked tickets, both the title and the list are hidden.
     */
    fun bindLinkedTickets(tvLinkedTickets: MaterialTextView?, rvLinkedTickets: RecyclerView?) {
        // Asks RecyclerView to keep up to 1000 off-screen item views instead of rebinding them. It
        // runs even when the list then gets hidden.
        rvLinkedTickets?.setItemViewCacheSize(1000)
        val linkedTickets = ticket?.linkedTickets ?: ArrayList()
        if (linkedTickets.isEmpty()) {
            tvLinkedTickets?.visibility = View.GONE
            rvLinkedTickets?.visibility = View.GONE
        } else {
            rvLinkedTickets?.apply {
                adapter = TicketAdapter2(linkedTickets).apply {
                    // The listener object is created per bind and attached through the adapter's
                    // setListener. Clicks reach it only after the adapter is set on the
                    // RecyclerView.
                    setListener(object : TicketAdapter2.OnTicketClickListener {
                        override fun onTicketClick(linkedTicket: TicketSummary) {
                            // A summary without ticketId is ignored: no toast and no request.
                            val ticketId = linkedTicket.ticketId ?: return
                            Helper.showToastLong(this@TicketDetailBinder2.context?.getString(R.string.karte_laden_ticket), 1500)
                            // The outer this@TicketDetailBinder2 is needed because inside the
                            // anonymous listener, plain this and context would not refer to the
                            // binder.
                            ApiClientFactory.getRetrofit(this@TicketDetailBinder2.context)
                                .create(TicketService::class.java).getTicket(ticketId)
                                .enqueue(TicketCallback(this@TicketDetailBinder2, linkedTicket))
                        }
                    })
                }
            }
            // The number of linked tickets is formatted into the title; two summaries give the
            // placeholder string the argument 2.
            tvLinkedTickets?.text = context?.getString(R.string.ticket_details_linked_tickets_placeholder, linkedTickets.size)
            tvLinkedTickets?.visibility = View.VISIBLE
            Helper.setToggleListener(tvLinkedTickets, rvLinkedTickets)
            // Starts collapsed (false), so the user must tap the title to see the list.
            Helper.setExpandedState(false, tvLinkedTickets, rvLinkedTickets)
        }
    }
    
    /**
     * Fetches a contact person and lets the shared ticketCallback fill recyclerView. type picks
     * the endpoint: "Ticket" uses TicketService and "Wartung" uses MaintenanceApi. Any other
     * value, including a different letter case, does nothing and leaves the view as it was.
     */
    fun loadDetails(recyclerView: RecyclerView?, type: String, id: Int) {
        if (type == "Ticket") {
            val call = ApiClientFactory.getRetrofit(context)
                .create(TicketService::class.java).getTicketContactPerson(id)
            // The target must be stored before enqueue, because the response can only find the
            // RecyclerView through this shared field.
            ticketCallback.setRecyclerView(recyclerView)
            call.enqueue(ticketCallback)
        } else if (type == "Wartung") {
            val call = ApiClientFactory.getRetrofit(context)
                .create(MaintenanceApi::class.java).getMaintenanceContactPerson(id)
            ticketCallback.setRecyclerView(recyclerView)
            call.enqueue(ticketCallback)
        }
    }
    
    /**
     * Maintenance counterpart of bindTicketDetails. Its id row comes first, its "Kopieren" rows
     * use TicketHistoryActions.maintenanceHistoryAction, and the read-only row comes last.
     */
    fun bindMaintenanceDetails(rvMaintenanceDetails: RecyclerView?, isHistory: Boolean) {
        val details = ArrayList<ContactDetail>()
        // Always added; with a missing maintenance or id the value is the text "null".
        details.add(ContactDetail("", context?.getString(R.string.wartung_details_nummer), maintenance?.maintenanceId.toString(), R.drawable.resource_wartung, null))
        if (Helper.hasValue(maintenance?.maintenanceNumber)) {
            details.add(ContactDetail("Kopieren", context?.getString(R.string.wartung_details_nummer_partnersystem), maintenance?.maintenanceNumber.orEmpty(), R.drawable.resource_wartung_2, TicketHistoryActions.maintenanceHistoryAction(maintenance, isHistory, maintenance?.maintenanceNumber)))
        }
        if (Helper.hasValue(maintenance?.ticketNumber)) {
            details.add(ContactDetail("Kopieren", context?.getString(R.string.ticket_details_nummer_partnersystem), maintenance?.ticketNumber.orEmpty(), R.drawable.resource_ticket, TicketHistoryActions.maintenanceHistoryAction(maintenance, isHistory, maintenance?.ticketNumber)))
        }
        if (Helper.hasValue(maintenance?.siteIdOwner)) {
            details.add(ContactDetail("Kopieren", context?.getString(R.string.ticket_details_site_id_owner), maintenance?.siteIdOwner.orEmpty(), R.drawable.resource_standortnummer, TicketHistoryActions.maintenanceHistoryAction(maintenance, isHistory, maintenance?.siteIdOwner)))
        }
        // As with tickets, a fixed date appears only outside history.
        if (Helper.hasValue(maintenance?.fixedDate) && !isHistory) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_fester_termin), Helper.orDash(maintenance?.fixedDate.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(maintenance?.creationDate)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_erstellungsdatum), Helper.orDash(maintenance?.creationDate.orEmpty()), R.drawable.resource_datum_1, null))
        }
        // History views show when the maintenance was carried out (carriedOutAt); active views
        // show the deadline (carriedOutUntil). Never both.
        if (isHistory) {
            if (Helper.hasValue(maintenance?.carriedOutAt)) {
                details.add(ContactDetail("", context?.getString(R.string.wartung_details_durchgefuehrt_am), Helper.orDash(maintenance?.carriedOutAt.orEmpty()), R.drawable.resource_datum_3, null))
            }
        } else {
            if (Helper.hasValue(maintenance?.carriedOutUntil)) {
                details.add(ContactDetail("", context?.getString(R.string.wartung_details_durchgefuehrt_bis), Helper.orDash(maintenance?.carriedOutUntil.orEmpty()), R.drawable.resource_datum_3, null))
            }
        }
        // The plan week and plan year each have their own integer gate, so one can appear without
        // the other.
        if (Helper.isIntSet(maintenance?.planCw)) {
            details.add(ContactDetail("", context?.getString(R.string.wartung_details_plan_kw), Helper.orDash(maintenance?.planCw.toString()), R.drawable.resource_kalenderwoche, null))
        }
        if (Helper.isIntSet(maintenance?.planYear)) {
            details.add(ContactDetail("", context?.getString(R.string.wartung_details_plan_jahr), Helper.orDash(maintenance?.planYear.toString()), R.drawable.resource_kalenderjahr, null))
        }
        if (!isHistory) {
            if (Helper.hasValue(maintenance?.routing?.distance)) {
                details.add(ContactDetail("", context?.getString(R.string.ticket_details_distanz), Helper.orDash(maintenance?.routing?.distance.orEmpty()), R.drawable.resource_distanz, null))
            }
            if (Helper.hasValue(maintenance?.routing?.duration)) {
                details.add(ContactDetail("", context?.getString(R.string.ticket_details_anfahrtsdauer), Helper.orDash(maintenance?.routing?.duration.orEmpty()), R.drawable.resource_anfahrtsdauer, null))
            }
        }
        // Always the last row, with no gate, followed by the adapter with no hide path.
        details.add(ContactDetail("", context?.getString(R.string.ticket_adapter_read_only_modus), Helper.booleanToText(maintenance?.readOnly, context), R.drawable.resource_passwort_einblenden, null))
        rvMaintenanceDetails?.adapter = ContactDetailsAdapter(details, null)
    }
    
    /**
     * Always adds the placeholder for an empty contact and forces the card VISIBLE.
     */
    fun bindContactList(contact: ContactPerson?, cardContact: LinearLayout?, rvContact: RecyclerView?): Boolean {
        return bindContactListInternal(contact, cardContact, rvContact, true, true)
    }
    
    /**
     * Same as bindContactList, but the caller decides whether the card is forced VISIBLE. With
     * false, the card's current visibility is left as it is.
     */
    fun bindContactListOptional(contact: ContactPerson?, cardContact: LinearLayout?, rvContact: RecyclerView?, showContainer: Boolean): Boolean {
        return bindContactListInternal(contact, cardContact, rvContact, true, showContainer)
    }
    
    // Returns true when the contact has no entries to show
    fun bindContactListInternal(contact: ContactPerson?, cardContact: LinearLayout?, rvContact: RecyclerView?, showEmpty: Boolean, showContainer: Boolean): Boolean {
        // Because both public wrappers pass showEmpty as true, an empty contact still gets the
        // placeholder row, and the result through them is false. The result is true only when no
        // row was built and showEmpty is false.
        val name = contact?.name
        val email = contact?.email
        val phone = contact?.phone
        val details = ArrayList<ContactDetail>()
        val callback = contact?.callback
        
        if (Helper.hasValue(name)) {
            // The name is labelled with ticket_details_ersteller, while the other contact sections
            // here use kontaktperson for a name.
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_ersteller), Helper.orDash(name.orEmpty()), R.drawable.resource_ersteller, null))
        }
        if (Helper.hasValue(email)) {
            details.add(ContactDetail("E-Mail", context?.getString(R.string.dashboard_e_mail), Helper.orDash(email.orEmpty()), R.drawable.resource_email, null))
        }
        if (Helper.hasValue(phone)) {
            details.add(ContactDetail("Telefon", context?.getString(R.string.telefon), Helper.orDash(phone.orEmpty()), R.drawable.resource_telefon, null))
        }
        // The callback number gets the "Telefon" tag and phone icon like phone, but its own label.
        if (Helper.hasValue(callback)) {
            details.add(ContactDetail("Telefon", context?.getString(R.string.nummer_fuer_rueckruf), Helper.orDash(callback.orEmpty()), R.drawable.resource_telefon, null))
        }
        if (details.isEmpty() && showEmpty) {
            details.add(ContactDetail("", context?.getString(R.string.keine_info_title), context?.getString(R.string.keine_info_text) ?: "-", R.drawable.resource_empty_details, null))
        }
        // showContainer can only make the card visible; this method never hides it, even when the
        // list ends up empty.
        if (showContainer) {
            cardContact?.visibility = View.VISIBLE
        }
        // The adapter is set even for an empty list, which replaces any rows shown earlier.
        rvContact?.adapter = ContactDetailsAdapter(details, null)
        // This is evaluated after the placeholder step, so it reflects the final list and not
        // whether the contact had data.
        return details.isEmpty()
    }
    
    /**
     * Builds up to six rows from the ticket's neData; all use the info icon and have no action.
     */
    fun bindNetworkElementDetails(cardNetworkElement: LinearLayout?, rvNetworkElement: RecyclerView?) {
        val networkElement = ticket?.neData
        val details = ArrayList<ContactDetail>()
        if (Helper.hasValue(networkElement?.identifier)) {
            details.add(ContactDetail("", context?.getString(R.string.identifier), Helper.orDash(networkElement?.identifier.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(networkElement?.description)) {
            details.add(ContactDetail("", context?.getString(R.string.ticket_details_beschreibung), Helper.orDash(networkElement?.description.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(networkElement?.alias)) {
            details.add(ContactDetail("", context?.getString(R.string.alias), Helper.orDash(networkElement?.alias.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(networkElement?.owner)) {
            details.add(ContactDetail("", context?.getString(R.string.netzwerkelemente_adapter_eigentuemer), Helper.orDash(networkElement?.owner.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(networkElement?.user)) {
            details.add(ContactDetail("", context?.getString(R.string.site_details_nutzer), Helper.orDash(networkElement?.user.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(networkElement?.vendor)) {
            details.add(ContactDetail("", context?.getString(R.string.netzwerkelemente_adapter_vendor), Helper.orDash(networkElement?.vendor.orEmpty()), R.drawable.resource_info, null))
        }
        // Hides the card when empty and leaves its visibility untouched otherwise, as in the other
        // card sections.
        if (details.isEmpty()) {
            cardNetworkElement?.visibility = View.GONE
        } else {
            rvNetworkElement?.adapter = ContactDetailsAdapter(details, null)
        }
    }
    
    /**
     * Builds up to four rows from the ticket's reportedByData with the same labels, tags and icons
     * as bindTicketContacts, but without the distribution row.
     */
    fun bindTicketContactInfo(cardTicketContactInfo: LinearLayout?, rvTicketContactInfo: RecyclerView?) {
        val info = ticket?.reportedByData
        val details = ArrayList<ContactDetail>()
        if (Helper.hasValue(info?.name)) {
            details.add(ContactDetail("", context?.getString(R.string.kontaktperson), Helper.orDash(info?.name.orEmpty()), R.drawable.resource_ersteller, null))
        }
        if (Helper.hasValue(info?.email)) {
            details.add(ContactDetail("E-Mail", context?.getString(R.string.dashboard_e_mail), Helper.orDash(info?.email.orEmpty()), R.drawable.resource_email, null))
        }
        if (Helper.hasValue(info?.phone)) {
            details.add(ContactDetail("Telefon", context?.getString(R.string.telefon), Helper.orDash(info?.phone.orEmpty()), R.drawable.resource_telefon, null))
        }
        if (Helper.hasValue(info?.mobile)) {
            details.add(ContactDetail("Telefon", context?.getString(R.string.mobil), Helper.orDash(info?.mobile.orEmpty()), R.drawable.resource_mobil, null))
        }
        // No placeholder is used; an empty reporter hides the whole card.
        if (details.isEmpty()) {
            cardTicketContactInfo?.visibility = View.GONE
        } else {
            rvTicketContactInfo?.adapter = ContactDetailsAdapter(details, null)
        }
    }
    
    /**
     * Builds the largest optional list, from the ticket's useCase. This section alone also sets
     * its container back to VISIBLE and attaches a toggle that starts collapsed.
     */
    fun bindUseCaseDetails(cardUseCaseDetails: LinearLayout?, tvUseCaseDetails: MaterialTextView?, cardUseCase: MaterialCardView?, rvUseCaseDetails: RecyclerView?) {
        val useCase = ticket?.useCase
        val details = ArrayList<ContactDetail>()
        if (Helper.hasValue(useCase?.usecase)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase), Helper.orDash(useCase?.usecase.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.fieldserviceProjectId)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_fieldservice_project_id), Helper.orDash(useCase?.fieldserviceProjectId.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.fieldserviceProjectNumber)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_fieldservice_project_number), Helper.orDash(useCase?.fieldserviceProjectNumber.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.fieldserviceArriveOnSite)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_fieldservice_arrive_on_site), Helper.orDash(useCase?.fieldserviceArriveOnSite.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(useCase?.fieldserviceFixedDateStart)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_fieldservice_fixed_date_start), Helper.orDash(useCase?.fieldserviceFixedDateStart.orEmpty()), R.drawable.resource_datum_1, null))
        }
        // The failed-cells count uses the integer gate, and its safe-call toString gives "" when
        // the value is null.
        if (Helper.isIntSet(useCase?.fieldserviceFailedCells)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_fieldservice_number_of_failed_cells), Helper.orDash(useCase?.fieldserviceFailedCells?.toString().orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.beauftragungFixedDateStart)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_fixed_date_start), Helper.orDash(useCase?.beauftragungFixedDateStart.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(useCase?.beauftragungFixedDateEnd)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_fixed_date_end), Helper.orDash(useCase?.beauftragungFixedDateEnd.orEmpty()), R.drawable.resource_datum_1, null))
        }
        if (Helper.hasValue(useCase?.beauftragungProjectId)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_project_id), Helper.orDash(useCase?.beauftragungProjectId.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.beauftragungProjectNumber)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_project_number), Helper.orDash(useCase?.beauftragungProjectNumber.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.beauftragungActionTaken)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_action_taken), Helper.orDash(useCase?.beauftragungActionTaken.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.beauftragungCraft)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_craft), Helper.orDash(useCase?.beauftragungCraft.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.beauftragungAdditionalInfo)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_additional_info), Helper.orDash(useCase?.beauftragungAdditionalInfo.orEmpty()), R.drawable.resource_info, null))
        }
        // This warranty is shown with toString of the value, while the other flag rows in this
        // method go through Helper.booleanToText.
        if (Helper.isBooleanSet(useCase?.beauftragungWarranty)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_beauftragung_warranty), Helper.orDash(useCase?.beauftragungWarranty?.toString().orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.maengelanzeigeCraft)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_maengelanzeige_craft), Helper.orDash(useCase?.maengelanzeigeCraft.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.isBooleanSet(useCase?.maengelanzeigeWarranty)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_maengelanzeige_warranty), Helper.booleanToText(useCase?.maengelanzeigeWarranty, context), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.maengelanzeigeAdditionalInfo)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_maengelanzeige_additional_info), Helper.orDash(useCase?.maengelanzeigeAdditionalInfo.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorVendor)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_vendor), Helper.orDash(useCase?.vendorVendor.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorCategory)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_category), Helper.orDash(useCase?.vendorCategory.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorProduct)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_product), Helper.orDash(useCase?.vendorProduct.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorRelease)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_release), Helper.orDash(useCase?.vendorRelease.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorLocation)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_location), Helper.orDash(useCase?.vendorLocation.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorTechnicianVf)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_technician_vf), Helper.orDash(useCase?.vendorTechnicianVf.orEmpty()), R.drawable.resource_info, null))
        }
        // The two phone rows in the vendor block get the "Telefon" tag and phone icon; all other
        // use-case rows have an empty tag.
        if (Helper.hasValue(useCase?.vendorPhoneVf)) {
            details.add(ContactDetail("Telefon", context?.getString(R.string.usecase_vendor_phone_vf), Helper.orDash(useCase?.vendorPhoneVf.orEmpty()), R.drawable.resource_telefon, null))
        }
        if (Helper.hasValue(useCase?.vendorTechnicianVendorName)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_technician_vendor_name), Helper.orDash(useCase?.vendorTechnicianVendorName.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorTechnicianVendorPhone)) {
            details.add(ContactDetail("Telefon", context?.getString(R.string.usecase_vendor_technician_vendor_phone), Helper.orDash(useCase?.vendorTechnicianVendorPhone.orEmpty()), R.drawable.resource_telefon, null))
        }
        if (Helper.hasValue(useCase?.vendorReference)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_reference), Helper.orDash(useCase?.vendorReference.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorSwLevel)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_sw_level), Helper.orDash(useCase?.vendorSwLevel.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorSolutionNote)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_solution_note), Helper.orDash(useCase?.vendorSolutionNote.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorTestObject)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_test_object), Helper.orDash(useCase?.vendorTestObject.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorTestCase)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_test_case), Helper.orDash(useCase?.vendorTestCase.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorTroubleReportType)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_trouble_report_type), Helper.orDash(useCase?.vendorTroubleReportType.orEmpty()), R.drawable.resource_info, null))
        }
        if (Helper.hasValue(useCase?.vendorFaultType)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_fault_type), Helper.orDash(useCase?.vendorFaultType.orEmpty()), R.drawable.resource_info, null))
        }
        // The remaining flags all use the Boolean gate and text, in a fixed order that decides
        // their position on screen.
        if (Helper.isBooleanSet(useCase?.vendorSporadicFault)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_sporadic_fault), Helper.booleanToText(useCase?.vendorSporadicFault, context), R.drawable.resource_info, null))
        }
        if (Helper.isBooleanSet(useCase?.vendorReproducibleFault)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_reproducible_fault), Helper.booleanToText(useCase?.vendorReproducibleFault, context), R.drawable.resource_info, null))
        }
        if (Helper.isBooleanSet(useCase?.vendorBlockingStatusFsa)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_blocking_status_fsa), Helper.booleanToText(useCase?.vendorBlockingStatusFsa, context), R.drawable.resource_info, null))
        }
        if (Helper.isBooleanSet(useCase?.vendorBlockingStatusRollout)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_blocking_status_rollout), Helper.booleanToText(useCase?.vendorBlockingStatusRollout, context), R.drawable.resource_info, null))
        }
        if (Helper.isBooleanSet(useCase?.vendorBlockingStatusInstAcc)) {
            details.add(ContactDetail("", context?.getString(R.string.usecase_vendor_blocking_status_inst_acc), Helper.booleanToText(useCase?.vendorBlockingStatusInstAcc, context), R.drawable.resource_info, null))
        }
        
        // Setting VISIBLE in the else branch means rebinding with data shows a card that an
        // earlier empty bind had hidden.
        if (details.isEmpty()) {
            cardUseCaseDetails?.visibility = View.GONE
        } else {
            cardUseCaseDetails?.visibility = View.VISIBLE
            rvUseCaseDetails?.adapter = ContactDetailsAdapter(details, null)
            Helper.setToggleListener(tvUseCaseDetails, cardUseCase)
            // Only the collapsible card starts collapsed; the outer container stays visible with
            // its title.
            Helper.setExpandedState(false, tvUseCaseDetails, cardUseCase)
        }
    }
    
    /**
     * Named companion with no members; it adds no state or behavior to the binder.
     */
    companion object Constants
}
