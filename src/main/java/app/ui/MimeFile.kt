package app.ui

/**
 * A file extension (name) and its MIME type.
 */
data class MimeFile(val name: String, val mimeType: String)
