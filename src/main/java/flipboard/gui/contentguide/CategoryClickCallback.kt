package flipboard.gui.contentguide

import flipboard.model.Category

/**
 * Receives taps on rows of CategoryListAdapter.
 */
interface CategoryClickCallback {

    /**
     * Called when a RecyclerView item for a [Category] is clicked
     */
    fun onCategoryClicked(category: Category)
}
