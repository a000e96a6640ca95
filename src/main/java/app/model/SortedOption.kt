/*
 * Holds an id, a name and a sort order, all fixed at construction.
 */
package app.model

class SortedOption(id: Int, name: String, sortOrder: Int) {
    var id: Int = id
        private set
    var name: String = name
        private set
    var sortOrder: Int = sortOrder
        private set
}
