/*
 * Gson model of one checklist item, carrying its id, title, type, choices, rules, allowed titles
 * and priorities from the JSON. Value and comment are the only properties that other code may
 * reassign.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChecklistItem {
    @Expose @SerializedName("item_id")           var itemId: Int? = null
        private set
    @Expose @SerializedName("title")             var title: String? = null
        private set
    @Expose @SerializedName("item_type")         var itemType: String? = null
        private set
    /**
     * Kept as Int, not Boolean, so a JSON true or false here would fail the parse.
     */
    @Expose @SerializedName("required")          var required: Int? = null
        private set
    @Expose @SerializedName("choices")           var choices: ArrayList<String>? = null
        private set
    @Expose @SerializedName("value")             var value: String? = null
        public set
    @Expose @SerializedName("comment")           var comment: String? = null
        public set
    /**
     * Another Int flag like required, so it takes numbers and not JSON booleans.
     */
    @Expose @SerializedName("comment_allowed")   var commentAllowed: Int? = null
        private set
    @Expose @SerializedName("rules")             var rules: ArrayList<ItemRule>? = null
        private set
    @Expose @SerializedName("possible_mga_titles") var possibleMgaTitles: ArrayList<String>? = null
        private set
    @Expose @SerializedName("possible_priorities") var possiblePriorities: ArrayList<Int>? = null
        private set
}
