/*
 * Iterates an array from front to back and does not support removal.
 */
package runtime

internal class ArrayIterator<T> (private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment from the failed read, so index stays at the array size and
            // hasNext keeps returning false.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
