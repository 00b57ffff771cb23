/*
 * Renders the notification list held in the view model's state as a spinner, an error message, an
 * empty message or a list split into per-day sections. A one-time effect asks the view model to
 * load, and the collected state drives which branch is drawn. In the success branch each
 * notification's UTC timestamp is turned into a day label for grouping and a clock time for its
 * row, both shown in the device's default time zone. Tapping a row reads the id query parameter
 * from its deeplink and forwards it only when present.
 */
package flipboard.cn.ui.screens.notifications

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import flipboard.cn.R
import flipboard.cn.data.remote.dto.NotificationResponse
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
fun NotificationScreen(
    onBackClick: () -> Unit,
    onNotificationClick: (String) -> Unit = {},
    viewModel: NotificationViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()

    // Load data when screen first launches
    LaunchedEffect(Unit) {
        viewModel.loadNotifications()
    }

    AppScaffold(
        titleRes = R.string.label_notification_settings,
        onBackClick = onBackClick
    ) { paddingValues ->
        Box(modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize()) {
            when (val state = uiState) {
                is UiState.Loading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

                is UiState.Error -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // A null error message falls back to the same text as the empty list.
                        Text(state.message ?: stringResource(R.string.screen_empty))
                    }
                }

                is UiState.Success -> {
                    val notifications = state.data
                    if (notifications.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(stringResource(R.string.screen_empty))
                        }
                    } else {
                        // groupBy keeps keys in first-appearance order, so sections follow the
                        // order of the loaded list; same-day items that are not adjacent still
                        // merge into one section.
                        val groupedNotifications = notifications.groupBy { formatDateGroup(it.createdAt) }
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            groupedNotifications.forEach { (dateGroup, notificationsInGroup) ->
                                item(key = "separator_$dateGroup") {
                                    NotificationDateSeparator(dateGroup)
                                }
                                // Notification ids act as LazyColumn keys, so they must be unique
                                // across all sections, not just within one.
                                items(notificationsInGroup, key = { it.id }) { notificationResponse ->
                                    NotificationItem(notificationResponse = notificationResponse, onClick = {
                                        val articleId = extractArticleIdFromDeeplink(notificationResponse.deeplink)
                                        if (articleId != null) {
                                            onNotificationClick(articleId)
                                        }
                                    })
                                }
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }
}

@Composable
private fun NotificationDateSeparator(dateText: String) {
    AppText(
        text = dateText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding8),
        color = AppColors.gray600,
        fontSize = AppDimens.textSize14
    )
}

@Composable
private fun NotificationItem(
    notificationResponse: NotificationResponse,
    onClick: () -> Unit
) {
    // The white background keeps rows distinct from the separators, which have none.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.white)
            .noRippleClickable(onClick)
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
        horizontalArrangement = Arrangement.spacedBy(AppDimens.padding16),
        verticalAlignment = Alignment.Top
    ) {
        AppIcon(
            resId = R.drawable.ic_article_copy,
            modifier = Modifier.size(AppDimens.iconSize24)
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppDimens.spacer4),
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = notificationResponse.title,
                color = AppColors.gray900,
                fontSize = AppDimens.textSize16,
                fontWeight = FontWeight.Bold
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Without a description only the time remains, and SpaceBetween with a single
                // child places it at the start rather than the right edge.
                notificationResponse.description?.let {
                    AppText(
                        text = it,
                        modifier = Modifier.weight(1f),
                        color = AppColors.gray900,
                        fontSize = AppDimens.textSize14
                    )
                }
                AppText(
                    text = formatTime(notificationResponse.createdAt),
                    color = AppColors.gray500,
                    fontSize = AppDimens.textSize12
                )
            }
        }
    }
}

// 辅助函数
private fun formatTime(timeString: String): String {
    // The pattern demands exactly three millisecond digits, so a timestamp like ...T08:15:00Z
    // throws, is caught, and yields an empty time.
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        // The Z is a quoted literal, not a zone field, so the parser must be pinned to UTC;
        // otherwise the value would be read as local time.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // This formatter keeps the default zone, so ...T23:30:00.000Z shows as 07:30 on a UTC+8
        // device.
        val outputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val date = sdf.parse(timeString)
        date?.let { outputFormat.format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }
}

/**
 * Produces the section key and heading; because the output uses the device zone, a late-UTC
 * notification can land in the next local day's section.
 */
private fun formatDateGroup(timeString: String): String {
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val outputFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        val date = sdf.parse(timeString)
        // Every unparseable timestamp maps to this one fallback label, so all such items share one
        // section.
        date?.let { outputFormat.format(it) } ?: "未知日期"
    } catch (e: Exception) {
        "未知日期"
    }
}

/**
 * 从 deeplink 中提取文章 ID
 * 读取 deeplink 的 id 查询参数
 */
private fun extractArticleIdFromDeeplink(deeplink: String?): String? {
    // Null, empty or whitespace-only deeplinks yield null without parsing.
    if (deeplink.isNullOrBlank()) return null
    
    return try {
        val uri = Uri.parse(deeplink)
        // Returns null when no id parameter exists; a deeplink ending in ?id=42 yields "42".
        uri.getQueryParameter("id")
    } catch (e: Exception) {
        null
    }
}
