/*
 * Gson model for one map-list card, separate from app.model.Ticket. Every property is a nullable
 * var defaulting to null, so a JSON key that is absent leaves it null; @SerializedName binds each
 * snake_case key to its property.
 */
package app.remote

import app.model.ContactPerson
import com.google.gson.annotations.SerializedName

/**
 * A card of the map list: a ticket ("TICKET", "TICKET_NEAR") or a maintenance ("WARTUNG").
 */
class Ticket {
    @SerializedName("name") var name: String? = null
    @SerializedName("owner") var owner: Int? = null
    @SerializedName("street") var street: String? = null
    @SerializedName("zip_code") var zipCode: String? = null
    @SerializedName("city") var city: String? = null
    @SerializedName("site_number") var siteNumber: String? = null
    @SerializedName("type_name") var typeName: String? = null
    @SerializedName("priority") var priority: Int? = null
    @SerializedName("kind") var kind: String? = null
    @SerializedName("due_date") var dueDate: String? = null
    @SerializedName("planned_date") var plannedDate: String? = null
    @SerializedName("planned_arrival") var plannedArrival: String? = null
    @SerializedName("status") var status: Int? = null
    @SerializedName("read_only") var readOnly: Boolean? = null
    @SerializedName("qm_mode") var qmMode: Int? = null
    /**
     * Gson reads these JSON numbers as Double, so an id arrives as e.g. 12.0 and needs toInt()
     * before being passed where an int id is expected.
     */
    @SerializedName("maintenance_ids") var maintenanceIds: ArrayList<Double>? = null
    @SerializedName("contacts") var contacts: ContactPerson? = null
    @SerializedName("fixed_date") var fixedDate: String? = null
}
