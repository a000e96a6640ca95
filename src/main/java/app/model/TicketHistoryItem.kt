/*
 * Gson fills the three fields from one JSON timeline entry; the setters are private, so outside
 * code can only read the parsed values.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One step of a ticket's timeline.
 */
class TicketHistoryItem {
    @Expose @SerializedName("title") var title: String? = null
        private set
    @Expose @SerializedName("subtitle") var subtitle: String? = null
        private set
    @Expose @SerializedName("status") var status: Int = 0
        private set
}
