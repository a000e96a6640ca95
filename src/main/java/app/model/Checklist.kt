/*
 * Gson model of a checklist's root: id, title, type and a list of groups. Each group holds items
 * and each item holds rules, so one parse builds the whole tree.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Checklist {
    @Expose @SerializedName("checklist_id")   var checklistId: Int? = null
        private set
    @Expose @SerializedName("title")          var title: String? = null
        private set
    @Expose @SerializedName("checklist_type") var checklistType: String? = null
        private set
    @Expose @SerializedName("groups")         var groups: ArrayList<ChecklistGroup>? = null
        private set
}
