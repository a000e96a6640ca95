package aa

import p9.c_2

/**
 * Two-argument form of c_2 with result type R.
 */
interface p_2<P1, P2, R> : c_2<R> {
    fun f(p: P1, p2: P2): R
}
