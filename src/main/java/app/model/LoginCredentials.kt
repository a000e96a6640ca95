/*
 * Carries a username, a password and an integer origin, which Gson writes out under those three
 * keys.
 */
package app.model

import com.google.gson.annotations.SerializedName

class LoginCredentials(
        @SerializedName("username")
        private val username: String,
        @SerializedName("password")
        private val password: String,
        @SerializedName("origin")
        private val origin: Int) {

}
