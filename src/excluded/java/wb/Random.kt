/*
 * Abstract random source whose Default companion sends nextInt and b straight to the one instance
 * held in h, made once by pb.b_2.a.b().
 */
package wb

import java.io.Serializable

abstract class Random {

    abstract fun b(n: Int): Int

    abstract fun nextInt(): Int

    /**
     * Default instance, delegating to a shared generator.
     */
    companion object Default : Random(), Serializable {
        private val h: Random = pb.b_2.a.b()

        override fun nextInt(): Int = h.nextInt()
        override fun b(n: Int): Int = h.b(n)
    }
}
