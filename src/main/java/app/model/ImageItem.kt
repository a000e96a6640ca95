/*
 * Gson model of one image entry that code can also build through the constructor. Its URL fields
 * are typed Any?, so Gson yields a String for a JSON string or a map for an object.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ImageItem(id: Int?, date: String?, thumbnailUrl: Any?, url: Any?) {
    @Expose @SerializedName("id") private var id: Int? = id
    @Expose @SerializedName("date") var date: String? = date
        private set
    @Expose @SerializedName("thumbnail_url") var thumbnailUrl: Any? = thumbnailUrl
        private set
    @Expose @SerializedName("url") var url: Any? = url
        private set
}
