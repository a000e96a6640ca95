/*
 * Describes one maintenance job as Gson decodes it: identifiers, site address, coordinates from
 * wsg84north and wsg84west, planning fields, status codes, and nested routing and contact-person
 * objects. Every property is a nullable val with a null default, so a missing key leaves null.
 * Aliases such as postalCode and latitude are getter-only and have no backing field, so Gson
 * neither reads nor writes them. They simply return the property mapped from the payload key.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Maintenance {

    @SerializedName("maintenance_id")
    @Expose
    val maintenanceId: Int? = null

    @SerializedName("maintenance_number")
    @Expose
    val maintenanceNumber: String? = null

    @SerializedName("maintenance_owner")
    @Expose
    val maintenanceOwner: Int? = null

    @SerializedName("site_id")
    @Expose
    val siteId: String? = null

    @SerializedName("site_id_owner")
    @Expose
    val siteIdOwner: String? = null

    @SerializedName("title")
    @Expose
    val title: String? = null

    @SerializedName("description")
    @Expose
    val description: String? = null

    @SerializedName("street")
    @Expose
    val street: String? = null

    @SerializedName("postalcode")
    @Expose
    val postalcode: String? = null
    val postalCode get() = postalcode

    @SerializedName("city")
    @Expose
    val city: String? = null

    @SerializedName("wsg84north")
    @Expose
    val wsg84north: Float? = null
    /**
     * latitude returns wsg84north and longitude returns wsg84west unchanged, as Float? with no
     * conversion.
     */
    val latitude get() = wsg84north

    @SerializedName("wsg84west")
    @Expose
    val wsg84west: Float? = null
    val longitude get() = wsg84west

    @SerializedName("creation_date")
    @Expose
    val creationDate: String? = null

    @SerializedName("carried_out_until")
    @Expose
    val carriedOutUntil: String? = null

    @SerializedName("carried_out_at")
    @Expose
    val carriedOutAt: String? = null

    @SerializedName("fixed_date")
    @Expose
    val fixedDate: String? = null

    /**
     * planCw and planYear are taken as they arrive; nothing here checks their range.
     */
    @SerializedName("plan_cw")
    @Expose
    val planCw: Int? = null

    @SerializedName("plan_year")
    @Expose
    val planYear: Int? = null

    @SerializedName("quality_check")
    @Expose
    val qualityCheck: Int? = null

    /**
     * status and qualityCheck are bare Int codes, and this class gives no meaning to their values.
     */
    @SerializedName("status")
    @Expose
    val status: Int? = null

    @SerializedName("readonly")
    @Expose
    val readonly: Boolean? = null
    val readOnly get() = readonly

    @SerializedName("routing")
    @Expose
    val routing: RouteInfo? = null

    @SerializedName("ticket_number")
    @Expose
    val ticketNumber: String? = null

    @SerializedName("maintenance_creator")
    @Expose
    val maintenanceCreator: ContactPerson? = null

    @SerializedName("scheduler")
    @Expose
    val scheduler: ContactPerson? = null
}
