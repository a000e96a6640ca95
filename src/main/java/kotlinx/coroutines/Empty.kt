/*
 * An Incomplete state that carries no node list, so its list is always null.
 */
package kotlinx.coroutines

/**
 * Incomplete state with no node list. isActive only picks Active or New.
 */
private class Empty(
    override val isActive: Boolean
) : Incomplete {
    override val list: NodeList? get() = null
    override fun toString(): String = "Empty{${if (isActive) "Active" else "New" }}"
}
