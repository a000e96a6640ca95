/*
 * Gson model of one activity entry: six nullable strings bound by @SerializedName to snake_case
 * keys. Gson fills the fields reflectively past the private setters, so other code can only read
 * them. A key absent from the JSON leaves its field null.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Activity2 {
    @Expose @SerializedName("id")             private var id: String? = null
    @Expose @SerializedName("title")          var title: String? = null
        private set
    @Expose @SerializedName("project_leader") var projectLeader: String? = null
        private set
    @Expose @SerializedName("customer")       private var customer: String? = null
    @Expose @SerializedName("site_user")      var siteUser: String? = null
        private set
    @Expose @SerializedName("cost_unit")      private var costUnit: String? = null
    @Expose @SerializedName("status")         var status: String? = null
        private set
}
