/*
 * Builds a screen frame with a top app bar, an optional circular back button and a title, and sets
 * the window's status bar color and icon appearance while the screen is in composition. There are
 * two layouts: with transparentAppBar the bar is drawn over the content inside a Box, and
 * otherwise a Material3 Scaffold places the bar and hands its padding to the content.
 * AppBarContent picks a centered or start-aligned bar and applies the status bar inset itself.
 * getActivity finds the window to change; if there is no Activity, the status bar is left as it
 * is.
 */
package flipboard.cn.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.core.view.WindowCompat
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun AppScaffold(
    title: String = "",
    @StringRes titleRes: Int? = null,
    isCenterTitle: Boolean = true,
    titleContent: @Composable (() -> Unit)? = null,
    showBackButton: Boolean = true,
    onBackClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    transparentAppBar: Boolean = false,
    content: @Composable (PaddingValues) -> Unit
) {
    // The status bar height taken here is passed to AppBarContent as top padding, because the bars
    // there have their own window insets set to zero.
    val systemBarsPadding = WindowInsets.statusBars.asPaddingValues()
    val topInset = systemBarsPadding.calculateTopPadding()

    // ✅ Handle Status Bar & App Bar Colors
    val view = LocalView.current
    val context = view.context
    // This is null when no Activity lies under the view's context, and then the effect below
    // changes nothing.
    val activity = context.getActivity()
    val window = activity?.window

    // The status bar uses the theme's white while the app bar uses Color.White; in transparent
    // mode both are transparent.
    val statusBarColor = if (transparentAppBar) Color.Transparent else AppColors.white
    val topAppBarColor = if (transparentAppBar) Color.Transparent else Color.White

    // Update status bar and its icon color when params change or on dispose
    DisposableEffect(statusBarColor) {
        if (window != null) {
            window.statusBarColor = statusBarColor.toArgb()

            // Logic for icon color
            val isLight = statusBarColor == Color.Transparent || transparentAppBar || statusBarColor.luminance() > 0.5f
            val insetsController = WindowCompat.getInsetsController(window, view)
            insetsController.isAppearanceLightStatusBars = isLight
        }

        // This runs when the screen leaves composition or before the effect runs again with a new
        // color. It leaves a transparent bar with dark icons, so whatever is shown next starts
        // from that state.
        onDispose {
            if (window != null) {
                window.statusBarColor = Color.Transparent.toArgb()
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
            }
        }
    }

    // The title is chosen in this order: titleContent if given, then titleRes, then the title
    // string, which defaults to empty.
    val titleComposable =  @Composable {
        if (titleContent != null) {
            titleContent()
        } else {
            if (titleRes != null) {
                AppText(
                    text = titleRes,
                    color = AppColors.gray900,
                    fontSize = AppDimens.textSize16,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                AppText(
                    text = title,
                    color = AppColors.gray900,
                    fontSize = AppDimens.textSize16,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }

    // remember keyed on onBackClick keeps the same lambda across recompositions until the callback
    // changes. A null callback makes a tap do nothing.
    val handleBackClick: () -> Unit = remember(onBackClick) {
        { onBackClick?.invoke() }
    }

    // When showBackButton is false, this renders nothing, so the navigation slot stays empty.
    val handleNavigationClick: @Composable () -> Unit = @Composable {
        if (showBackButton) {
            Box(
                modifier = Modifier
                    .padding(start = AppDimens.padding16)
                    .size(AppDimens.iconSize40)
                    .clip(CircleShape)
                    .background(color = Color.White.copy(alpha = 0.9f))
                    .noRippleClickable(handleBackClick),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    resId = R.drawable.ic_chevron_left_24,
                    modifier = Modifier.size(AppDimens.iconSize24),
                    tint = AppColors.gray900
                )
            }
        }
    }

    val scaffoldContainerColor = AppColors.white
    if (transparentAppBar) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(scaffoldContainerColor),
            contentAlignment = Alignment.TopStart
        ) {
            // Content gets zero padding and is drawn first, so the bar drawn after it sits on top.
            // In this mode the content must handle its own insets.
            content(PaddingValues())
            AppBarContent(
                isCenterTitle = isCenterTitle,
                containerColor = topAppBarColor,
                topPadding = topInset,
                actions = actions,
                title = titleComposable,
                modifier = Modifier.fillMaxWidth(),
                navigationIcon = handleNavigationClick,
            )
        }

    } else {
        // The padding given to content covers the top bar's height plus the safeDrawing insets.
        Scaffold(
            topBar = {
                AppBarContent(
                    isCenterTitle = isCenterTitle,
                    containerColor = topAppBarColor,
                    topPadding = topInset,
                    actions = actions,
                    title = titleComposable,
                    navigationIcon = handleNavigationClick,
                )
            },
            containerColor = scaffoldContainerColor,
            contentWindowInsets = WindowInsets.safeDrawing,
        ) { paddingValues ->
            content(paddingValues)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AppBarContent(
    isCenterTitle: Boolean,
    containerColor: Color,
    topPadding: Dp,
    actions: @Composable RowScope.() -> Unit,
    title: @Composable () -> Unit,
    navigationIcon: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    // The two branches differ only in which bar composable they use.
    if (isCenterTitle){
        CenterAlignedTopAppBar(
            title = title,
            modifier = modifier.padding(top = topPadding),
            navigationIcon = navigationIcon,
            actions = actions,
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = containerColor
                )
        )
    }else{
        TopAppBar(
            title = title,
            modifier = modifier.padding(top = topPadding),
            navigationIcon = navigationIcon,
            actions = actions,
            windowInsets = WindowInsets(0, 0, 0, 0),
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = containerColor
                )
        )
    }
}

/**
 * Walks down baseContext through wrappers until it finds an Activity. For example, a
 * ContextThemeWrapper around an Activity returns that Activity. A context that is neither an
 * Activity nor a wrapper ends the walk with null.
 */
fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}
