/*
 * Abstracts integer draws. The companion DefaultRandomSource is itself a RandomSource that
 * forwards both calls to one source built by RandomSourceFactory.create() when the companion
 * loads.
 */
package util.random

import app.errors.RandomSourceFactory
import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(): Int
    abstract fun nextInt(bound: Int): Int

    companion object DefaultRandomSource : RandomSource(), Serializable {
        private val defaultSource = RandomSourceFactory.create()

        override fun nextInt(): Int = defaultSource.nextInt()
        override fun nextInt(bound: Int): Int = defaultSource.nextInt(bound)
    }
}
