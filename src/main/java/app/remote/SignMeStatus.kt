/*
 * Gson fills all three fields; each is nullable, so an absent flag reads as null, not false.
 */
package app.remote

import com.google.gson.annotations.SerializedName

class SignMeStatus {
    @SerializedName("registrated") var registrated: Boolean? = null
    @SerializedName("verified") var verified: Boolean? = null
    @SerializedName("status") var status: String? = null
}
