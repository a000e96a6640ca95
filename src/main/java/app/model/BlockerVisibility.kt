/*
 * Gson model for one boolean blocker_visible flag, false when the key is absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BlockerVisibility {
    @SerializedName("blocker_visible")
    @Expose
    var blockerVisible: Boolean = false
    val isBlockerVisible get() = blockerVisible
    @JvmName("blockerVisibleOf") fun isBlockerVisible() = blockerVisible
}
