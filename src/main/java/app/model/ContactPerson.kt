/*
 * Gson model of a contact with name, phone, email and callback strings, all read-only to other
 * code. MgaTicket uses it for its ticket_creator key.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactPerson {
    @Expose @SerializedName("name") var name: String? = null
        private set
    @Expose @SerializedName("phone") var phone: String? = null
        private set
    @Expose @SerializedName("email") var email: String? = null
        private set
    @Expose @SerializedName("callback") var callback: String? = null
        private set
}
