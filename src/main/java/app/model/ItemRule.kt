/*
 * Gson model of one rule on a checklist item: an operation string with its values, plus lists of
 * item ids and group ids to show or hide. Every list stays null when its key is absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemRule {
    @Expose @SerializedName("operation")     var operation: String? = null
        private set
    @Expose @SerializedName("values")        var values: ArrayList<String>? = null
        private set
    @Expose @SerializedName("show_item_ids") var showItemIds: ArrayList<Int>? = null
        private set
    @Expose @SerializedName("hide_item_ids") var hideItemIds: ArrayList<Int>? = null
        private set
    @Expose @SerializedName("show_group_ids") var showGroupIds: ArrayList<Int>? = null
        private set
    @Expose @SerializedName("hide_group_ids") var hideGroupIds: ArrayList<Int>? = null
        private set
}
