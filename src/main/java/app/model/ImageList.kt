/*
 * Gson wrapper whose images key holds the list of ImageItem entries.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ImageList {
    @Expose @SerializedName("images") var images: ArrayList<ImageItem>? = null
        private set
}
