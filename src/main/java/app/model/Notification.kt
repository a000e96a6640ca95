/*
 * Holds one notification decoded from JSON. id and seen are non-null Int values that start at 0,
 * and Gson leaves that 0 in place when the key is absent or null. seen is var, so callers can
 * change it after decoding. sender and sentAt are aliases that Gson ignores.
 */
package app.model

import com.google.gson.annotations.SerializedName

class Notification {

    @SerializedName("id")
    val id: Int = 0
    val notificationId get() = id

    @SerializedName("seen")
    var seen: Int = 0

    @SerializedName("sended_from")
    val sendedFrom: String? = null
    val sender get() = sendedFrom

    @SerializedName("subject")
    val subject: String? = null

    @SerializedName("message")
    val message: String? = null

    @SerializedName("sended_at")
    val sendedAt: String? = null
    val sentAt get() = sendedAt

    @SerializedName("notification_type")
    val notificationType: String? = null

    @SerializedName("object_id")
    val objectId: Int? = null

    @SerializedName("closed")
    val closed: Int? = null
}
