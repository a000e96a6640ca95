/*
 * Shorter maintenance record whose properties are declared in the constructor. No parameter has a
 * default, so Kotlin generates no no-arg constructor. Gson then allocates instances without
 * calling any constructor and sets the fields by reflection, so every key missing from the JSON
 * stays null. The four getter-only aliases at the end have no backing field, so Gson ignores them.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ticketNumber is private and has no accessor, so Kotlin callers outside the class cannot read it.
 * icons decodes a JSON array of numbers into an ArrayList<Int>.
 */
class MaintenanceSummary(
        @SerializedName("maintenance_id")
        @Expose
        val maintenanceId: Int?,

        @SerializedName("maintenance_number")
        @Expose
        val maintenanceNumber: String?,

        @SerializedName("site_id")
        @Expose
        val siteId: String?,

        @SerializedName("title")
        @Expose
        val title: String?,

        @SerializedName("street")
        @Expose
        val street: String?,

        @SerializedName("postalcode")
        @Expose
        val postalcode: String?,

        @SerializedName("city")
        @Expose
        val city: String?,

        @SerializedName("carried_out_until")
        @Expose
        val carriedOutUntil: String?,

        @SerializedName("carried_out_at")
        @Expose
        val carriedOutAt: String?,

        @SerializedName("wsg84north")
        @Expose
        val wsg84north: Float?,

        @SerializedName("wsg84west")
        @Expose
        val wsg84west: Float?,

        @SerializedName("maintenance_owner")
        @Expose
        val maintenanceOwner: Int?,

        @SerializedName("status")
        @Expose
        val status: Int?,

        @SerializedName("readonly")
        @Expose
        val readonly: Boolean?,

        @SerializedName("quality_check")
        @Expose
        val qualityCheck: Int?,

        @SerializedName("icons")
        @Expose
        val icons: ArrayList<Int>?,

        @SerializedName("fixed_date")
        @Expose
        val fixedDate: String?,

        @SerializedName("site_id_owner")
        @Expose
        val siteIdOwner: String?,

        @SerializedName("ticket_number")
        @Expose
        private val ticketNumber: String?
    ) {
    val postalCode get() = postalcode
    val latitude get() = wsg84north
    val longitude get() = wsg84west
    val readOnly get() = readonly
    }
