/*
 * Marker type for three-argument functions returning R; it declares no members of its own.
 */
package aa

interface Function3<P1, P2, P3, R> : Function<R>
