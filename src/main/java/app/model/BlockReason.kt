/*
 * Immutable pair of a numeric code and its reason text; ReasonGroup collects these.
 */
package app.model

class BlockReason(val code: Int, val reason: String)
