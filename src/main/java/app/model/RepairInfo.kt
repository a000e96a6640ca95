/*
 * Gson model holding two free-text strings: the incident reason and how it was repaired.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RepairInfo {
    @Expose @SerializedName("incident_reason") var incidentReason: String? = null
        private set
    @Expose @SerializedName("how_repaired")    var howRepaired: String? = null
        private set
}
