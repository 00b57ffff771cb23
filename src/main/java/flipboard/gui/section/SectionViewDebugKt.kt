/*
 * Builds a debug bottom-sheet menu for a tapped item view on the current page of a section
 * fragment's pager. getDebugSheet returns null unless the fragment has a pager and a section and
 * the tapped view is a SectionViewHolder. Otherwise it fills a list sheet with six choices whose
 * menu item ids are their list positions, 0 to 5. Its click listener switches on that id, uses the
 * pager's current page index to pick the group from groups, and needs the hosting
 * flipboardActivity, whose bottomSheetLayout it dismisses or reuses to show a nested layout picker
 * or a share-package preview.
 */
package flipboard.gui.section

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.flipboard.bottomsheet.commons.MenuSheetView
import flipboard.activities.JsonExplorerActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.section.item.PostItemPhone
import flipboard.gui.section.item.PostItemView
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.sharepackages.SharePackageView
import flipboard.util.Callback
import flipboard.util.FlipboardUtil

internal fun SectionViewFragment.getDebugSheet(clickedView: View): MenuSheetView? {
    // Each of these guards returns null, so the caller gets no sheet when the pager or section is
    // missing or the view is not a SectionViewHolder.
    val viewPager = this.viewPager ?: return null
    if (clickedView !is SectionViewHolder) return null
    val section = this.section ?: return null
    val menuSheetView = MenuSheetView(context, MenuSheetView.MenuType.LIST, null, object: MenuSheetView.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            // The page index is read at click time, not when the sheet is built, so it follows any
            // paging done while the sheet was open.
            val idx = viewPager.currentItem
            val group = groups[idx]
            // Without a hosting activity the click is reported as not handled and no action runs.
            val activity = flipboardActivity ?: return false
            when (item.itemId) {
                0 -> {
                    val intent = Intent(activity, JsonExplorerActivity::class.java)
                    intent.putExtra("feedItemId", clickedView.item.id)
                    intent.putExtra("sectionId", section.sectionId)
                    startActivity(intent)
                }
                1 -> {
                    activity.bottomSheetLayout.dismissSheet()
                    // subList excludes its end index, so with idx 2 this holds groups 0 and 1, and
                    // on the first page it is empty.
                    val previous = if (idx > 0) groups.subList(0, idx) else emptyList<Group>()
                    val pagebox = group.pagebox
                    // The following groups hold only this group's pagebox when it has one, and are
                    // otherwise empty.
                    val next: MutableList<SidebarGroup> = if (pagebox != null) mutableListOf(pagebox) else ArrayList()
                    // The group's items are passed as a new ArrayList copy, along with the pager's
                    // current pixel size.
                    Grouper.createPageGroup(section, ArrayList(group.items), previous, next, (viewPager as View).width, (viewPager as View).height, false)
                }
                2 -> {
                    activity.bottomSheetLayout.dismissSheet()
                    val item = clickedView.tag as FeedItem
                    // indexOf returns -1 when the tagged item is not in this group, and then no
                    // scores are printed.
                    val i = group.items.indexOf(item)
                    if (i >= 0) {
                        // Items and template areas are paired by index, so the item at position i
                        // is scored in area i.
                        val area = group.template.getAreas(true)[i]
                        println("current score: " + Group.scoreItem((viewPager as View).width, (viewPager as View).height, area, section, item, true, null))
                        // The same item is also scored in the first area of the one-up template,
                        // so both scores can be compared in standard output.
                        val oneUpArea = Grouper.oneUpTemplate.getAreas(true)[0]
                        println("1up score: " + Group.scoreItem((viewPager as View).width, (viewPager as View).height, oneUpArea, section, item, true, null))
                    }
                }
                3 -> {
                    activity.bottomSheetLayout.dismissSheet()
                    // forceLayout marks the page and, through forEachDescendant, every view under
                    // it, so the requestLayout that follows re-measures the whole tree and not
                    // only views already marked dirty; invalidate then redraws it.
                    viewPager.currentView.forceLayout()
                    FlipboardUtil.forEachDescendant(viewPager.currentView as ViewGroup, object : Callback<View> { override fun call(item: View) { item.forceLayout() } })
                    viewPager.currentView.requestLayout()
                    viewPager.currentView.invalidate()
                }
                // The layout picker needs a PostItemView and an unlocked orientation. In every
                // other case the sheet is dismissed and a failure toast is shown.
                4 -> if (clickedView is PostItemView) {
                    if (FlipboardApplication.instance.isOrientationUnlocked) {
                        val menuSheetView = MenuSheetView(context, MenuSheetView.MenuType.LIST, null, object: MenuSheetView.OnMenuItemClickListener {
                            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                                val itemLayout = clickedView.itemLayout
                                // The layouts can only be applied to a PostItemPhone; any other
                                // item layout leaves the click unhandled.
                                if (itemLayout is PostItemPhone) {
                                    when (menuItem.itemId) {
                                        0 -> {
                                            itemLayout.applyLayout(PostItemView.Layout.IMAGE_TOP)
                                            return true
                                        }
                                        1 -> {
                                            itemLayout.applyLayout(PostItemView.Layout.IMAGE_RIGHT)
                                            return true
                                        }
                                        2 -> {
                                            itemLayout.applyLayout(PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT)
                                            return true
                                        }
                                        3 -> {
                                            itemLayout.applyLayout(PostItemView.Layout.FULL_BLEED)
                                            return true
                                        }
                                        4 -> {
                                            itemLayout.applyLayout(PostItemView.Layout.NO_IMAGE)
                                            return true
                                        }
                                        5 -> {
                                            itemLayout.reset()
                                            return true
                                        }
                                    }
                                }
                                return false
                            }
                        })
                        val menu = menuSheetView.menu
                        // withIndex gives ids 0 to 5 in list order, which match the when branches
                        // above, so reordering this list changes which layout each label applies.
                        for ((idx, layout) in listOf("Image top", "Image right", "Image right (full height)", "Full bleed", "No Image", "Reset").withIndex()) {
                            menu.add(Menu.NONE, idx, Menu.NONE, layout)
                        }
                        menuSheetView.updateMenu()
                        activity.bottomSheetLayout.setPeekSheetTranslation(0F)
                        activity.bottomSheetLayout.showWithSheetView(menuSheetView)
                        activity.onBottomSheetShown()
                    } else {
                        activity.bottomSheetLayout.dismissSheet()
                        FLToast.showFailureToast(flipboardActivity, "Sorry, only works for post items and phone")
                    }
                } else {
                    activity.bottomSheetLayout.dismissSheet()
                    FLToast.showFailureToast(flipboardActivity, "Sorry, only works for post items and phone")
                }
                5 -> {
                    // The share-package view is inflated with no parent and bound to the section
                    // and the tapped view's FeedItem tag before it is shown in the sheet.
                    val package_view = activity.layoutInflater.inflate(R.layout.package_article, null) as SharePackageView
                    package_view.setBackgroundResource(R.color.white)
                    val item = clickedView.tag as FeedItem
                    package_view.bind(section, item, true)
                    activity.bottomSheetLayout.setPeekSheetTranslation(0F)
                    activity.bottomSheetLayout.showWithSheetView(package_view)
                }
                else -> return false
            }
            // All of the ids 0 to 5 end here as handled, even where only a toast was shown;
            // unknown ids returned false above.
            return true
        }
    })
    val menu = menuSheetView.menu
    var i = 0
    // Each label's index in this list becomes its menu item id, so the order here must match the
    // when branches in the listener.
    val debugChoicesList = listOf("JSON Explorer", "Redo page and print scores to device log", "Get score for current box", "Remeasure current page", "Pick layout", "Preview share package")
    while (i < debugChoicesList.size) {
        menu.add(Menu.NONE, i, Menu.NONE, debugChoicesList[i])
        i++
    }
    // The sheet is refreshed from its menu only after all six items have been added.
    menuSheetView.updateMenu()
    return menuSheetView
}
