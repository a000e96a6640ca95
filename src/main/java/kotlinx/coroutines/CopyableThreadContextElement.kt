/*
 * Declares a ThreadContextElement that can make a copy of itself for a child.
 */
package kotlinx.coroutines

/**
 * copyForChild returns another CopyableThreadContextElement with the same S.
 */
public interface CopyableThreadContextElement<S> : ThreadContextElement<S> {
    public fun copyForChild(): CopyableThreadContextElement<S>
}
