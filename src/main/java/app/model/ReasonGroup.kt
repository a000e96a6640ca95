/*
 * Groups BlockReason entries under a string key; the list stays mutable.
 */
package app.model

class ReasonGroup(
    val key: String,
    val inhalt: ArrayList<BlockReason>
)
