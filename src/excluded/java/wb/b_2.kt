/*
 * Gives each thread its own java.util.Random, made on first use and returned by c.
 */
package wb

import java.util.Random

internal class b_2 : a_2() {
    // One generator per thread.
    val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun c(): Random = implStorage.get()
}
