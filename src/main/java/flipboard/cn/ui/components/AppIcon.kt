/*
 * Provides icon composables built on Material 3 Icon. Two AppIcon overloads draw either a drawable
 * resource or an ImageVector, left untinted unless a tint is given. AdIcon picks a light or dark
 * ad badge from an AdItem's markColor.
 */
package flipboard.cn.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import flipboard.cn.R
import flipboard.cn.data.remote.dto.ad.AdItem

/**
 * App 统一图标组件
 */
@Composable
fun AppIcon(
    @DrawableRes resId: Int,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    contentDescription: String? = null
) {
    Icon(
        painter = painterResource(resId),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

/**
 * App 统一图标组件（ImageVector）
 */
@Composable
fun AppIcon(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    contentDescription: String? = null
) {
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

/**
 * 根据 adItem 的 markColor 渲染广告角标（不着色）。
 * markColor 为 "none" 时不显示，"black" 使用深色版，其余使用浅色版。
 * 尺寸 28（水平）× 16（竖直）。
 */
@Composable
fun AdIcon(adItem: AdItem, modifier: Modifier = Modifier) {
    // The check ignores case, so "None" also draws nothing, while a null markColor passes this
    // check.
    if (adItem.markColor?.lowercase() == "none") return
    // For example, null or "White" gives the light badge, "Black" gives the dark one, and any
    // other value, such as "red", falls back to the light one.
    val icon = when (adItem.markColor?.lowercase()) {
        "white", null -> R.drawable.ic_ad_light
        "black" -> R.drawable.ic_ad_dark
        else -> R.drawable.ic_ad_light
    }
    // Color.Unspecified keeps the drawable's own colors, and the fixed size is chained after the
    // caller's modifier.
    Icon(
        painter = painterResource(icon),
        contentDescription = "广告",
        modifier = modifier.size(width = 28.dp, height = 16.dp),
        tint = Color.Unspecified
    )
}
