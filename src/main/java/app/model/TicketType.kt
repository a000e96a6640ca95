/*
 * Pairs a ticket type title with its default severity level; both are null when absent from the
 * JSON.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TicketType {
    @SerializedName("title")
    @Expose
    val title: String? = null

    @SerializedName("default_severity_level")
    @Expose
    val defaultSeverityLevel: Int? = null
}
