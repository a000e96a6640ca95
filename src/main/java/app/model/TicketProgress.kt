/*
 * Gson model of a ticket's progress: an overall status plus one nullable Int per step. The steps
 * cover acceptance, drive, arrival, solving, solved or not solved, spare parts, material and
 * workaround.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TicketProgress {
    @Expose @SerializedName("status")               var status: Int? = null
        private set
    @Expose @SerializedName("ticket_accepted")      var ticketAccepted: Int? = null
        private set
    @Expose @SerializedName("drive_started")        var driveStarted: Int? = null
        private set
    @Expose @SerializedName("on_site")              var onSite: Int? = null
        private set
    @Expose @SerializedName("solving_started")      var solvingStarted: Int? = null
        private set
    @Expose @SerializedName("ticket_solved")        var ticketSolved: Int? = null
        private set
    @Expose @SerializedName("ticket_not_solved")    var ticketNotSolved: Int? = null
        private set
    @Expose @SerializedName("needed_spare_parts")   var neededSpareParts: Int? = null
        private set
    /**
     * Named with a set prefix, this property gets getSetNeededSpareParts and
     * setSetNeededSpareParts on the JVM, so it does not clash with neededSpareParts' accessors
     * above.
     */
    @Expose @SerializedName("set_needed_spare_parts") var setNeededSpareParts: Int? = null
        private set
    @Expose @SerializedName("material_complete")    var materialComplete: Int? = null
        private set
    @Expose @SerializedName("set_material_complete") var setMaterialComplete: Int? = null
        private set
    @Expose @SerializedName("ticket_workaround")    var ticketWorkaround: Int? = null
        private set
}
