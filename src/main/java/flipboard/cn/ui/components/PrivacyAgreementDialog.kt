/*
 * Shows a consent dialog that asks the user to accept the terms of use and the privacy policy
 * before going on. PrivacyAgreementDialog builds an AlertDialog whose scrollable body holds a
 * greeting, a paragraph with two inline links (IntroTextWithLinks), six point texts and a bottom
 * row with the same two links (LinksSection). Every link tap goes up through onOpenUrl with the
 * matching URL constant and a Chinese title, so the caller decides how to open the page. Outside
 * taps and back presses do nothing, which leaves the two buttons as the only way to respond.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

import flipboard.cn.R
import flipboard.cn.ui.theme.AppDimens

private const val PRIVACY_URL = "https://www.reader.example/privacy"
private const val TERMS_URL = "https://www.reader.example/terms"

@Composable
fun PrivacyAgreementDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    onOpenUrl: (url: String, title: String?) -> Unit
) {
    // The scroll position is remembered across recompositions, and the scroll lets the six points
    // fit on short screens.
    val scrollState = rememberScrollState()

    // AlertDialog stays visible while it is composed and neither button hides it, so the caller
    // must stop composing it inside onAgree or onDisagree.
    AlertDialog(
        onDismissRequest = { /* 禁止点击外部关闭，必须选择 同意/仍不同意 */ },
        title = { Text(stringResource(R.string.privacy_dialog_title)) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(AppDimens.spacer12)
            ) {
                Text(
                    text = stringResource(R.string.privacy_dialog_greeting),
                    style = MaterialTheme.typography.bodyMedium
                )

                // These labels become the title argument of onOpenUrl, and they match the literals
                // in the LinksSection call below, so both routes pass the same titles.
                val termsLabel = "使用条款"
                val privacyLabel = "隐私政策"
                IntroTextWithLinks(
                    onTermsClick = { onOpenUrl(TERMS_URL, termsLabel) },
                    onPrivacyClick = { onOpenUrl(PRIVACY_URL, privacyLabel) }
                )

                // The six points come from string resources in fixed order, all in the smaller
                // body style.
                Text(stringResource(R.string.privacy_dialog_point_1), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.privacy_dialog_point_2), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.privacy_dialog_point_3), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.privacy_dialog_point_4), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.privacy_dialog_point_5), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.privacy_dialog_point_6), style = MaterialTheme.typography.bodySmall)

                LinksSection(
                    onTermsClick = { onOpenUrl(TERMS_URL, "使用条款") },
                    onPrivacyClick = { onOpenUrl(PRIVACY_URL, "隐私政策") }
                )
            }
        },
        confirmButton = {
            Button(
                onClick = onAgree,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                Text("同意并继续")
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDisagree) {
                Text("仍不同意")
            }
        }
    )
}

/**
 * Builds one paragraph in which two spans carry the tags TERMS and PRIVACY. ClickableText reports
 * the tapped character offset, and the handler looks up each tag's annotations at that offset, so
 * a tap on plain text calls nothing.
 */
@Composable
private fun IntroTextWithLinks(
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit
) {
    // 构建一段可注解的文本：普通文字使用 onSurface 颜色，链接使用主题色并加下划线
    val primary = MaterialTheme.colorScheme.primary
    val normalText = MaterialTheme.colorScheme.onSurface
    
    val annotated = buildAnnotatedString {
        withStyle(SpanStyle(color = normalText)) {
            append("请认真阅读我们依据最新的法律法规要求更新的")
        }
        // Each push/pop pair limits the annotation to the bracketed text. The lead sentence has 21
        // characters, so 《使用条款》 covers offsets 21 to 26 and a tap at 23 matches TERMS. Without pop
        // the tag would also cover the text that follows it.
        pushStringAnnotation(tag = "TERMS", annotation = TERMS_URL)
        withStyle(style = SpanStyle(color = primary, textDecoration = TextDecoration.Underline)) {
            append("《使用条款》")
        }
        pop()
        withStyle(SpanStyle(color = normalText)) { append("和") }
        // 《隐私政策》 starts after "和" at offset 27, so it covers offsets 28 to 33, and offset 27
        // matches neither tag.
        pushStringAnnotation(tag = "PRIVACY", annotation = PRIVACY_URL)
        withStyle(style = SpanStyle(color = primary, textDecoration = TextDecoration.Underline)) {
            append("《隐私政策》")
        }
        pop()
        // The closing sentence has no annotation, so taps on it do nothing.
        withStyle(SpanStyle(color = normalText)) { append("(点击阅读完整版)，我们将依据以上政策条款来帮助您了解我们在收集，使用，存储和共享您个人信息的情况以及您享有的相关权利。") }
    }

    // Both lookups run on every tap, but the two tagged ranges don't overlap, so at most one
    // callback fires.
    ClickableText(
        text = annotated,
        style = MaterialTheme.typography.bodyMedium,
        onClick = { offset ->
            annotated.getStringAnnotations(tag = "TERMS", start = offset, end = offset).firstOrNull()?.let {
                onTermsClick()
            }
            annotated.getStringAnnotations(tag = "PRIVACY", start = offset, end = offset).firstOrNull()?.let {
                onPrivacyClick()
            }
        }
    )
}

/**
 * Each link is its own ClickableText whose onClick ignores the offset, so a tap anywhere on a link
 * calls its callback.
 */
@Composable
private fun LinksSection(
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit
) {
    // 底部两个链接以主题色加下划线显示
    val primary = MaterialTheme.colorScheme.primary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppDimens.padding8),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(AppDimens.spacer16)
    ) {
        val termsText = buildAnnotatedString {
            pushStringAnnotation(tag = "TERMS", annotation = TERMS_URL)
            withStyle(SpanStyle(color = primary, textDecoration = TextDecoration.Underline)) {
                // stringResource can be called here because buildAnnotatedString is inline and
                // runs its builder in the composable scope.
                append(stringResource(R.string.privacy_dialog_terms))
            }
            pop()
        }
        val privacyText = buildAnnotatedString {
            pushStringAnnotation(tag = "PRIVACY", annotation = PRIVACY_URL)
            withStyle(SpanStyle(color = primary, textDecoration = TextDecoration.Underline)) {
                append(stringResource(R.string.privacy_dialog_privacy))
            }
            pop()
        }
        ClickableText(
            text = termsText,
            style = MaterialTheme.typography.bodyMedium,
            onClick = { onTermsClick() }
        )
        ClickableText(
            text = privacyText,
            style = MaterialTheme.typography.bodyMedium,
            onClick = { onPrivacyClick() }
        )
    }
}
