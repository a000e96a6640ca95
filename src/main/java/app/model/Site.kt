/*
 * Gson model of one site and everything attached to it: address, coordinates, type, and lists of
 * customers, activities, access descriptions, tickets, antennas and network elements. A single
 * parse fills the whole graph, and each list element becomes its own model object, such as
 * CustomerInfo, Activity2 or Antenna.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Site {
    @Expose @SerializedName("site_id_owner")   var siteIdOwner: String? = null
        private set
    @Expose @SerializedName("site_id")         private var siteId: String? = null
    @Expose @SerializedName("owner")           var owner: String? = null
        private set
    @Expose @SerializedName("street")          var street: String? = null
        private set
    @Expose @SerializedName("postalcode")      var postalcode: String? = null
        private set
    @Expose @SerializedName("city")            var city: String? = null
        private set
    /**
     * Coordinates are non-null Floats defaulting to 0f, so a site without these keys reads as 0,0
     * rather than null. Their JSON keys contain hyphens, so they must be named explicitly.
     */
    @Expose @SerializedName("WSG84-north")     var wsg84North: Float = 0f
        private set
    @Expose @SerializedName("WSG84-west")      var wsg84West: Float = 0f
        private set
    @Expose @SerializedName("site_type")       var siteType: String? = null
        private set
    @Expose @SerializedName("customer")        var customer: ArrayList<CustomerInfo>? = null
        private set
    @Expose @SerializedName("activities")      var activities: ArrayList<Activity2>? = null
        private set
    @Expose @SerializedName("access_description") var accessDescription: ArrayList<SiteAccess>? = null
        private set
    @Expose @SerializedName("tickets")         var tickets: ArrayList<Ticket2>? = null
        private set
    @Expose @SerializedName("antennas")        var antennas: ArrayList<Antenna>? = null
        private set
    @Expose @SerializedName("network_elements") var networkElements: ArrayList<NetworkElement>? = null
        private set
    @Expose @SerializedName("facility_manager") var facilityManager: String? = null
        private set
    /**
     * An Int flag, not a Boolean, so a JSON true or false would fail the parse.
     */
    @Expose @SerializedName("require_rfa")     var requireRfa: Int? = null
        private set
}
