/*
 * Gson model of a short mga entry as listed inside an EventGroup. mgaId is a non-null Int
 * defaulting to 0, while title, description, owner, ticket number and severity level stay
 * nullable.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MgaSummary {
    @Expose @SerializedName("mga_id")         var mgaId: Int = 0
        private set
    @Expose @SerializedName("title")          var title: String? = null
        private set
    @Expose @SerializedName("description")    var description: String? = null
        private set
    @Expose @SerializedName("owner")          var owner: Int? = null
        private set
    @Expose @SerializedName("ticket_number")  var ticketNumber: String? = null
        private set
    @Expose @SerializedName("severity_level") var severityLevel: Int? = null
        private set
}
