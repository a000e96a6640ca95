/*
 * isActive stays null when the answer lacks "active", so null is distinct from false.
 */
package app.remote

import com.google.gson.annotations.SerializedName

/**
 * Whether the duty plan is switched on for the user.
 */
class AbsenceResponse {
    @SerializedName("active") var isActive: Boolean? = null
}
