package app.model

/**
 * A key with its second- and third-level option lists.
 */
class NestedOptions(key: String, ebene2: ArrayList<String>,
                    ebene3: ArrayList<ArrayList<String>>) {
    /**
     * thirdLevel is taken to line up with secondLevel by index, one inner list per second-level
     * entry.
     */
    var key: String = key
        private set
    var secondLevel: ArrayList<String> = ebene2
        private set
    var thirdLevel: ArrayList<ArrayList<String>> = ebene3
        private set
}
