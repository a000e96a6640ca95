/*
 * Wraps the change_log JSON array as a nullable list of VersionInfo entries.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangeLog {
    @SerializedName("change_log")
    @Expose
    val changeLog: ArrayList<VersionInfo>? = null


}
