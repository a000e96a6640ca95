/*
 * One absence or shift-plan entry as Gson reads it from JSON; every field is nullable, and times
 * are kept as strings.
 */
package app.remote

import com.google.gson.annotations.SerializedName

class AbsenceEntry {
    @SerializedName("id") var id: Int? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("title") var title: String? = null
    @SerializedName("start_time") var startTime: String? = null
    @SerializedName("end_time") var endTime: String? = null
    @SerializedName("service_short") var serviceShort: String? = null
    @SerializedName("service_color") var serviceColor: String? = null
    /**
     * Gson builds the object through its no-argument constructor, so this stays false when the
     * answer omits "approved".
     */
    @SerializedName("approved") var isApproved: Boolean = false
    @SerializedName("approved_by") var approvedBy: String? = null
}
