/*
 * Gson wrapper for one nullable reload flag.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReloadFlag {
    @Expose @SerializedName("reload") var reload: Boolean? = null
        private set
}
