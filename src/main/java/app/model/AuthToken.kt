/*
 * Gson model of a reply carrying one token string, which is null when the key is absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthToken {
    @Expose @SerializedName("token") var token: String? = null
        private set
}
