/*
 * Each thread's first get() builds a new Random, and that thread reuses it afterwards.
 */
package app.randomsource

import java.util.Random

/**
 * Keeps one generator per thread; get() yields the calling thread's one.
 */
class RandomStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
