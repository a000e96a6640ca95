/*
 * Function type taking two arguments, of types P1 and P2, that returns R.
 */
package aa

/**
 * Two-argument form of Function with result type R.
 */
interface Function2<P1, P2, R> : Function<R> {
    fun invoke(p1: P1, p2: P2): R
}
