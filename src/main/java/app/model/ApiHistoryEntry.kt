/*
 * Gson model of one outbound call: when it was made, for which task, and which function with which
 * parameters. The result comes as a success flag, a response code, a message and the response
 * time. All fields are nullable and have private setters, so a missing JSON key stays null.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One call the server made to a partner system for a ticket.
 */
class ApiHistoryEntry {
    @Expose @SerializedName("timestamp") var timestamp: String? = null
        private set
    @Expose @SerializedName("task_id") var taskId: String? = null
        private set
    @Expose @SerializedName("function") var function: String? = null
        private set
    @Expose @SerializedName("parameters") var parameters: String? = null
        private set
    @Expose @SerializedName("successful") var successful: Boolean? = null
        private set
    @Expose @SerializedName("response_code") var responseCode: Int? = null
        private set
    @Expose @SerializedName("response_message") var responseMessage: String? = null
        private set
    @Expose @SerializedName("response_time") var responseTime: Float? = null
        private set
}
