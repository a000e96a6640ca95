/*
 * Abstract source of java.util.Random instances: a subclass decides how each one is made, and the
 * companion offers a default.
 */
package app.factory

import java.util.Random

/**
 * Creates the generators that RandomProvider hands out.
 */
abstract class RandomFactory {
    abstract fun create(): Random

    companion object {
        /**
         * Plain java.util.Random, seeded by the system.
         */
        val defaultFactory: RandomFactory = object : RandomFactory() {
            override fun create(): Random = Random()
        }
    }
}
