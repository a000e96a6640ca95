/*
 * Gson model of a link with a name and a url, where only url is readable outside the class.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LinkItem {
    @Expose @SerializedName("name") private var name: String? = null
    @Expose @SerializedName("url")  var url: String? = null
        private set
}
