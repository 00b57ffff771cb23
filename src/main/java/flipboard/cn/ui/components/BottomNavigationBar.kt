/*
 * Draws a full-width black bottom bar with three equally weighted tabs, each an icon above a
 * label, and reports taps through callbacks. The caller owns the selected index, the login state
 * and the back-to-top flag, and this composable only reads them. While back-to-top is requested,
 * the first tab swaps its icon, label and tap action to a scroll-to-top control.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * selectedTabIndex is matched against list position, so any value outside 0..2 leaves every tab
 * gray.
 */
@Composable
fun BottomNavigationBar(
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    isLoggedIn: Boolean = false,
    shouldShowBackToTop: Boolean = false,
    onBackToTopClick: () -> Unit = {}
) {
    // The bottom padding equals the system navigation bar inset, so the tabs sit above it. The
    // background is applied before the padding, so the black colour still fills the inset area.
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // This order defines the indices passed to onTabSelected: Home is 0, Favorites is 1 and
    // Profile is 2.
    val items = listOf(
        BottomNavItem.Home,
        BottomNavItem.Favorites,
        BottomNavItem.Profile
    )

    Row(
        modifier = Modifier
            .background(AppColors.black)
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(bottom = bottomPadding),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        items.forEachIndexed { index, item ->
            val isSelected = index == selectedTabIndex
            val color = if (isSelected) AppColors.white else AppColors.gray500

            // 首页Tab在需要时显示"返回顶部"
            val icon = if (index == 0 && shouldShowBackToTop) {
                R.drawable.ic_arrow_top
            } else {
                item.icon
            }

            // The label is chosen in priority order. Back-to-top wins on tab 0, a logged-out
            // Profile tab shows the not-logged-in hint, and every other case shows the item's own
            // title.
            val text = if (index == 0 && shouldShowBackToTop) {
                "返回顶部"
            } else if (item == BottomNavItem.Profile && !isLoggedIn) {
                stringResource(R.string.hint_not_logged_in)
            } else {
                stringResource(item.title)
            }

            // weight(1F) on each of the three columns splits the row width evenly, so SpaceAround
            // has no leftover space to distribute.
            Column(
                modifier = Modifier
                    .weight(1F)
                    .wrapContentHeight()
                    .noRippleClickable {
                        // This repeats the icon and label condition, so tapping tab 0 while it
                        // shows back-to-top never calls onTabSelected.
                        if (index == 0 && shouldShowBackToTop) {
                            // 点击"返回顶部"按钮
                            onBackToTopClick()
                        } else {
                            onTabSelected(index)
                        }
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppIcon(
                    resId = icon,
                    tint = color,
                    modifier = Modifier
                        .padding(top = AppDimens.padding8, bottom = AppDimens.padding4)
                        .size(AppDimens.iconSize24)
                )
                AppText(
                    text = text,
                    color = color,
                    fontSize = AppDimens.textSize12,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
