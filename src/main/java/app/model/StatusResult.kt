/*
 * Gson model of a reply with an Int status and an error string kept private to the class.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StatusResult {
    @Expose @SerializedName("status") var status: Int? = null
        private set
    @Expose @SerializedName("error")  private var error: String? = null
}
