/*
 * Gson model of progress flags for a maintenance: an overall status plus one Int per step, running
 * from accepted through drive, on site, solving and solved to protocols finished. Each is null
 * when its key is absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProgressStatus {
    @Expose @SerializedName("status") var status: Int? = null
        private set
    @Expose @SerializedName("maintenance_accepted") var maintenanceAccepted: Int? = null
        private set
    @Expose @SerializedName("drive_started") var driveStarted: Int? = null
        private set
    @Expose @SerializedName("on_site") var onSite: Int? = null
        private set
    @Expose @SerializedName("solving_started") var solvingStarted: Int? = null
        private set
    @Expose @SerializedName("maintenance_solved") var maintenanceSolved: Int? = null
        private set
    @Expose @SerializedName("protocols_finished") var protocolsFinished: Int? = null
        private set
}
