/*
 * Gson model of a registration reply: an Int registered field, Boolean registrated and
 * deregistrated flags and an error string, each null when the reply lacks its key.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegistrationResult {
    @Expose @SerializedName("registered")      var registered: Int? = null
        private set
    @Expose @SerializedName("registrated")     var registrated: Boolean? = null
        private set
    @Expose @SerializedName("deregistrated")   var deregistrated: Boolean? = null
        private set
    @Expose @SerializedName("error")           var error: String? = null
        private set
}
