/*
 * Gson model of one response code and its count; both default to 0 when their keys are missing.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * How often a response code was answered; code and responseCode are the same value.
 */
class CallResponseItem {
    @Expose @SerializedName("count") var count: Int = 0
        private set
    @Expose @SerializedName("code") var code: Int = 0
        private set

    val responseCode: Int get() = code
}
