/*
 * Gson model of a ticket's network element: identifier, description, alias, owner, user and
 * vendor. All are nullable strings set only by deserialisation, so a key missing from the JSON
 * leaves its field null.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Network element block of a ticket.
 */
class NetworkElementData {
    @Expose @SerializedName("identifier") var identifier: String? = null
        private set
    @Expose @SerializedName("description") var description: String? = null
        private set
    @Expose @SerializedName("alias") var alias: String? = null
        private set
    @Expose @SerializedName("owner") var owner: String? = null
        private set
    @Expose @SerializedName("user") var user: String? = null
        private set
    @Expose @SerializedName("vendor") var vendor: String? = null
        private set
}
