/*
 * Gson model of a comment template with an id, a title, the template text, an Int time-shift flag
 * and a type string, each null when its key is absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommentTemplate {
    @Expose @SerializedName("id")           var id: Int? = null
        private set
    @Expose @SerializedName("title")        var title: String? = null
        private set
    @Expose @SerializedName("template")     var template: String? = null
        private set
    @Expose @SerializedName("is_time_shift") var isTimeShift: Int? = null
        private set
    @Expose @SerializedName("comment_type") var commentType: String? = null
        private set
}
