/*
 * Gson model of one checklist group with its id, name, topic, a nullable done flag and its items.
 * A missing items key leaves the list null rather than empty.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChecklistGroup {
    @Expose @SerializedName("group_id") var groupId: Int? = null
        private set
    @Expose @SerializedName("name")     var name: String? = null
        private set
    @Expose @SerializedName("topic")    var topic: String? = null
        private set
    @Expose @SerializedName("done")     var done: Boolean? = null
        private set
    @Expose @SerializedName("items")    var items: ArrayList<ChecklistItem>? = null
        private set
}
