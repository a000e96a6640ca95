/*
 * Gson model of an event group with a name, an event id and a list of MgaSummary entries. Its id
 * is a non-null Int that stays 0 when the JSON lacks it.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventGroup {
    @Expose @SerializedName("id")               private var id: Int = 0
    @Expose @SerializedName("event_group_name") var eventGroupName: String? = null
        private set
    @Expose @SerializedName("mga_list")         var mgaList: ArrayList<MgaSummary>? = null
        private set
    @Expose @SerializedName("event_id")         var eventId: String? = null
        private set
}
