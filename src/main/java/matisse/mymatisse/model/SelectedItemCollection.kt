package matisse.mymatisse.model

import matisse.model.mymatisse.utils.CheckedManager
import matisse.mymatisse.entity.Item

/**
 * The items checked in the picker, in the order they were checked.
 */
class SelectedItemCollection {
    fun asList(): List<Item> {
        return ArrayList(CheckedManager.getItems())
    }
}
