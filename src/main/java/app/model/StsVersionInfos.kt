/*
 * Gson model of two published versions, each wrapped in a nested object that holds a nullable
 * version number.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Published app versions: versionA is a mandatory update, versionB an optional one.
 */
class StsVersionInfos {
    @Expose @SerializedName("version_a") var versionA: Version? = null
        private set
    @Expose @SerializedName("version_b") var versionB: Version? = null
        private set

    /**
     * Nested object, so the JSON carries the version number inside each entry.
     */
    class Version {
        @Expose @SerializedName("version") var version: Int? = null
            private set
    }
}
