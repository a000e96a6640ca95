/*
 * Gson model for one site's access details: customer, directions, key safe, access text, road,
 * contact, notes and an internal comment, plus ownership and editability flags.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SiteAccess {
    /**
     * id is a non-null Int that defaults to 0, so a response without an id yields 0 rather than
     * null.
     */
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("customer")
    @Expose
    var customer: String? = null

    @SerializedName("directions")
    @Expose
    var directions: String? = null

    @SerializedName("key_safe")
    @Expose
    var keySafe: String? = null

    @SerializedName("access")
    @Expose
    var access: String? = null

    @SerializedName("notes")
    @Expose
    var notes: String? = null

    /**
     * owner is private and has no accessor, unlike editable, which is exposed through isEditable.
     */
    @SerializedName("is_owner")
    @Expose
    private var owner: Boolean = false

    @SerializedName("access_road")
    @Expose
    var accessRoad: String? = null

    @SerializedName("contact")
    @Expose
    var contact: String? = null

    @SerializedName("intern_comment")
    @Expose
    var internComment: String? = null

    @SerializedName("is_editable")
    @Expose
    var editable: Boolean = false
    val isEditable get() = editable
}
