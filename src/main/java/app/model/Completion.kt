/*
 * Gson model for one boolean done flag, false when absent; doneOf avoids a JVM getter clash.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Completion {
    @SerializedName("done")
    @Expose
    var done: Boolean = false
    val isDone get() = done
    @JvmName("doneOf") fun isDone() = done
}
