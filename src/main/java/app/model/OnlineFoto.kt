/*
 * Gson model of an online photo with an id, date, note, thumbnail address and description. Each
 * field is nullable and is filled only when the JSON holds its key.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A photo stored online; description holds the link opened on tap.
 */
class OnlineFoto {
    @Expose @SerializedName("id") var id: Int? = null
        private set
    @Expose @SerializedName("date") var date: String? = null
        private set
    @Expose @SerializedName("note") var note: String? = null
        private set
    @Expose @SerializedName("thumbnail_url") var thumbnailUrl: String? = null
        private set
    @Expose @SerializedName("description") var description: String? = null
        private set
}
