/*
 * Gson model holding one nullable ticket id, set only by deserialisation.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Id of the ticket linked to a request.
 */
class LinkedTicketResponse {
    @Expose @SerializedName("ticket_id") var ticketId: Int? = null
        private set
}
