/*
 * Defines four LazyItemScope divider lambdas that each draw the same thick gray divider. Because
 * they are separate vals, each can be placed as its own item in a lazy list.
 */
package flipboard.cn.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Thickness comes from AppDimens.spacer8, so changing that token resizes every divider here and
 * any other use of it.
 */
val profileDivider1: @Composable (LazyItemScope.() -> Unit) = {
    HorizontalDivider(
        thickness = AppDimens.spacer8,
        color = AppColors.gray100
    )
}

val profileDivider2: @Composable (LazyItemScope.() -> Unit) = {
    HorizontalDivider(
        thickness = AppDimens.spacer8,
        color = AppColors.gray100
    )
}

val profileDivider3: @Composable (LazyItemScope.() -> Unit) = {
    HorizontalDivider(
        thickness = AppDimens.spacer8,
        color = AppColors.gray100
    )
}

val profileDivider4: @Composable (LazyItemScope.() -> Unit) = {
    HorizontalDivider(
        thickness = AppDimens.spacer8,
        color = AppColors.gray100
    )
}
