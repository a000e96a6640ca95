/*
 * Gson sets count from the "count" field; it stays null when the answer lacks it.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Number of unread notifications.
 */
class UnreadCountResponse {
    @Expose @SerializedName("count") var count: Int? = null
        private set
}
