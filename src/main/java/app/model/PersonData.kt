/*
 * Gson model of one person on a ticket, with name, email, phone, mobile and distribution, each a
 * nullable string filled only by deserialisation.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A person named on a ticket (contact or reporter).
 */
class PersonData {
    @Expose @SerializedName("name") var name: String? = null
        private set
    @Expose @SerializedName("email") var email: String? = null
        private set
    @Expose @SerializedName("phone") var phone: String? = null
        private set
    @Expose @SerializedName("mobile") var mobile: String? = null
        private set
    @Expose @SerializedName("distribution") var distribution: String? = null
        private set
}
