/*
 * Holds the full ticket record as Gson decodes it. It includes identifiers, texts and deadline and
 * SLA timestamps kept as strings. It also has an address, wsg84 coordinates and affected-customer
 * counts. Nested objects cover the network element, customer, people, use case, routing, linked
 * tickets and API history. Every property is a nullable val that defaults to null, so an absent
 * key reads as null. The getter-only aliases admInfo, postalCode, latitude, longitude, readOnly
 * and useCase have no backing field, so Gson skips them; each returns its mapped property as is.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Ticket {
    @SerializedName("ticket_id")
    @Expose
    val ticketId: Int? = null

    @SerializedName("title")
    @Expose
    val title: String? = null

    @SerializedName("description")
    @Expose
    val description: String? = null

    /**
     * The property name differs from its key, and only the annotation string binds the two.
     * Renaming the property is safe, but editing the string changes which JSON key is read.
     */
    @SerializedName("description_telvilor")
    @Expose
    val partnerDescription: String? = null

    @SerializedName("info")
    @Expose
    val info: String? = null

    @SerializedName("ticket_number")
    @Expose
    val ticketNumber: String? = null

    @SerializedName("ticket_number_creator")
    @Expose
    val ticketNumberCreator: String? = null

    @SerializedName("ticket_number_assignee")
    @Expose
    val ticketNumberAssignee: String? = null

    @SerializedName("cramer_id")
    @Expose
    val cramerId: String? = null

    @SerializedName("task_id")
    @Expose
    val taskId: String? = null

    @SerializedName("ta_reference")
    @Expose
    val taReference: String? = null

    @SerializedName("creation_date")
    @Expose
    val creationDate: String? = null

    @SerializedName("on_site_until")
    @Expose
    val onSiteUntil: String? = null

    @SerializedName("resolved_until")
    @Expose
    val resolvedUntil: String? = null

    @SerializedName("assigned_to_etr")
    @Expose
    val assignedToEtr: String? = null

    @SerializedName("assigned_to_eta")
    @Expose
    val assignedToEta: String? = null

    /**
     * ADMinfo keeps the key's casing, and admInfo below is the lower-case alias for callers.
     */
    @SerializedName("ADM_info")
    @Expose
    val ADMinfo: String? = null
    val admInfo get() = ADMinfo

    @SerializedName("solved_by_mga")
    @Expose
    val solvedByMga: Int? = null

    @SerializedName("fixed_date")
    @Expose
    val fixedDate: String? = null

    /**
     * status, severityLevel, ticketOwner and enterprise are bare Int codes, and no meaning is
     * attached to them here.
     */
    @SerializedName("status")
    @Expose
    val status: Int? = null

    @SerializedName("severity_level")
    @Expose
    val severityLevel: Int? = null

    @SerializedName("ticket_owner")
    @Expose
    val ticketOwner: Int? = null

    @SerializedName("enterprise")
    @Expose
    val enterprise: Int? = null

    @SerializedName("line_id")
    @Expose
    val lineId: String? = null

    @SerializedName("site_id")
    @Expose
    val siteId: String? = null

    @SerializedName("site_id_owner")
    @Expose
    val siteIdOwner: String? = null

    @SerializedName("instance_downtime")
    @Expose
    val instanceDowntime: Int? = null

    @SerializedName("street")
    @Expose
    val street: String? = null

    @SerializedName("city")
    @Expose
    val city: String? = null

    @SerializedName("postalcode")
    @Expose
    val postalcode: String? = null
    val postalCode get() = postalcode

    @SerializedName("wsg84north")
    @Expose
    val wsg84north: Float? = null
    val latitude get() = wsg84north

    @SerializedName("wsg84west")
    @Expose
    val wsg84west: Float? = null
    val longitude get() = wsg84west

    @SerializedName("termination_point_a")
    @Expose
    val terminationPointA: String? = null

    @SerializedName("termination_point_b")
    @Expose
    val terminationPointB: String? = null

    /**
     * It is private and has no accessor, so only reflection reads it. Gson still fills it when the
     * key is present.
     */
    @SerializedName("registered")
    @Expose
    private val registered: Boolean? = null

    @SerializedName("readonly")
    @Expose
    val readonly: Boolean? = null
    val readOnly get() = readonly

    /**
     * The three affected_customers counts are Int?. Null means the key was absent, which is not
     * the same as a reported 0.
     */
    @SerializedName("affected_customers_current")
    @Expose
    val affectedCustomersCurrent: Int? = null

    @SerializedName("affected_customers_potential")
    @Expose
    val affectedCustomersPotential: Int? = null

    @SerializedName("affected_customers_forecast")
    @Expose
    val affectedCustomersForecast: Int? = null

    @SerializedName("ticket_type")
    @Expose
    val ticketType: String? = null

    @SerializedName("ticket_type_string")
    @Expose
    val ticketTypeString: String? = null

    @SerializedName("network_element_product")
    @Expose
    val networkElementProduct: String? = null

    @SerializedName("circuit_identifier")
    @Expose
    val circuitIdentifier: String? = null

    @SerializedName("port_identifier")
    @Expose
    val portIdentifier: String? = null

    @SerializedName("appointment_request")
    @Expose
    val appointmentRequest: String? = null

    @SerializedName("safety_class")
    @Expose
    val safetyClass: String? = null

    @SerializedName("location_description")
    @Expose
    val locationDescription: String? = null

    @SerializedName("emergency")
    @Expose
    val emergency: Boolean? = null

    @SerializedName("disaster")
    @Expose
    val disaster: Boolean? = null

    @SerializedName("expected_fault_end")
    @Expose
    val expectedFaultEnd: String? = null

    @SerializedName("sla_vendor")
    @Expose
    val slaVendor: String? = null

    @SerializedName("sla_customer")
    @Expose
    val slaCustomer: String? = null

    @SerializedName("ttwos_start")
    @Expose
    val ttwosStart: String? = null

    @SerializedName("ttwos_end")
    @Expose
    val ttwosEnd: String? = null

    @SerializedName("resolved_at")
    @Expose
    val resolvedAt: String? = null

    /**
     * Nested JSON objects decode recursively into the named types. If such a key holds a scalar
     * instead of an object, Gson throws rather than leaving null.
     */
    @SerializedName("ne_data")
    @Expose
    val neData: NetworkElementData? = null

    @SerializedName("customer_data")
    @Expose
    val customerData: CustomerData? = null

    @SerializedName("contact_person_data")
    @Expose
    val contactPersonData: PersonData? = null

    @SerializedName("reported_by_data")
    @Expose
    val reportedByData: PersonData? = null

    @SerializedName("usecase")
    @Expose
    val usecase: UseCaseData? = null
    val useCase get() = usecase

    @SerializedName("routing")
    @Expose
    val routing: RouteInfo? = null

    /**
     * Each array element decodes as a TicketSummary, so linked tickets carry only the summary
     * fields, not a full Ticket.
     */
    @SerializedName("linked_tickets")
    @Expose
    val linkedTickets: ArrayList<TicketSummary>? = null

    /**
     * The key and the property name differ. The value decodes into ContactPerson, so the payload
     * object must fit that shape.
     */
    @SerializedName("nokia_spare_parts_details")
    @Expose
    val sparePartsDetails: ContactPerson? = null

    @SerializedName("scheduler")
    @Expose
    val scheduler: ContactPerson? = null

    @SerializedName("ticket_creator")
    @Expose
    val ticketCreator: ContactPerson? = null

    /**
     * Null when api_history is absent, but an empty JSON array gives an empty list, so callers
     * must handle both cases.
     */
    @SerializedName("api_history")
    @Expose
    val apiHistory: ArrayList<ApiHistoryEntry>? = null
}
