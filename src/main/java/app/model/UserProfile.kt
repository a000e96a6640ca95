/*
 * Holds the user profile decoded by Gson: names, token, contact details, company, and Boolean?
 * flags for tickets, maintenance, shop_allowed and maintenance_qm. An absent flag is null, and a
 * test such as == true treats it as false.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserProfile {
    @SerializedName("first_name")
    @Expose
    val firstName: String? = null

    @SerializedName("last_name")
    @Expose
    val lastName: String? = null

    @SerializedName("token")
    @Expose
    val token: String? = null

    @SerializedName("mobile_number")
    @Expose
    val mobileNumber: String? = null

    @SerializedName("email")
    @Expose
    val email: String? = null

    @SerializedName("company")
    @Expose
    val company: String? = null

    @SerializedName("tickets")
    @Expose
    val tickets: Boolean? = null

    @SerializedName("maintenance")
    @Expose
    val maintenance: Boolean? = null

    @SerializedName("shop_allowed")
    @Expose
    val shopAllowed: Boolean? = null

    @SerializedName("maintenance_qm")
    @Expose
    val maintenanceQm: Boolean? = null

    /**
     * Mapped from the key error. It is private with no accessor, so it cannot be read outside this
     * class.
     */
    @SerializedName("error")
    @Expose
    private val errorBack: String? = null
}
