/*
 * Gson model for a single integer blocker value, which stays 0 when the key is absent.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BlockerInfo {
    @SerializedName("blocker")
    @Expose
    var blocker: Int = 0
    @JvmName("blockerOf") fun getBlocker() = blocker
}
