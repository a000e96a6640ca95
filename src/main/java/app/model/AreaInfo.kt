/*
 * Immutable holder for one area record; every constructor parameter has a default, so AreaInfo()
 * is a valid call.
 */
package app.model

class AreaInfo(val id: Int = 1,
               val bereich: String = "",
               val bereichName: String = "",
               val active: Boolean = false,
               val level: Int = 0
) {
    val isActive get() = active
}
