/*
 * Gson model of a route whose distance and duration are kept as unparsed strings.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RouteInfo {
    @Expose @SerializedName("distance") var distance: String? = null
        private set
    @Expose @SerializedName("duration") var duration: String? = null
        private set
}
