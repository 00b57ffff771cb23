/*
 * Renders the phone-and-verification-code login screen and connects its inputs to LoginViewModel.
 * Phone, code and the agreement flag are local Compose state, while uiState and countDown are
 * collected from the view model. A LaunchedEffect turns a Success state into onLoginSuccess and an
 * Error state into a snackbar. The login button and both social icons are gated on the agreement
 * checkbox, which AgreementCheckbox draws together with tappable links routed through onOpenUrl.
 * The icons call the view model's socialAccountHelper, and the ic_qq path feeds its token and
 * openId back into handleSocialLogin.
 */
package flipboard.cn.ui.screens.login

import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.tencent.tauth.Tencent
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppButton
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SpacerHorizontal
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Each URL constant is used twice: once as the argument handed to onOpenUrl, and once as the
 * annotation value attached to the matching link span in AgreementCheckbox.
 */
private const val PRIVACY_URL = "https://www.portal.example/privacy" // 定义隐私政策链接
private const val TERMS_URL = "https://www.portal.example/terms" // 定义服务协议链接

// 登录界面的 Composable 函数
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onBackClick: () -> Unit,
    onOpenUrl: (url: String, title: String) -> Unit = { _, _ -> },
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Form fields live only in this composition through remember. They start empty, with agreed
    // unchecked, whenever the screen enters composition, and the view model sees them only when a
    // button is pressed.
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }

    // collectAsState recomposes the screen on every new value, and uiState drives navigation, the
    // error snackbar, the spinner and the login button's enabled flag.
    val uiState by viewModel.uiState.collectAsState()
    // countDown is read as seconds remaining: any value above zero replaces the get-code action
    // with a timer label, so no new code can be requested until it reaches zero.
    val countDown by viewModel.countDown.collectAsState()

    // Remembered so the host and its queued snackbars survive recomposition; it is placed at the
    // bottom of the Box below.
    val snackBarHostState = remember { SnackbarHostState() }

    // The !! makes hosting inside an Activity a precondition, since composing without one throws a
    // NullPointerException; the Activity is later passed to getQQAccessToken.
    val appContext = LocalActivity.current!!

    // 监听UI状态变化
    LaunchedEffect(uiState) {
        // Binding uiState to a local val lets the when branches smart-cast it, which a delegated
        // property does not allow. The effect restarts whenever uiState changes, and showSnackbar
        // suspends until the snackbar is dismissed or the effect is cancelled by the next change.
        when (val state = uiState) {
            is LoginUiState.Success -> onLoginSuccess()
            is LoginUiState.Error -> snackBarHostState.showSnackbar(state.message)
            else -> Unit
        }
    }

    // The Box stacks the form Column, the loading spinner and the snackbar host on top of each
    // other, all inside the scaffold's padding.
    AppScaffold(showBackButton = true, onBackClick = onBackClick) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = AppDimens.padding24)
            ) {
                // 标题
                AppText(
                    R.string.title_login,
                    modifier = Modifier.padding(
                        top = AppDimens.padding24, bottom = AppDimens.padding16
                    ),
                    color = AppColors.gray900,
                    fontSize = AppDimens.textSize24,
                    fontWeight = FontWeight.Bold
                )

                // 描述
                AppText(
                    R.string.label_login,
                    modifier = Modifier.padding(bottom = AppDimens.padding32),
                    color = AppColors.gray600,
                    fontSize = AppDimens.textSize14,
                    textAlign = TextAlign.Start,
                )

                // 手机号输入框
                TextField(
                    value = phone,
                    onValueChange = { phone = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { AppText(R.string.hint_phone) },
                    singleLine = true,
                    trailingIcon = {
                        if (countDown > 0) {
                            // For example, countDown 42 renders "42s" in gray with no click
                            // handler, so tapping the trailing area does nothing during the
                            // countdown.
                            AppText("${countDown}s", color = AppColors.gray400)
                        } else {
                            AppText(
                                R.string.btn_get_code,
                                modifier = Modifier.noRippleClickable {
                                    // An empty phone both greys the label and turns the tap into a
                                    // no-op. No format check happens here, so any non-empty text
                                    // is sent.
                                    if (phone.isNotEmpty()) {
                                        viewModel.sendVerificationCode(phone)
                                    }
                                },
                                color = if (phone.isNotEmpty()) {
                                    AppColors.tomato
                                } else {
                                    AppColors.gray400
                                }
                            )
                        }
                    },
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = AppColors.transparent,
                        unfocusedContainerColor = AppColors.transparent,
                        focusedIndicatorColor = AppColors.gray400,
                        unfocusedIndicatorColor = AppColors.gray200,
                    ),
                )

                // 验证码输入框
                SpacerVertical(AppDimens.padding16)
                TextField(
                    value = code,
                    onValueChange = { code = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { AppText(R.string.hint_code) },
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = AppColors.gray400,
                        unfocusedIndicatorColor = AppColors.gray200,
                    ),
                )

                // 登录按钮
                SpacerVertical(AppDimens.padding32)
                // All four conditions must hold: not loading, both fields non-empty, and terms
                // agreed. For example, a filled phone and code with agreed false leaves the button
                // disabled, and while Loading it stays disabled so a second request cannot start.
                AppButton(
                    R.string.btn_login,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = uiState !is LoginUiState.Loading && phone.isNotEmpty() && code.isNotEmpty() && agreed,
                    onClick = { viewModel.login(phone, code) }
                )

                // 协议勾选框
                SpacerVertical(AppDimens.padding16)
                // Agreement state is owned by LoginScreen and passed down. The link titles are
                // fixed strings rather than resources, and with the default onOpenUrl, tapping
                // either link does nothing.
                AgreementCheckbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it },
                    onTermsClick = {
                        onOpenUrl(TERMS_URL, "服务协议")
                    },
                    onPrivacyClick = {
                        onOpenUrl(PRIVACY_URL, "用户隐私政策")
                    }
                )

                // 第三方登录
                Spacer(Modifier.weight(1f))
                // The weighted Spacer above takes all leftover height in the Column, pushing this
                // label and the social icons to the bottom of the screen.
                AppText(
                    text = stringResource(R.string.btn_other_login),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(AppDimens.padding8),
                    color = AppColors.gray600,
                    fontSize = AppDimens.textSize14,
                    textAlign = TextAlign.Center,
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = AppDimens.padding24,
                            vertical = AppDimens.padding16
                        ),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Unchecked agreement dims the icon to 0.4 alpha and makes the tap a no-op.
                    // The click modifier stays attached, so dimming is the only feedback.
                    AppImage(
                        painter = painterResource(R.drawable.ic_wechat),
                        modifier = Modifier
                            .size(AppDimens.iconSize48)
                            .noRippleClickable {
                                if (agreed) {
                                    // No callback is attached to this call, so within this screen
                                    // only the ic_qq path below reaches handleSocialLogin.
                                    viewModel.socialAccountHelper.startWeChatLogin()
                                }
                            },
                        alpha = if (agreed) 1f else 0.4f
                    )

                    SpacerHorizontal(AppDimens.spacer16)

                    AppImage(
                        painter = painterResource(R.drawable.ic_qq),
                        modifier = Modifier
                            .size(AppDimens.iconSize48)
                            .noRippleClickable {
                                if (agreed) {
                                    // Runs on every tap that passes the agreement check, before
                                    // the token request, with true and the device model from
                                    // Build.MODEL.
                                    Tencent.setIsPermissionGranted(true, Build.MODEL)
                                    // Uses the Activity captured above, and the callback forwards
                                    // token and openId together with the provider key "qq".
                                    viewModel.socialAccountHelper.getQQAccessToken(appContext) { token, openId ->
                                        viewModel.handleSocialLogin("qq", token, openId)
                                    }
                                }
                            },
                        alpha = if (agreed) 1f else 0.4f
                    )
                }

                SpacerVertical(AppDimens.padding32)
            }

            // Drawn after the Column, so it sits on top of the form at the top centre of the Box
            // while uiState is Loading.
            if (uiState is LoginUiState.Loading) {
                CircularProgressIndicator()
            }

            // 将 SnackbarHost 放到 Box 中
            SnackbarHost(snackBarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

// 用户协议勾选框组合函数
@Composable
private fun AgreementCheckbox(
    checked: Boolean, // 是否勾选
    onCheckedChange: (Boolean) -> Unit, // 勾选状态回调
    onTermsClick: () -> Unit, // 点击服务协议回调
    onPrivacyClick: () -> Unit // 点击用户隐私政策回调
) {
    // The link colour follows the theme's primary colour, while the checkbox below uses
    // AppColors.tomato, so the two can differ.
    val primaryColor = MaterialTheme.colorScheme.primary // 主题主色
    val gray600Color = AppColors.gray600 // 灰色文本颜色
    val annotatedString = buildAnnotatedString {
        withStyle(SpanStyle(color = gray600Color)) { append("已阅读并同意 ") } // 添加灰色文本
        // The annotation's range runs from here to the matching pop() and covers exactly the link
        // text, so a tap offset can be mapped back to this tag.
        pushStringAnnotation(tag = "TERMS", annotation = TERMS_URL) // 添加服务协议链接注解
        withStyle(
            SpanStyle(
                color = primaryColor, textDecoration = TextDecoration.Underline
            )
        ) { append("服务协议") } // 添加带下划线的链接文本
        // Without this pop the TERMS annotation would stay open over " 和 " and the privacy link,
        // and taps there would fire onTermsClick as well.
        pop()
        withStyle(SpanStyle(color = gray600Color)) { append(" 和 ") } // 添加灰色文本
        pushStringAnnotation(tag = "PRIVACY", annotation = PRIVACY_URL) // 添加用户隐私政策链接注解
        withStyle(
            SpanStyle(
                color = primaryColor, textDecoration = TextDecoration.Underline
            )
        ) { append("用户隐私政策") } // 添加带下划线的链接文本
        pop()
    }
    Row(
        modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
    ) { // 水平布局，垂直居中
        // The checkbox is fully controlled: it shows the checked value passed in and changes only
        // when the parent updates agreed through onCheckedChange.
        Checkbox(
            checked = checked, // 是否勾选
            onCheckedChange = onCheckedChange, // 设置勾选状态回调
            colors = CheckboxDefaults.colors(
                checkedColor = AppColors.tomato,
                uncheckedColor = AppColors.gray400
            )
        )

        // offset is the character index of the tap, and querying with start and end both equal to
        // it returns the annotations whose range contains that character. The two ranges do not
        // overlap, so at most one callback runs, and taps on the grey text match neither.
        ClickableText(
            text = annotatedString, // 带注解的文本内容
            style = MaterialTheme.typography.bodySmall, // 设置文本样式
            onClick = { offset -> // 设置文本点击事件
                annotatedString.getStringAnnotations(tag = "TERMS", start = offset, end = offset)
                    .firstOrNull()?.let { onTermsClick() } // 查找并处理服务协议点击事件
                annotatedString.getStringAnnotations(tag = "PRIVACY", start = offset, end = offset)
                    .firstOrNull()?.let { onPrivacyClick() } // 查找并处理用户隐私政策点击事件
            })
    }
}
