/*
 * Shows the account binding settings screen, with WeChat and QQ rows that offer bind or unbind
 * based on the last loaded state, and an account deletion row that opens a confirmation dialog.
 * View model state flows through collectAsState into a LaunchedEffect. That effect caches each
 * Success locally, shows toasts for errors and bind or unbind results, and asks the view model to
 * reload binding info after each change. A DisposableEffect registers the view model with its
 * deepLinkHandler while the screen is resumed, and clears it on pause or disposal.
 */
package flipboard.cn.ui.screens.profile

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.Composable
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import flipboard.cn.R
import flipboard.cn.extension.toastShort
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.SettingsListItem
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppTypography

@Composable
fun AccountBindingScreen(
    onBackClick: () -> Unit,
    onChangePhoneClick: () -> Unit,
    viewModel: AccountBindingViewModel = hiltViewModel()
) {
    // Each new value emitted here is the key of the LaunchedEffect below, so that effect reruns
    // only when the new state is not equal to the previous one.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The !! makes this composable throw if it is not hosted in an activity. The activity is
    // required for the QQ access token request.
    val activity = LocalActivity.current!!
    
    // 注册ViewModel到DeepLinkHandler
    DisposableEffect(lifecycleOwner, viewModel) {
        // The view model is registered only while the screen is resumed. This way the handler
        // routes results to this view model only while the screen is in front.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // 页面可见时，设置当前活动的ViewModel
                viewModel.deepLinkHandler.setActiveAccountBindingViewModel(viewModel)
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                // 页面不可见时，清除当前活动的ViewModel
                viewModel.deepLinkHandler.setActiveAccountBindingViewModel(null)
            }
        }
        
        // The observer is attached first, and then the view model is registered directly. The
        // screen therefore counts as active as soon as it is composed, without waiting for the
        // next lifecycle event.
        lifecycleOwner.lifecycle.addObserver(observer)
        
        // 初始设置
        viewModel.deepLinkHandler.setActiveAccountBindingViewModel(viewModel)
        
        // The observer is removed before clearing, so no later lifecycle event can register the
        // view model again after the screen has left.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            viewModel.deepLinkHandler.setActiveAccountBindingViewModel(null)
        }
    }
    
    // 最近一次加载到的绑定状态，提示和加载期间仍显示
    var accounts by remember { mutableStateOf<AccountBindingUiState.Success?>(null) }

    // 监听 UI 状态变化
    LaunchedEffect(uiState) {
        // Only Success replaces the cached accounts. Error, result and other states leave the old
        // binding flags on screen, so the rows stay usable while toasts are shown.
        when (val state = uiState) {
            is AccountBindingUiState.Success -> accounts = state
            is AccountBindingUiState.Error -> {
                toastShort(context, state.message)
            }
            is AccountBindingUiState.BindingSuccess -> {
                // Only the types "wechat" and "qq" map to messages. Any other type produces an
                // empty string, which is still passed to toastShort.
                val message = when (state.type) {
                    "wechat" -> context.getString(R.string.toast_bind_wechat_success)
                    "qq" -> context.getString(R.string.toast_bind_qq_success)
                    else -> ""
                }
                toastShort(context, message)
                // The reload produces a new Success. When cached, it flips this row's label and
                // click action from bind to unbind.
                viewModel.getUserBindingInfo() // 更新绑定状态
            }
            is AccountBindingUiState.UnbindingSuccess -> {
                val message = when (state.type) {
                    "wechat" -> context.getString(R.string.toast_unbind_wechat_success)
                    "qq" -> context.getString(R.string.toast_unbind_qq_success)
                    else -> ""
                }
                toastShort(context, message)
                // The same reload after unbinding turns the row back into a bind action once the
                // new Success arrives.
                viewModel.getUserBindingInfo() // 更新绑定状态
            }
            else -> {} // 其他状态不需要处理
        }
    }
    
    // 对话框状态
    val showDeleteDialog = remember { mutableStateOf(false) }
    
    AppScaffold(
        title = stringResource(id = R.string.settings_account_binding),
        onBackClick = onBackClick
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 微信、QQ：已绑定的可解绑，未绑定的可绑定
                accounts?.let { bound ->
                    SettingsListItem(
                        title = stringResource(R.string.account_wechat),
                        modifier = Modifier.background(AppColors.white),
                        descRes = stringResource(if (bound.isWechatBound) R.string.account_unbind else R.string.account_bind),
                        onClick = {
                            if (bound.isWechatBound) viewModel.unbindSocialAccount("wechat")
                            else viewModel.socialAccountHelper.startWeChatBind()
                        },
                    )
                    // Binding QQ takes two steps. The helper first obtains a token using the
                    // activity, and its callback then passes that token to bindSocialAccount. The
                    // outcome comes back later as BindingSuccess or Error through uiState. The
                    // WeChat bind above is given no callback here, so its result can reach this
                    // screen only through uiState.
                    SettingsListItem(
                        title = stringResource(R.string.account_qq),
                        modifier = Modifier.background(AppColors.white),
                        descRes = stringResource(if (bound.isQQBound) R.string.account_unbind else R.string.account_bind),
                        onClick = {
                            if (bound.isQQBound) viewModel.unbindSocialAccount("qq")
                            else viewModel.socialAccountHelper.getQQAccessToken(activity) { token, _ ->
                                viewModel.bindSocialAccount("qq", token)
                            }
                        },
                    )
                }
                // 注销账号
                SettingsListItem(
                    title = stringResource(R.string.account_delete),
                    modifier = Modifier.background(AppColors.white),
                    onClick = {
                        showDeleteDialog.value = true
                    },
                )
            }
            
            // 注销账号确认对话框
            if (showDeleteDialog.value) {
                // The dialog is composed only while showDeleteDialog is true. An outside tap, the
                // back action and both buttons each reset the flag to false, which removes the
                // dialog on the next recomposition.
                AlertDialog(
                    onDismissRequest = { showDeleteDialog.value = false },
                    title = {
                        Text(
                            text = stringResource(R.string.account_delete_confirm_title),
                            style = AppTypography.title2
                        )
                    },
                    text = {
                        Text(
                            text = stringResource(R.string.account_delete_confirm_desc),
                            style = AppTypography.body
                        )
                    },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                showDeleteDialog.value = false
                            }
                        ) {
                            Text(
                                text = stringResource(R.string.about_check_update_update_title),
                                style = AppTypography.body
                            )
                        }
                    },
                    dismissButton = {
                        TextButton(
                            onClick = { showDeleteDialog.value = false }
                        ) {
                            // The dismiss button's label uses the shared action_no string, and
                            // clicking it only closes the dialog.
                            Text(
                                text = stringResource(R.string.action_no),
                                style = AppTypography.body
                            )
                        }
                    }
                )
            }
        }
    }
}
