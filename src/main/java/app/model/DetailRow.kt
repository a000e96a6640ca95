package app.model

/**
 * Title and value of one detail line.
 */
class DetailRow(val title: String?, val detail: String)
