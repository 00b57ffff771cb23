/*
 * Html.TagHandler that colours text between the configured highlight tag's opening and closing
 * with targetColor. On an opening tag it drops a zero-width marker at the current end of the
 * output. On the closing tag it takes the last marker, removes it and spans marker-to-end with a
 * ForegroundColorSpan. Each closing tag therefore needs an earlier opening.
 */
package flipboard.model

import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.annotation.ColorInt

import flipboard.service.FlipboardManager

import org.xml.sax.XMLReader

/**
 * 支持自定义 html 标签：配置中的搜索高亮标签内的文字以 targetColor 着色
 */
class FlTagHandler(
        @ColorInt private val targetColor: Int
) : Html.TagHandler {

    /**
     * The tag name is fetched from config once, when the handler is created.
     */
    internal var configSetting: ConfigSetting = FlipboardManager.instance.getConfigSetting()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        // The match ignores case; every other tag is left untouched.
        if (tag.equals(configSetting.searchHighLightTag, ignoreCase = true)){
            if (opening) {
                start(output as SpannableStringBuilder, FLMark())
            } else {
                end(output as SpannableStringBuilder, FLMark::class.java, ForegroundColorSpan(targetColor))
            }
        }
    }

    private fun start(text: SpannableStringBuilder, mark: FLMark) {
        val len = text.length
        // A zero-length MARK_MARK span keeps text appended later after the mark, so the mark stays
        // at the start of the highlighted text.
        text.setSpan(mark, len,  len, Spanned.SPAN_MARK_MARK)
    }

    private fun end(text: SpannableStringBuilder, kind: Class<FLMark>, repl: Any) {
        val len = text.length
        val obj: Any? = getLast(text, kind)
        val where: Int = text.getSpanStart(obj)
        text.removeSpan(obj)
        // For example, a mark at 5 and a closing at length 9 colour 5..9. An empty tag gives where
        // == len and adds no span.
        if (where != len) {
            text.setSpan(repl, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun getLast(text: Spanned, kind: Class<*>): Any? {
        // Takes the last matching mark in the array, or null when none exists.
        val objs: Array<out Any?> = text.getSpans(0, text.length, kind)
        if (objs.isEmpty()) {
            return null
        } else {
            return objs[objs.size - 1]
        }
    }
}
