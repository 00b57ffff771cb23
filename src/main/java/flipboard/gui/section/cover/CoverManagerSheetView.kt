/*
 * Hosts the category list and, on a category click, slides a CoverManagerSectionFragment over it;
 * refresh pops that fragment off the back stack to return.
 */
package flipboard.gui.section.cover

import android.widget.FrameLayout

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.model.ProfileSectionCategory

class CoverManagerSheetView protected constructor() : FrameLayout(null), CoverManagerController {
    val categoryFragment by lazy { CoverManagerCategoryFragment() }
    /**
     * Must be assigned before onCategoryClicked or refresh, otherwise lateinit access throws.
     */
    lateinit var root: FlipboardActivity

    companion object {
        val manageTag = "section_manage"
    }

    override fun onCategoryClicked(category: ProfileSectionCategory) {
        // The category fragment is hidden rather than replaced, and the back stack entry lets
        // refresh undo both the add and the hide.
        root.supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .add(R.id.frame_layout, CoverManagerSectionFragment().apply {
                    sectionCategory = category
                    controller = this@CoverManagerSheetView
                })
                .hide(categoryFragment)
                .addToBackStack("")
                .commit()
    }

    override fun refresh() {
        root.supportFragmentManager.popBackStack()
    }

}
