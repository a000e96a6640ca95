/*
 * Gson model of one customer entry of a Site, holding name, site id, site name and region strings,
 * each null when its key is missing.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomerInfo {
    @Expose @SerializedName("name")      var name: String? = null
        private set
    @Expose @SerializedName("site_id")   var siteId: String? = null
        private set
    @Expose @SerializedName("site_name") var siteName: String? = null
        private set
    @Expose @SerializedName("region")    var region: String? = null
        private set
}
