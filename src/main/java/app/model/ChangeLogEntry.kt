/*
 * Gson model of one change log line; the three values have private setters, so only
 * deserialisation fills them, and a missing key stays null.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One change of a version: type (compared with the change_log_typ_* strings), date and text.
 */
class ChangeLogEntry {
    @Expose @SerializedName("type") var type: String? = null
        private set
    @Expose @SerializedName("date") var date: String? = null
        private set
    @Expose @SerializedName("text") var text: String? = null
        private set
}
