/*
 * Gson builds each entry of the sign-me country list from code and name.
 */
package app.remote

import com.google.gson.annotations.SerializedName

class CountryCode(
    @SerializedName("code") val code: String,
    @SerializedName("name") val name: String
)
