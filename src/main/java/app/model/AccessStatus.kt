/*
 * Holds four nullable integer fields that Gson reads from or writes to JSON under their snake_case
 * keys.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccessStatus {
    /**
     * A key missing from the JSON leaves its field null rather than 0.
     */
    @SerializedName("access_possible")
    @Expose
    var accessPossible: Int? = null

    @SerializedName("set_access_possible")
    @Expose
    var setAccessPossible: Int? = null

    @SerializedName("access_clarified")
    @Expose
    var accessClarified: Int? = null

    @SerializedName("set_access_clarified")
    @Expose
    var setAccessClarified: Int? = null
}
