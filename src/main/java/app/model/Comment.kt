/*
 * Gson model for one comment entry: title, text, creator contact details, a raw date string and an
 * integer sync status.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Comment {
    /**
     * id is private and has no accessor in this class, so only reflection-based code such as Gson
     * can set or read it.
     */
    @SerializedName("id")
    @Expose
    private var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("comment")
    @Expose
    var comment: String? = null

    @SerializedName("creator_name")
    @Expose
    var creatorName: String? = null

    @SerializedName("creator_phone")
    @Expose
    var creatorPhone: String? = null

    @SerializedName("creator_mail")
    @Expose
    var creatorMail: String? = null

    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("sync_status")
    @Expose
    var syncStatus: Int? = null
}
