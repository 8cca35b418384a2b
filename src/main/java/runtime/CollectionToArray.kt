package runtime

/**
 * Shared zero-length result for empty collections. Being empty, it cannot be altered by callers.
 */
internal val EMPTY = arrayOfNulls<Any?>(0)

/**
 * Returns a new array of this collection's elements.
 */
internal fun Collection<*>.toArray(): Array<Any?> {
    val size = this.size
    if (size == 0) return EMPTY
    val iterator = iterator()
    // size can disagree with the iterator. An iterator with nothing to give also yields EMPTY.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // the collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        }
        else if (!iterator.hasNext())
            // Trims when the collection gave fewer elements than size reported.
            return result.copyOf(index)
    }
}

/**
 * Returns an array with the specified collection's elements, using the given [array] if it is large enough.
 */
internal fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = this.size
    if (size == 0)
        // When the given array has room, a null in slot 0 marks that nothing was written.
        return if (array.isNotEmpty()) array.also { it[0] = null } else array

    val iterator = iterator()
    if (!iterator.hasNext())
        return if (array.isNotEmpty()) array.also { it[0] = null } else array

    // Too small an array is replaced by a new one of the same component type and length size.
    var result: Array<Any?> = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

    var index = 0

    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // the collection grew while iterating: enlarge by half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        }
        else if (!iterator.hasNext())
            // In the caller's array, a null follows the last element. A newly made array is
            // trimmed instead.
            return if (result === array) result.also { it[index] = null } else result.copyOf(index)
    }
}
