/*
 * Gson model of an update reply with a nullable updated flag and an error string.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateResult {
    @Expose @SerializedName("updated") var updated: Boolean? = null
        private set
    @Expose @SerializedName("error")   var error: String? = null
        private set
}
