/*
 * Short ticket record, used as the element type of Ticket.linkedTickets and decoded by Gson with
 * null for missing keys.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TicketSummary {
    /**
     * ticketId is the only var here, so it can be reassigned after decoding; every other property
     * is read-only.
     */
    @SerializedName("ticket_id")
    @Expose
    var ticketId: Int? = null
    @SerializedName("title")
    @Expose
    val title: String? = null
    @SerializedName("ticket_number")
    @Expose
    val ticketNumber: String? = null
    @SerializedName("resolved_at")
    @Expose
    val resolvedAt: String? = null
    @SerializedName("ticket_owner")
    @Expose
    val ticketOwner: Int? = null
    @SerializedName("street")
    @Expose
    val street: String? = null
    @SerializedName("postalcode")
    @Expose
    val postalcode: String? = null
    /**
     * Alias with no backing field, so Gson ignores it.
     */
    val postalCode get() = postalcode
    @SerializedName("city")
    @Expose
    val city: String? = null
    @SerializedName("ticket_type")
    @Expose
    val ticketType: String? = null
    @SerializedName("status")
    @Expose
    val status: Int? = null
    @SerializedName("severity_level")
    @Expose
    val severityLevel: Int? = null
    @SerializedName("site_id_owner")
    @Expose
    val siteIdOwner: String? = null
}
