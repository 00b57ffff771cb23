/*
 * Two app-wide text composables. The resource-id overload resolves the string with stringResource
 * and passes everything to the String overload. The String overload forwards each argument
 * unchanged to Material 3 Text. Both share defaults, so an unset color or size falls back to
 * style, which defaults to the ambient LocalTextStyle.
 */
package flipboard.cn.ui.components

import androidx.annotation.StringRes
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * App 统一文本组件（字符串资源）
 */
@Composable
fun AppText(
    @StringRes text: Int,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
) {
    // Arguments are passed by position. fontSize and lineHeight are both TextUnit, so reordering
    // parameters in either overload would still compile but swap those values silently.
    AppText(
        stringResource(text),
        modifier,
        color,
        fontSize,
        fontWeight,
        textAlign,
        lineHeight,
        maxLines,
        overflow,
        style
    )
}

/**
 * App 统一文本组件
 */
@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
) {
    // Text takes an unspecified color or size, or a null weight or alignment, from style. For
    // example, Color.Unspecified yields the style's color.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        lineHeight = lineHeight,
        maxLines = maxLines,
        overflow = overflow,
        style = style
    )
}
