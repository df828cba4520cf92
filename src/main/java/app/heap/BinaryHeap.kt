/*
 * Keeps HeapItem objects in an array-backed min-heap ordered by compareTo, with the smallest at
 * index 0. Each item stores its array index and owning heap; add sets them and poll clears them,
 * so an item at any position can be removed. The count in size is read and changed only through
 * sizeUpdater.
 */
package app.heap

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class BinaryHeap {
    // updated through sizeUpdater
    @Volatile
    private var size = 0

    var items: Array<HeapItem?>? = null

    fun add(item: HeapItem) {
        item.setOwner(this)
        var arr = items
        if (arr == null) {
            // The array starts with four slots and doubles when full, so the fifth add grows it to
            // 8.
            arr = arrayOfNulls(4)
            items = arr
        } else if (sizeUpdater.get(this) >= arr.size) {
            arr = arr.copyOf(sizeUpdater.get(this) * 2)
            items = arr
        }
        val insertAt = sizeUpdater.getAndIncrement(this)
        arr[insertAt] = item
        item.index = insertAt
        siftUp(insertAt)
    }

    // Removes the item at [index] and restores the heap order.
    fun poll(index: Int): HeapItem {
        val arr = items!!
        // After the decrement, size equals the last item's index. If index is that slot, no swap
        // happens and the item is returned directly.
        sizeUpdater.getAndDecrement(this)
        val original = index
        val last: Int
        if (index < sizeUpdater.get(this)) {
            swap(original, sizeUpdater.get(this))
            last = (original - 1) / 2
            // The moved-in last item rises if smaller than its parent (held in last), else sinks.
            // With poll(0) on three items, the old root ends in slot 2 and is returned.
            if (original > 0 && arr[original]!!.compareTo(arr[last]!!) < 0) {
                swap(original, last)
                siftUp(last)
            } else {
                var parent = original
                while (true) {
                    val left = parent * 2 + 1
                    if (left >= sizeUpdater.get(this)) break
                    var smallest = left
                    val right = left + 1
                    if (right < sizeUpdater.get(this) && arr[right]!!.compareTo(arr[left]!!) < 0) {
                        smallest = right
                    }
                    if (arr[parent]!!.compareTo(arr[smallest]!!) <= 0) break
                    swap(parent, smallest)
                    parent = smallest
                }
            }
        }
        val removed = arr[sizeUpdater.get(this)]!!
        removed.setOwner(null)
        removed.index = -1
        arr[sizeUpdater.get(this)] = null
        return removed
    }

    fun swap(a: Int, b: Int) {
        val arr = items!!
        val ai = arr[b]!!
        val bi = arr[a]!!
        arr[a] = ai
        arr[b] = bi
        // Keeps each item's index equal to its array position.
        ai.index = a
        bi.index = b
    }

    fun siftUp(index: Int) {
        var idx = index
        while (idx > 0) {
            val arr = items!!
            val parent = (idx - 1) / 2
            if (arr[parent]!!.compareTo(arr[idx]!!) <= 0) break
            swap(idx, parent)
            idx = parent
        }
    }

    companion object {
        val sizeUpdater: AtomicIntegerFieldUpdater<BinaryHeap> =
            AtomicIntegerFieldUpdater.newUpdater(BinaryHeap::class.java, "size")
    }
}
