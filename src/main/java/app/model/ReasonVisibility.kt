/*
 * Gson wrapper for a reason_visible flag.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReasonVisibility {
    @Expose @SerializedName("reason_visible") var reasonVisible: Boolean? = null
        private set
    /**
     * Alias with an is-prefix that returns the nullable value unchanged, so it can be null.
     */
    val isReasonVisible get() = reasonVisible
}
