package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import util.random.RandomSource

class ThreadLocalRandomSource : RandomSource() {
    /**
     * The result ranges from from up to until - 1, and nextInt throws when from >= until.
     */
    override fun nextIntRange(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    /**
     * This instance belongs to the calling thread, so it should not be shared with other threads.
     */
    override fun javaRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
