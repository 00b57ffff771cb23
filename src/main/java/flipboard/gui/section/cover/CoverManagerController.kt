/*
 * Callbacks the category list uses to report a tapped category.
 */
package flipboard.gui.section.cover

import flipboard.model.ProfileSectionCategory

interface CoverManagerController {
    fun onCategoryClicked(category: ProfileSectionCategory)
    fun refresh()
}
