/*
 * Gson model of a full mga ticket, carrying every MgaSummary field plus status, dates, type text,
 * a creator contact and an api history list. Gson parses the nested objects and lists into
 * ContactPerson and ApiHistoryEntry values in the same pass.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MgaTicket {
    /**
     * Non-null with a default of 0, so a ticket without mga_id reads as id 0 rather than null.
     */
    @Expose @SerializedName("mga_id")            var mgaId: Int = 0
        private set
    @Expose @SerializedName("title")             private var title: String? = null
    @Expose @SerializedName("description")       var description: String? = null
        private set
    @Expose @SerializedName("owner")             var owner: Int? = null
        private set
    @Expose @SerializedName("status")            private var status: Int? = null
    @Expose @SerializedName("ticket_number")     var ticketNumber: String? = null
        private set
    @Expose @SerializedName("site_id_owner")     var siteIdOwner: String? = null
        private set
    @Expose @SerializedName("severity_level")    var severityLevel: Int? = null
        private set
    /**
     * Dates arrive and stay as strings, and no format is enforced here.
     */
    @Expose @SerializedName("creation_date")     var creationDate: String? = null
        private set
    @Expose @SerializedName("resolved_until")    var resolvedUntil: String? = null
        private set
    @Expose @SerializedName("ticket_type_string") var ticketTypeString: String? = null
        private set
    @Expose @SerializedName("ticket_creator")    var ticketCreator: ContactPerson? = null
        private set
    @Expose @SerializedName("cramer_id")         var cramerId: String? = null
        private set
    @Expose @SerializedName("api_history")       var apiHistory: ArrayList<ApiHistoryEntry>? = null
        private set
}
