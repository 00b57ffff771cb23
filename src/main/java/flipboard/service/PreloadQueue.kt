/*
 * Keeps a bounded list of pending items consumed from the front by takeFirst, which returns null
 * when the list is empty. Offers never grow a full list: offerLast then overwrites the last item,
 * and offerFirst on any non-empty list overwrites the head.
 */
package flipboard.service

import java.util.LinkedList

class PreloadQueue<E>(var maxSize: Int = 5) {
    private val items: LinkedList<E> = LinkedList()

    fun takeFirst(): E? {
        var result: E? = null
        if (items.isNotEmpty()) {
            try {
                result = items.removeFirst()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    fun offerLast(o: E): Boolean {
        var result: Boolean
        if (items.size < maxSize) {
            result = items.add(o)
        } else {
            // 队列已满时替换最后一个
            try {
                // Example: with maxSize 5 and items A to E, offering F leaves A, B, C, D, F, and E
                // is lost.
                items[items.size - 1] = o
                result = true
            } catch (e: IndexOutOfBoundsException) {
                result = false
                e.printStackTrace()
            }
        }
        return result
    }

    fun offerFirst(o: E): Boolean {
        var result: Boolean
        if (items.isEmpty()) {
            result = items.add(o)
        } else {
            // 替换第一个
            try {
                // This replaces the head rather than inserting before it, so the previous first
                // item is dropped and the size stays the same.
                items[0] = o
                result = true
            } catch (e: IndexOutOfBoundsException) {
                result = false
                e.printStackTrace()
            }
        }
        return result
    }

    fun removeItem(o: E): Boolean {
        var result = true
        // An empty list reports true even though nothing was removed.
        if (items.isNotEmpty()) {
            result = items.remove(o)
        }
        return result
    }
}
