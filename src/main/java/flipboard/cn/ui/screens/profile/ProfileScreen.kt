/*
 * Builds the profile tab as one scrolling list: a header with avatar, name and signature, a row of
 * like, favorite and read counts with an edit button, then grouped settings rows. ProfileViewModel
 * supplies the user data, the server-side menu items and the read-article count, which are
 * collected as Compose state so any new emission recomposes the list. A profile refresh is
 * launched once when the screen enters composition. Taps go to caller-supplied callbacks, except
 * add-on menu rows, which go through the view model's deep link handler when a NavController is
 * given and otherwise open the deeplink's url parameter through onWebViewClick.
 */
package flipboard.cn.ui.screens.profile

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SettingsGroupTitle
import flipboard.cn.ui.components.SettingsListItem
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.config.LocalAppConfig
import flipboard.cn.ui.config.LocalConfigViewModel
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * All callbacks default to no-ops, so a caller only wires the ones it needs; navController decides
 * how add-on menu rows navigate.
 */
@Composable
fun ProfileScreen(
    onProfileEditClick: () -> Unit = {},
    onAboutClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onAccountBindClick: () -> Unit = {},
    onNotificationClick: () -> Unit = {},
    onMinorProtectionClick: () -> Unit = {},
    onReportClick: () -> Unit = {},
    onHelpClick: () -> Unit = {},
    onPrivacyManagementClick: () -> Unit = {},
    onLoginClick: () -> Unit = {},
    onMyLikedArticlesClick: () -> Unit = {},
    onMySeenArticlesClick: () -> Unit = {},
    onMyCollectedArticlesClick: () -> Unit = {},
    onWebViewClick: (url: String, title: String) -> Unit = { _, _ -> },
    navController: NavController? = null,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Starts as null, so until the first emission the header shows the default avatar and the
    // not-logged-in hint, and the counts show "0".
    val userData by viewModel.userData.collectAsState(null)
    // collectAsState() without an initial value is only available on a StateFlow, so menuItems and
    // readArticlesCount always have a current value.
    val menuItems by viewModel.menuItems.collectAsState()
    val readArticlesCount by viewModel.readArticlesCount.collectAsState()
    val context = LocalContext.current
    val config = LocalAppConfig.current
    val configViewModel = LocalConfigViewModel.current
    
    // 在个人信息界面显示时，检查并刷新用户数据
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the refresh runs once per entry into composition and not again when
        // the collected state above changes and recomposes the screen.
        viewModel.refreshUserProfile()
    }

        // Modifier order matters: the first white background covers the status bar area, the top
        // padding then insets by the status bar height, and the gray background is drawn only
        // below it.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.white)
                .padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
                .background(AppColors.gray100)
        ) {
            item {
                // Falls back to a drawable resource id, so the value may be an Int rather than a
                // url, which is why ProfileHeader takes Any.
                val avatarUrl = userData?.avatarUrl ?: R.drawable.ic_profile_default
                val name = userData?.name ?: stringResource(R.string.hint_not_logged_in)
                val signature = userData?.signature ?: ""
                ProfileHeader(
                    avatarUrl = avatarUrl,
                    username = name,
                    signature = signature,
                    onProfileClick = {
                        userData?.name?.let {
                            // Edit only for a non-null, non-blank name; a null user, a null name
                            // or a name like "  " all lead to login.
                            if (it.isNotBlank()) onProfileEditClick() else onLoginClick()
                        } ?: onLoginClick()
                    },
                    onMyLikedArticlesClick = onMyLikedArticlesClick,
                    onMySeenArticlesClick = onMySeenArticlesClick
                )
            }
            
            item {
                // Both counts are passed on as strings, so the missing-data fallback is the text
                // "0"; only the read count is a number and needs toString.
                val likeCount = userData?.likeCount ?: "0"
                val favoriteCount = userData?.collectCount ?: "0"
                StatsSection(
                    likeCount = likeCount,
                    favoriteCount = favoriteCount,
                    readCount = readArticlesCount.toString(),
                    onProfileClick = {
                        userData?.name?.let {
                            // Same edit-or-login rule as the header; change both lambdas together.
                            if (it.isNotBlank()) onProfileEditClick() else onLoginClick()
                        } ?: onLoginClick()
                    },
                    onMyLikedArticlesClick = onMyLikedArticlesClick,
                    onMySeenArticlesClick = onMySeenArticlesClick,
                    onMyCollectedArticlesClick = onMyCollectedArticlesClick
                )
            }
            
            item { SettingsGroupTitle(R.string.title_mine) }
            
            item {
                SettingsListItem(
                    modifier = Modifier.background(AppColors.white),
                    titleResId = R.string.label_notification_settings,
                    descRes = "",
                    onClick = onNotificationClick
                )
            }
            
            // This heading is emitted even when menuItems is empty, in which case it shows with no
            // rows under it.
            item { SettingsGroupTitle(R.string.title_add_on) }
            
            if (menuItems.isNotEmpty()) {
                for (menuItem in menuItems) {
                    // One lazy item per menu entry, added without keys, so items are identified by
                    // position in the list.
                    item {
                        SettingsListItem(
                            modifier = Modifier.background(AppColors.white),
                            title = menuItem.title,
                            onClick = {
                                if (navController != null) {
                                    // 使用DeepLinkHandler处理深度链接导航
                                    viewModel.deepLinkHandler.handleExternalDeepLink(menuItem.deeplink, navController)
                                } else {
                                    // 否则从深度链接中提取url参数并用WebView打开
                                    val url = Uri.parse(menuItem.deeplink)
                                    // When the deeplink has no url parameter, nothing opens and
                                    // only an error is logged.
                                    url.getQueryParameter("url")?.let { webUrl ->
                                        // getQueryParameter has already decoded the url. The
                                        // menu title is reused as the WebView title.
                                        onWebViewClick(webUrl, menuItem.title)
                                    } ?: Log.e("ProfileScreen", "无法解析URL参数: ${menuItem.deeplink}")
                                }
                            }
                        )
                    }
                }
            }
            
            item { SettingsGroupTitle(R.string.title_general) }
            
            item {
                SettingsListItem(
                    modifier = Modifier.background(AppColors.white),
                    titleResId = R.string.label_privacy_management,
                    onClick = onPrivacyManagementClick
                )
            }
            
            // No further heading follows, so the settings, help and about rows all appear under
            // this group.
            item { SettingsGroupTitle(R.string.title_account_security) }
            item {
                SettingsListItem(
                    modifier = Modifier.background(AppColors.white),
                    titleResId = R.string.label_settings,
                    onClick = onSettingsClick
                )
                }
                item {
                    SettingsListItem(
                        modifier = Modifier.background(AppColors.white),
                        titleResId = R.string.label_help_feedback,
                        onClick = onHelpClick
                    )
                    }
            item {
                SettingsListItem(
                    modifier = Modifier.background(AppColors.white),
                    titleResId = R.string.label_about,
                    onClick = onAboutClick
                )
            }
        }
}

