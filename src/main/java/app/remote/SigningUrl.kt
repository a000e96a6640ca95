/*
 * Gson reads url; it stays null when the answer has no "url" field.
 */
package app.remote

import com.google.gson.annotations.SerializedName

/**
 * Address of a signing or verification page; blank until the server has one.
 */
class SigningUrl {
    @SerializedName("url") var url: String? = null
}
