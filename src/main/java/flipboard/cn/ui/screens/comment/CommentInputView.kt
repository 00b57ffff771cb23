/*
 * Shows a bottom-sheet comment composer with a text field capped at 150 characters, a send button
 * and a row of emoji that insert at the cursor. The text is kept twice: textFieldValue drives the
 * field, and commentText drives the send checks, so every edit path writes both. Sending sets
 * hasCommentedSuccessfully and calls viewModel.comment. An effect keyed on uiState then waits for
 * Success with that flag set, clears the input, hands the sent text to onCommentSubmit and closes.
 * On first composition the view model state is reset and focus is requested after a short delay;
 * back presses and sheet dismissal share one close routine.
 */
package flipboard.cn.ui.screens.comment

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * replyTo is passed unchanged to viewModel.comment, onDismiss is called only from
 * hideKeyboardAndDismiss, and onFocusRequested is called only after a requestFocus-driven refocus
 * has run.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentInputView(
    onCommentSubmit: (String) -> Unit = {},
    replyTo: String? = null,
    requestFocus: Boolean = false,
    onFocusRequested: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    viewModel: InteractionCommentViewModel = hiltViewModel(),
    modifier: Modifier = Modifier
) {
    // 使用TextFieldValue来管理文本和光标位置
    var commentText by remember { mutableStateOf("") }
    // A TextFieldValue is needed rather than a plain String because emoji insertion reads its
    // selection to find the cursor.
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    // 是否已获取焦点，默认为 true
    var isFocused by remember { mutableStateOf(true) }
    // In the onFocusChanged handler this flag decides whether a focus loss resets isFocused, so
    // the unfocused callback that arrives before any focus is gained leaves isFocused at its
    // initial true.
    var hasRequestedFocus by remember { mutableStateOf(false) }
    // 跟踪是否是用户提交的评论（避免页面加载时误关闭）
    var hasCommentedSuccessfully by remember { mutableStateOf(false) }
    // The requester is attached to the BasicTextField through the focusRequester modifier, and
    // both effects call requestFocus only after a delay.
    val focusRequester = remember { FocusRequester() }
    // 获取键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current
    // 获取焦点管理器
    val focusManager = LocalFocusManager.current

    // 统一的收键盘和关闭函数
    val hideKeyboardAndDismiss = {
        // 收起键盘
        keyboardController?.hide()
        // 清除焦点
        focusManager.clearFocus()
        // 重置焦点状态并关闭输入框视图
        hasRequestedFocus = false
        isFocused = false
        onDismiss?.invoke()
    }

    // 处理返回键
    BackHandler(enabled = true) {
        // Routing back presses through the shared routine hides the keyboard and clears focus
        // before onDismiss runs, so the sheet never closes with the keyboard still up.
        hideKeyboardAndDismiss()
    }

    // 观察评论状态
    val uiState by viewModel.uiState.collectAsState()

    // 当评论成功时，立即关闭输入框
    val currentUiState = uiState
    // Keyed on the state value, so the block runs again each time uiState changes to a value that
    // is not equal to the previous one.
    LaunchedEffect(currentUiState) {
        // The flag makes sure only a Success that follows a send from this view closes it. A
        // Success already present when the view opens is cleared by resetState, and the flag is
        // forced to false in the start-up effect.
        if (currentUiState is flipboard.cn.ui.base.UiState.Success && hasCommentedSuccessfully) {
            // The text is copied before the fields are cleared, so the callback still gets what
            // was sent: for a sent "hi", temp is "hi", the field becomes empty, and
            // onCommentSubmit receives "hi".
            val temp = commentText
            commentText = ""
            textFieldValue = TextFieldValue("")
            isFocused = false
            hasRequestedFocus = false
            hasCommentedSuccessfully = false
            onCommentSubmit(temp)
            hideKeyboardAndDismiss()
        }
    }

    // 默认获取焦点
    LaunchedEffect(Unit) {
        // 重置状态，确保每次打开输入框都是干净的状态
        viewModel.resetState()
        // The flag is cleared together with the view model reset, so a send from an earlier
        // opening of the view cannot trigger the close logic.
        hasCommentedSuccessfully = false
        
        // 稍微延迟后再请求焦点
        kotlinx.coroutines.delay(100)
        // The 100 ms delay runs before requestFocus is called on the attached field.
        focusRequester.requestFocus()
        // Both flags are set so that a later focus loss in onFocusChanged is treated as real and
        // resets them.
        hasRequestedFocus = true
        isFocused = true
    }

    // 当requestFocus参数变化时，重新获取焦点
    LaunchedEffect(requestFocus) {
        // Because the effect is keyed on requestFocus, it reruns only when the value changes, and
        // it does nothing while the field is already marked focused. onFocusRequested is invoked
        // afterwards, and the parent can use that call to reset requestFocus.
        if (requestFocus && !isFocused) {
            // isFocused is set before the delay, so a second trigger arriving during those 50 ms
            // finds it true and skips.
            isFocused = true
            // 延迟一点时间
            kotlinx.coroutines.delay(50)
            // 请求焦点
            focusRequester.requestFocus()
            // Marking the request lets the focus-loss branch reset the state later.
            hasRequestedFocus = true
            // 通知父组件焦点请求已完成
            onFocusRequested?.invoke()
        }
    }

    // 使用ModalBottomSheet实现键盘顶起效果
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    // With skipPartiallyExpanded the sheet opens straight to full height. A swipe-down or scrim
    // tap also goes through hideKeyboardAndDismiss.
    ModalBottomSheet(
        onDismissRequest = {
            hideKeyboardAndDismiss()
        },
        modifier = modifier,
        sheetState = sheetState,
        containerColor = AppColors.gray10
    ) {
        // imePadding lifts the row and emoji strip above the soft keyboard, and
        // navigationBarsPadding keeps them clear of the system bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.gray10)
                .navigationBarsPadding()
                .imePadding()
        ) {
            // 输入框和发布按钮在一行
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
                horizontalArrangement = Arrangement.spacedBy(AppDimens.padding12),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 输入框容器
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 40.dp, max = 120.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(AppColors.white)
                        .padding(horizontal = AppDimens.padding8, vertical = AppDimens.padding8),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // 用 Box 控制占位符的样式和位置
                    if (textFieldValue.text.isEmpty()) {
                        // The placeholder is drawn only while the text is empty. The Box stacks
                        // its children, so the text field is laid over it and receives the taps.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(24.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            AppText(
                                text = "友爱发言的人运气都不会太差",
                                color = AppColors.gray200,
                                fontSize = AppDimens.textSize10
                            )
                        }
                    }
                    // An edit that would exceed 150 characters is rejected whole rather than
                    // truncated: with 148 characters, pasting 5 more gives 153, so nothing is
                    // pasted. Length counts UTF-16 units, so most emoji use 2 or more.
                    BasicTextField(
                        value = textFieldValue,
                        onValueChange = { newValue ->
                            // 限制字数不超过150
                            if (newValue.text.length <= 150) {
                                textFieldValue = newValue
                                commentText = newValue.text
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester)
                            .onFocusChanged { focusState ->
                                if (focusState.isFocused) {
                                    // Real focus always sets both flags, including focus from a
                                    // user tap.
                                    isFocused = true
                                    hasRequestedFocus = true
                                } else {
                                    // A focus loss resets state only after focus was gained or
                                    // requested.
                                    if (hasRequestedFocus) {
                                        isFocused = false
                                        hasRequestedFocus = false
                                    }
                                }
                            },
                        textStyle = TextStyle(
                            fontSize = AppDimens.textSize14,
                            color = AppColors.gray900,
                            lineHeight = AppDimens.textSize20
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                        keyboardActions = KeyboardActions(onSend = {
                            if (commentText.isNotBlank()) {
                                // The flag is set before the call so the uiState effect accepts
                                // the coming Success. Blank or whitespace-only text is ignored,
                                // and repeated sends before Success each call comment again.
                                hasCommentedSuccessfully = true
                                viewModel.comment(commentText, replyTo)
                            }
                        }),
                        singleLine = false,
                        maxLines = 5
                    )
                }

                // 发布按钮
                val canSend = commentText.isNotBlank()
                // The button is disabled and greyed while the text is blank, and its colour
                // follows canSend on each recomposition.
                Box(
                    modifier = Modifier
                        .height(40.dp)
                        .padding(start = AppDimens.padding8)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (canSend) AppColors.tomato else AppColors.gray200)
                        .clickable(enabled = canSend) {
                            // This repeats the blank check from the IME send path, so both submit
                            // routes behave the same.
                            if (commentText.isNotBlank()) {
                                hasCommentedSuccessfully = true
                                viewModel.comment(commentText, replyTo)
                            }
                        }
                        .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding8),
                    contentAlignment = Alignment.Center
                ) {
                    // The label stays white in both states, and only the background changes.
                    AppText(
                        text = "发布",
                        color = AppColors.white,
                        fontSize = AppDimens.textSize14,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Emoji表情条
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .size(40.dp)
                    .padding(horizontal = AppDimens.padding16),
                horizontalArrangement = Arrangement.spacedBy(AppDimens.padding16),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 表情列表
                val emojiList = listOf("👍", "👎", "❤️", "😊", "😢", "🙄", "😂", "🍋")
                // Each emoji becomes a 32 dp tap target in a fixed row.
                emojiList.forEach { emoji ->
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clickable {
                                // 插入表情到光标位置
                                val currentText = textFieldValue.text
                                val selection = textFieldValue.selection
                                // selection.min and selection.max work even for a reversed
                                // selection, and a selected range is replaced: "abcd" with 1..3
                                // selected becomes "a" + emoji + "d".
                                val beforeCursor = currentText.substring(0, selection.min)
                                val afterCursor = currentText.substring(selection.max)

                                // Like typing, an insertion that would pass 150 characters is
                                // dropped entirely.
                                val newText = beforeCursor + emoji + afterCursor
                                // 检查新文本是否超过150字
                                if (newText.length <= 150) {
                                    // 创建新的TextFieldValue，光标放在插入的表情后面
                                    val newCursorPosition = selection.min + emoji.length
                                    // The cursor moves past the inserted emoji by its UTF-16
                                    // length: "ab" with the cursor at 1 plus "👍" (length 2) gives
                                    // "a👍b" with the cursor at 3.
                                    textFieldValue = TextFieldValue(
                                        text = newText,
                                        selection = TextRange(newCursorPosition)
                                    )
                                    // commentText is kept in sync so that emoji-only text enables
                                    // the send button.
                                    commentText = newText
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Emoji render at a fixed 20 sp, independent of the theme text sizes.
                        AppText(
                            text = emoji,
                            fontSize = 20.sp
                        )
                    }
                }
            }

            // 底部占位
            Spacer(modifier = Modifier.height(0.dp))
        }
    }
}
