/*
 * Gson model of an online document with an id, a link and a note, each nullable and set only by
 * deserialisation.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A document stored online; the last path segment of link is the file name.
 */
class HistoryDocument {
    @Expose @SerializedName("id") var id: Int? = null
        private set
    @Expose @SerializedName("link") var link: String? = null
        private set
    @Expose @SerializedName("note") var note: String? = null
        private set
}
