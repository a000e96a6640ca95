/*
 * Gson model of a text with a non-null id defaulting to 0 and nullable text.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextItem {
    @Expose @SerializedName("id")   var id: Int = 0
        private set
    @Expose @SerializedName("text") var text: String? = null
        private set
}
