/*
 * Shows a fully expanded modal bottom sheet of text-only actions whose set depends on the source
 * type: POLL adds Share at the top, COMMENT adds Reply and an optional Delete, and Applaud and
 * Report always appear. Each action row first reports its ActionItem through onActionClick and
 * then calls onDismiss, so the caller sees the action before the dismiss callback. Rows come from
 * ActionMenuItem and are separated by the private Divider, which wraps HorizontalDivider.
 */
package flipboard.cn.ui.screens.debate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * 操作菜单底部抽屉
 * 当 showDelete=false 时，不显示“删除”按钮（默认由 sourceType==COMMENT 决定）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetActionScreen(
    sourceType: ActionSourceType,
    showDelete: Boolean = sourceType == ActionSourceType.COMMENT,
    showCancel: Boolean = true,
    onDismiss: () -> Unit,
    onActionClick: (ActionItem) -> Unit
) {
    // skipPartiallyExpanded = true removes the half-height stop, so the sheet opens straight to
    // its full content height.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping the sheet down or tapping outside it calls onDismiss with no ActionItem, so callers
    // cannot assume an action always comes before a dismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        containerColor = AppColors.white
    ) {
        // 上下padding（16）
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(vertical = AppDimens.padding16),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The divider sits inside this branch so that it appears only when Share sits above
            // Applaud.
            if (sourceType == ActionSourceType.POLL) {
                // 分享区域
                ActionMenuItem(
                    text = "分享",
                    onClick = {
                        onActionClick(ActionItem.Share)
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                )
                Divider(modifier = Modifier.padding(horizontal = AppDimens.padding16))
            }

            // 鼓掌
            ActionMenuItem(
                text = "鼓掌",
                onClick = {
                    onActionClick(ActionItem.Applaud)
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth()
            )

            // showDelete is read only inside this branch, so passing true for a POLL has no
            // effect. With the defaults, a COMMENT gets Applaud, Reply, Delete, Report and Cancel,
            // and showDelete = false drops Delete.
            if (sourceType == ActionSourceType.COMMENT) {
                // 评论类型：显示回复（可配置是否显示删除）
                Divider(modifier = Modifier.padding(horizontal = AppDimens.padding16))

                ActionMenuItem(
                    text = "回复",
                    onClick = {
                        onActionClick(ActionItem.Reply)
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth()
                )

                // The divider is inside the condition so that hiding Delete does not leave two
                // dividers stacked between Reply and Report.
                if (showDelete) {
                    Divider(modifier = Modifier.padding(horizontal = AppDimens.padding16))
                    ActionMenuItem(
                        text = "删除",
                        textColor = AppColors.tomato,
                        onClick = {
                            onActionClick(ActionItem.Delete)
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            // This divider is unconditional because Report always follows another row, either
            // Applaud, Reply or Delete.
            Divider(modifier = Modifier.padding(horizontal = AppDimens.padding16))

            // 举报
            ActionMenuItem(
                text = "举报",
                onClick = {
                    onActionClick(ActionItem.Report)
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth()
            )

            // 取消区域（可选）
            if (showCancel) {
                // The extra 8dp gap plus a divider set Cancel apart from the action rows.
                Spacer(Modifier.height(AppDimens.padding8))
                Divider(modifier = Modifier.padding(horizontal = AppDimens.padding16))
                ActionMenuItem(
                    text = "取消",
                    onClick = { onDismiss() },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // 底部保留约 12dp
            Spacer(Modifier.height(AppDimens.padding12))
        }
    }
}

/**
 * 单个菜单项（纯文字，无图标）
 */
@Composable
private fun ActionMenuItem(
    text: String,
    textColor: Color = AppColors.gray900,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // noRippleClickable comes before padding, so the tappable area covers the full padded row and
    // not just the text.
    Box(
        modifier = modifier
            .noRippleClickable { onClick() }
            // 左右、上下均 16dp
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding16),
        contentAlignment = Alignment.CenterStart
    ) {
        AppText(
            text = text,
            color = textColor,
            fontSize = AppDimens.textSize16,
            fontWeight = FontWeight.Normal
        )
    }
}

/**
 * 分割线 - 使用HorizontalDivider实现
 */
@Composable
private fun Divider(
    modifier: Modifier = Modifier
) {
    // The layout height is fixed to the same 1dp as the thickness, so the divider takes up exactly
    // its line.
    HorizontalDivider(
        modifier = modifier.height(1.dp),
        thickness = 1.dp,
        color = AppColors.gray100
    )
}
