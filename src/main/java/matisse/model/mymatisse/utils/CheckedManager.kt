/*
 * Holds the process-wide list of selected media items in the order they were picked, kept in a
 * singleton so every caller shares one selection. Items are matched by id, and getCheckedNumber
 * turns a match into a 1-based number.
 */
package matisse.model.mymatisse.utils

import matisse.mymatisse.entity.Item

object CheckedManager {
    @JvmField
    val checkedItems = ArrayList<Item>()
    /**
     * Returns the 1-based index of the first entry with the same id, or -1 when there is none.
     */
    fun getCheckedNumber(item: Item): Int {
        val size = checkedItems.size
        for (i in 0 until size) {
            val temp = checkedItems[i]
            if (item.id == temp.id) {
                return (i + 1)
            }
        }
        return -1
    }

    fun remove(item: Item) {
        val size = checkedItems.size
        for (i in 0 until size) {
            val temp: Item = checkedItems[i]
            if (item.id == temp.id) {
                checkedItems.remove(temp)
                return
            }
        }
    }


    /**
     * Appends without an id check, so a repeated add leaves two entries and getCheckedNumber
     * reports the first.
     */
    fun add(item: Item) {
        checkedItems.add(item)
    }

    fun clear() {
        checkedItems.clear()
    }

    fun getCount(): Int {
        return checkedItems.size
    }

    /**
     * Returns the live list, so a caller's changes alter the shared selection.
     */
    fun getItems(): ArrayList<Item> {
        return checkedItems
    }

    fun isEmpty(): Boolean {
        return checkedItems.isEmpty()
    }
}
