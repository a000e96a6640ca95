/*
 * Gson model for a contact's name, email, phone and smartphone strings, each null when missing
 * from the JSON.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactInfo {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("smartphone")
    @Expose
    var smartphone: String? = null

    /**
     * error is private and has no accessor, so only reflection such as Gson can set it.
     */
    @SerializedName("error")
    @Expose
    private var error: String? = null
}