/**
 * Shows the avatar beside a column holding the name and the signature; both the avatar and the
 * column call onProfileClick, so a tap on either edits or logs in by ProfileScreen's rule. The
 * column is the same height as the avatar and spaces its children apart, so the name sits at the
 * avatar's top edge and the signature at its bottom.
 */
@Composable
private fun ProfileHeader(
    avatarUrl: Any,
    username: String,
    signature: String,
    onProfileClick: () -> Unit,
    onMyLikedArticlesClick: () -> Unit,
    onMySeenArticlesClick: () -> Unit
) {
    // The top padding comes after the white background, so that gap is white too; the inner
    // padding then insets the avatar and text horizontally and vertically.
    Row(
        modifier = Modifier
            .background(AppColors.white)
            .padding(top = AppDimens.padding24)
            .fillMaxWidth()
            .padding(
                horizontal = AppDimens.padding32,
                vertical = AppDimens.padding16
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        AppImage(
            url = avatarUrl,
            modifier = Modifier
                .padding(end = AppDimens.padding8)
                .size(size = AppDimens.imageSize80)
                .background(color = AppColors.gray25)
                .noRippleClickable { onProfileClick() },
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .height(AppDimens.imageSize80)
                .noRippleClickable { onProfileClick() },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = username,
                fontSize = AppDimens.textSize18,
                fontWeight = FontWeight.Bold,
                color = AppColors.gray900
            )
            AppText(
                text = signature,
                fontSize = AppDimens.textSize14,
                color = AppColors.gray600
            )
        }
    }
}

