/*
 * Groups the MaintenanceSummary entries for one plan_cw and plan_year pair. The list is null when
 * the maintenances key is absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MaintenancePlan {
    @SerializedName("plan_cw")
    @Expose
    val planCw: Int? = null

    @SerializedName("plan_year")
    @Expose
    val planYear: Int? = null

    @SerializedName("maintenances")
    @Expose
    val maintenances: ArrayList<MaintenanceSummary>? = null


}
