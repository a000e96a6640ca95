/*
 * Gson reads one report of a maintenance. The three flags are nullable Ints, so a missing flag is
 * null and is compared against 1 rather than read as true.
 */
package app.remote

import com.google.gson.annotations.SerializedName

/**
 * A maintenance protocol (report); the flags are 1 for yes.
 */
class SigningReport {
    @SerializedName("id") var id: Int? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("file_url") var fileUrl: String? = null
    @SerializedName("checklists") var checklists: ArrayList<String>? = null
    @SerializedName("signing_required") var signingRequired: Int? = null
    @SerializedName("signing_done") var signingDone: Int? = null
    @SerializedName("intern_only") var internOnly: Int? = null
}