/**
 * Lays out three stat cells and the edit button, each weighted 1f, so the row splits into four
 * equal columns with narrow spacers between them. The row's white background shows through the
 * spacers between the gray cells. Likes open liked articles, favorites open collected articles,
 * reads open seen articles, and the button calls onProfileClick.
 */
@Composable
private fun StatsSection(
    likeCount: String,
    favoriteCount: String,
    readCount: String,
    onProfileClick: () -> Unit,
    onMyLikedArticlesClick: () -> Unit,
    onMySeenArticlesClick: () -> Unit,
    onMyCollectedArticlesClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.white)
            .padding(
                start = AppDimens.padding32,
                end = AppDimens.padding32,
                top = AppDimens.padding16,
                bottom = AppDimens.padding32
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        StatItem(
            value = likeCount, 
            label = stringResource(R.string.label_likes_count),
            onClick = onMyLikedArticlesClick,
            modifier = Modifier.weight(1f)
        )
        SpacerHorizontal(width = AppDimens.spacer1)
        StatItem(
            value = favoriteCount, 
            label = stringResource(R.string.label_favorites_count),
            onClick = onMyCollectedArticlesClick,
            modifier = Modifier.weight(1f)
        )
        SpacerHorizontal(width = AppDimens.spacer1)
        StatItem(
            value = readCount, 
            label = stringResource(R.string.label_read_count),
            onClick = onMySeenArticlesClick,
            modifier = Modifier.weight(1f)
        )
        SpacerHorizontal(width = AppDimens.spacer1)
        EditProfileButton(onClick = onProfileClick)
    }
}

/**
 * Draws a bold value above a small label, centered in a gray cell; the click handler is attached
 * only when onClick is non-null. textColor lets EditProfileButton draw an invisible copy for
 * sizing.
 */
@Composable
private fun StatItem(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    textColor: Color = AppColors.gray900,
    onClick: (() -> Unit)? = null
) {
    // The gray background follows the caller's modifier, such as the weight, and the vertical
    // padding comes after the click handler, so the padding is inside both the gray area and the
    // tap area.
    val baseModifier = modifier
        .background(AppColors.gray100)
    
    // 如果提供了onClick参数，则添加点击事件
    val finalModifier = if (onClick != null) {
        baseModifier.noRippleClickable(onClick)
    } else {
        baseModifier
    }
    
    Column(
        modifier = finalModifier.padding(vertical = AppDimens.padding4),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The line height is set near the font size and font padding is turned off, which packs
        // value and label closely under each other.
        AppText(
            text = value,
            fontWeight = FontWeight.Bold,
            fontSize = AppDimens.textSize16,
            color = textColor,
            style = LocalTextStyle.current.copy(
                lineHeight = AppDimens.textSize14,
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
        AppText(
            text = label,
            fontSize = AppDimens.textSize10,
            color = textColor,
            style = LocalTextStyle.current.copy(
                lineHeight = AppDimens.textSize10,
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}

/**
 * Takes RowScope as receiver so it can use weight(1f) and match the three stat cells' width. A
 * zero-width transparent StatItem inside the Box gives it the same height as a stat cell, so the
 * black button lines up with its neighbours, and the white label is centered over that hidden
 * placeholder.
 */
@Composable
private fun RowScope.EditProfileButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .weight(1f)
            .background(color = AppColors.black)
            .noRippleClickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // 添加一个透明的StatItem用于占位，保持与文字位置对齐
        StatItem(
            value = "1",
            label = "1",
            modifier = Modifier.width(0.dp),
            textColor = AppColors.transparent
        )
        // Drawn after the placeholder in the same Box, so it appears on top of it, centered.
        AppText(
            R.string.btn_edit_profile,
            fontSize = AppDimens.textSize14,
            color = AppColors.white
        )
    }
}
