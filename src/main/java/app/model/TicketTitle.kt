/*
 * Gson fills id and text from JSON; until a value is parsed, id is zero and text is empty.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A selectable title (e.g. a reason to reject) with its id.
 */
class TicketTitle {
    @Expose @SerializedName("id") var id: Int = 0
        private set
    @Expose @SerializedName("text") var text: String = ""
        private set
}
