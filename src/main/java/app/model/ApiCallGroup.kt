/*
 * Read-only Gson model of an interface name and its counts per response code; the setters are
 * private, so values come only from deserialisation.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Calls of one interface grouped by their response codes.
 */
class ApiCallGroup {
    @Expose @SerializedName("name") var name: String? = null
        private set
    @Expose @SerializedName("responses") var responses: ArrayList<CallResponseItem> = ArrayList()
        private set
}
