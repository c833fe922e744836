/*
 * Copies a collection into an array the way a collection's toArray does: a returns a new object
 * array, and b fills the caller's array when it is large enough or else allocates one of the same
 * component type. Both trust the iterator over size, growing the array by about half when more
 * elements appear and trimming it when fewer do.
 */
@file:JvmName("d_2")

package d.i.b

import java.util.Arrays

/**
 * Zero-length array shared by every empty result of a.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls(0)

fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0)
        return a
    val itr = collection.iterator()
    if (itr.hasNext()) {
        var result = arrayOfNulls<Any?>(size)
        var i = 0
        while (true) {
            result[i++] = itr.next()
            if (i >= result.size) {
                if (!itr.hasNext())
                    return result
                // the collection grew while iterating: enlarge by about half
                var newSize = (i * 3 + 1) ushr 1
                // ushr reads 3 * i + 1 as unsigned, so i = 10 gives 15; only past 2^32 does
                // newSize fall to i or below, and it is then capped at Int.MAX_VALUE - 2, or
                // OutOfMemoryError is thrown once i reaches that cap.
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = Arrays.copyOf(result, newSize)
            } else {
                if (!itr.hasNext())
                    // Fewer elements than size reported: trim to the i copied.
                    return Arrays.copyOf(result, i)
            }
        }
    } else {
        return a
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> b(collection: Collection<*>, array: Array<T?>): Array<T?> {
    val size = collection.size
    if (size == 0) {
        if (array.size > 0)
            array[0] = null
        return array
    }
    val itr = collection.iterator()
    if (itr.hasNext()) {
        var result: Array<T?> = if (size <= array.size)
            array
        else
            (java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T?>)
        var i = 0
        while (true) {
            result[i++] = itr.next() as T?
            if (i >= result.size) {
                if (!itr.hasNext())
                    return result
                // the collection grew while iterating: enlarge by about half
                var newSize = (i * 3 + 1) ushr 1
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = Arrays.copyOf(result, newSize)
            } else {
                if (!itr.hasNext()) {
                    // Only when the caller's array has spare room is the slot after the last
                    // element nulled, so three elements in a five-slot array set array[3] = null.
                    if (result === array) {
                        array[i] = null
                        return array
                    } else {
                        return Arrays.copyOf(result, i)
                    }
                }
            }
        }
    } else {
        if (array.size > 0)
            array[0] = null
        return array
    }
}
