/*
 * Gson model for one ticket: identifiers, owner, address, deadline and resolution timestamps kept
 * as strings, severity, type, coordinates, status and flags. Every property is an immutable,
 * nullable constructor parameter without a default. Because there is no no-argument constructor,
 * Gson creates instances without running this constructor and sets the fields by reflection. As a
 * result, any key absent from the JSON leaves its property null.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Ticket2(
            @SerializedName("ticket_id") @Expose val ticketId: Int?,
            @SerializedName("title") @Expose val title: String?,
            @SerializedName("ticket_number") @Expose val ticketNumber: String?,
            @SerializedName("site_id_owner") @Expose val siteIdOwner: String?,
            @SerializedName("site_id") @Expose val siteId: String?,
            @SerializedName("ticket_owner") @Expose val ticketOwner: Int?,
            @SerializedName("street") @Expose val street: String?,
            @SerializedName("postalcode") @Expose val postalcode: String?,
            @SerializedName("city") @Expose val city: String?,
            @SerializedName("resolved_until") @Expose val resolvedUntil: String?,
            @SerializedName("on_site_until") @Expose val onSiteUntil: String?,
            @SerializedName("assigned_to_eta") @Expose val assignedToEta: String?,
            @SerializedName("resolved_at") @Expose val resolvedAt: String?,
            @SerializedName("severity_level") @Expose val severityLevel: Int?,
            @SerializedName("ticket_type") @Expose val ticketType: String?,
            @SerializedName("wsg84north") @Expose val wsg84North: Float?,
            @SerializedName("wsg84west") @Expose val wsg84West: Float?,
            @SerializedName("status") @Expose val status: Int?,
            @SerializedName("readonly") @Expose val readonly: Boolean?,
            @SerializedName("info") @Expose val info: String?,
            @SerializedName("fixed_date") @Expose val fixedDate: String?,
            @SerializedName("usecase") @Expose val usecase: String?
)
