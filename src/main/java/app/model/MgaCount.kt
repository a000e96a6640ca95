/*
 * Gson wrapper for a single mga_count number, which is null when absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MgaCount {
    @Expose @SerializedName("mga_count") var mgaCount: Int? = null
        private set
}
