/*
 * Draws one tappable settings row in Compose. The row shows an optional leading icon, a
 * single-line title, optional content text, an optional pill badge, an optional right-aligned
 * description and an optional trailing icon. The Int-title overload resolves its string resource
 * and forwards every argument to the String overload, which builds the Row; the private preview
 * calls the Int overload.
 */
package flipboard.cn.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Preview passes an empty badgeText, which fails the isNullOrBlank check, so no badge is drawn
 * here.
 */
@Preview
@Composable
private fun PreviewSettingsListItem() {
    SettingsListItem(
        R.string.app_name,
        content = "185****4567",
        startIcon = R.drawable.tab_community,
        showEndIcon = true,
        badgeText = "",
        onClick = {}
    )
}

/**
 * Must be called from composition because stringResource reads the current resources. The
 * parameters and defaults mirror the String overload.
 */
@Composable
fun SettingsListItem(
    titleResId: Int,
    modifier: Modifier = Modifier,
    content: String? = null,
    @DrawableRes startIcon: Int? = null,
    descRes: String? = null,
    showEndIcon: Boolean = true,
    @DrawableRes endIcon: Int = R.drawable.ic_chevron_right_24,
    badgeText: String? = null,
    badgeColor: Color = AppColors.orangeRed,
    onClick: () -> Unit
) {
    // Arguments are passed by position, so their order has to match the String overload's
    // parameter list exactly.
    SettingsListItem(
        stringResource(titleResId),
        modifier,
        content,
        startIcon,
        descRes,
        showEndIcon,
        endIcon,
        badgeText,
        badgeColor,
        onClick
    )
}

@Composable
fun SettingsListItem(
    title: String,
    modifier: Modifier = Modifier,
    content: String? = null,
    @DrawableRes startIcon: Int? = null,
    descRes: String? = null,
    showEndIcon: Boolean = true,
    @DrawableRes endIcon: Int = R.drawable.ic_chevron_right_24,
    badgeText: String? = null,
    badgeColor: Color = AppColors.orangeRed,
    onClick: () -> Unit
) {
    // noRippleClickable comes before padding, so the touch area includes the 16/12 padding and not
    // just the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .noRippleClickable { onClick() }
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (startIcon != null) {
            AppIcon(startIcon, modifier = Modifier.padding(end = AppDimens.padding8))
        }

        AppText(
            text = title,
            fontSize = AppDimens.textSize14,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            color = AppColors.gray800
        )

        if (content != null) {
            AppText(
                text = content,
                modifier = Modifier.padding(start = AppDimens.padding8),
                fontSize = AppDimens.textSize14,
                fontWeight = FontWeight.Normal,
                color = AppColors.gray400,
                maxLines = 1
            )
        }

        // Blank strings such as "" or "  " also hide the badge, not only null.
        if (!badgeText.isNullOrBlank()) {
            // The start padding is applied before clip, so it stays outside the coloured circle.
            // The later horizontal padding sits inside it and keeps the text off the rounded
            // edges.
            Box(
                modifier = Modifier
                    .padding(start = AppDimens.padding8)
                    .clip(CircleShape)
                    .background(badgeColor)
                    .padding(horizontal = AppDimens.padding4)
            ) {
                AppText(
                    text = badgeText,
                    fontSize = AppDimens.textSize10,
                    lineHeight = AppDimens.textSize14,
                    color = AppColors.white
                )
            }
        }
        // Despite its name, descRes is a String and is shown as given. With weight(1f) it takes
        // the width left after the other items, and TextAlign.End pushes it toward the trailing
        // icon.
        if (descRes != null) {
            AppText(
                text = descRes,
                modifier = Modifier
                    .padding(start = AppDimens.padding8)
                    .weight(1f),
                textAlign = TextAlign.End,
                fontSize = AppDimens.textSize14,
                fontWeight = FontWeight.Normal,
                color = AppColors.gray400,
                maxLines = 1
            )
        } else {
            // With no description, SpacerHorizontalWeight takes the place of the weighted
            // description.
            SpacerHorizontalWeight()
        }
        // endIcon is always tinted black, so any colours in the drawable itself are replaced.
        if (showEndIcon) {
            AppIcon(endIcon, tint = AppColors.black)
        }
    }
}
