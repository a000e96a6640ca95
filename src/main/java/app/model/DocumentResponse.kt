/*
 * Gson model for a document-creation response; only documentId can be read from outside, because
 * created and documentUrl are private and have no accessors.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DocumentResponse {
    @SerializedName("created")
    @Expose
    private var created: Boolean? = null

    @SerializedName("document_id")
    @Expose
    var documentId: Int? = null

    @SerializedName("document_url")
    @Expose
    private var documentUrl: String? = null
}
