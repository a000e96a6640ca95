/*
 * Gson model of one antenna record that maps snake_case JSON keys to nullable Kotlin properties of
 * matching JSON types: numbers, booleans and strings. Gson writes the fields reflectively, so the
 * private setters do not block parsing, and other code can only read the values.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Antenna {
    @Expose @SerializedName("id")                private var id: Int? = null
    @Expose @SerializedName("owner")             var owner: String? = null
        private set
    /**
     * Int fields need whole JSON numbers, and a fractional value here makes Gson fail the parse,
     * unlike the Float fields below.
     */
    @Expose @SerializedName("azimuth")           var azimuth: Int? = null
        private set
    @Expose @SerializedName("amount")            var amount: Int? = null
        private set
    @Expose @SerializedName("model")             var model: String? = null
        private set
    @Expose @SerializedName("shared")            var shared: Boolean? = null
        private set
    @Expose @SerializedName("type")              var type: String? = null
        private set
    @Expose @SerializedName("producer")          var producer: String? = null
        private set
    @Expose @SerializedName("serial_number")     var serialNumber: String? = null
        private set
    /**
     * Dates stay raw strings, and nothing here parses or checks their format.
     */
    @Expose @SerializedName("installation_date") var installationDate: String? = null
        private set
    @Expose @SerializedName("end_of_life")       var endOfLife: String? = null
        private set
    @Expose @SerializedName("nodes")             var nodes: Int? = null
        private set
    @Expose @SerializedName("height")            var height: Float? = null
        private set
    @Expose @SerializedName("opening_angle")     var openingAngle: Float? = null
        private set
    @Expose @SerializedName("weight")            var weight: Float? = null
        private set
}
