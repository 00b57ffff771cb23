/*
 * A single-field text editor screen. The text and cursor live in a remembered TextFieldValue, and
 * any edit that would make the text longer than maxLength is refused. A counter under the field
 * shows the current length against the limit. The save action passes the current text to onSave
 * and hides the keyboard. Focus is requested once after the first composition, so the field is
 * ready for typing on entry.
 */
package flipboard.cn.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun EditProfileItemScreen(
    title: String = "",
    initialValue: String = "",
    maxLength: Int = 15,
    onSave: (String) -> Unit = {},
    onNavigateBack: () -> Unit = {}
) {
    // The cursor starts at the end of initialValue, so "abc" gives TextRange(3) and typing
    // appends. Because remember has no key, a later change to initialValue is ignored while the
    // screen stays composed.
    var textFieldValue by remember { mutableStateOf(TextFieldValue(initialValue, TextRange(initialValue.length))) }

    // The requester only works once the focusRequester modifier below has attached it to the
    // field. The LaunchedEffect at the end runs after composition, by which point it is attached.
    val focusRequester = remember { FocusRequester() }
    // The controller can be null, which is why every use goes through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    AppScaffold(
        title = title,
        onBackClick = onNavigateBack,
        actions = {
            AppText(
                R.string.btn_save,
                modifier = Modifier
                    .padding(end = AppDimens.padding16)
                    .background(AppColors.transparent)
                    .padding(AppDimens.padding8)
                    .noRippleClickable {
                        // Only the text is handed over, not the selection. Saving does not call
                        // onNavigateBack, so leaving the screen is up to the caller.
                        onSave(textFieldValue.text)
                        keyboardController?.hide()
                    },
                color = AppColors.black
            )
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .background(AppColors.gray100)
                    .padding(vertical = AppDimens.padding16)
            ) {
                OutlinedTextField(
                    value = textFieldValue,
                    onValueChange = {
                        if (it.text.length <= maxLength) {
                            // An edit is accepted only if its result fits the limit; otherwise the
                            // old value stays. A paste is dropped whole rather than cut short.
                            // With maxLength 15 and 14 characters present, pasting 3 gives 17, so
                            // nothing changes.
                            textFieldValue = it
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(AppDimens.height128)
                        .background(AppColors.white)
                        .focusRequester(focusRequester),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboardController?.hide()
                        }
                    ),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = AppColors.white,
                        unfocusedContainerColor = AppColors.white,
                        focusedBorderColor = AppColors.transparent,
                        unfocusedBorderColor = AppColors.transparent
                    )
                )

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.white)
                ) {
                    // This counts String.length, the same UTF-16 measure the limit check uses, so
                    // "hello" with the default limit shows "5/15".
                    AppText(
                        text = "${textFieldValue.text.length}/$maxLength",
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = AppDimens.padding16),
                        color = AppColors.gray400
                    )
                }
            }
        }
    )
    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

}
