/*
 * Subclasses decide which java.util.Random instance each caller gets from getRandom.
 */
package app.randomsource

import java.util.Random

/**
 * Hands out the generator a caller should use.
 */
abstract class RandomSource {
    abstract fun getRandom(): Random
}
