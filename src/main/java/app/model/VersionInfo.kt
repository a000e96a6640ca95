package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model of a version; versionChanges uses ChangeLogEntry for its entries.
 */
class VersionInfo {
    @Expose @SerializedName("version_name") var versionName: String? = null
        private set
    @Expose @SerializedName("version_date") var versionDate: String? = null
        private set
    @Expose @SerializedName("version_changes") var versionChanges: ArrayList<ChangeLogEntry>? = null
        private set
}
