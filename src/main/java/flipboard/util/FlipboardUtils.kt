/*
 * Holds loose helpers shared across screens: count formatting, device and theme checks, link
 * extraction, file reading and building styled text. The span helpers write into a caller-owned
 * SpannableStringBuilder, putting an icon over a range of characters and, where taps are wanted, a
 * ClickableSpan on the same range. Click handlers and dialogs cast the Context to
 * FlipboardActivity, so those callers must pass one. Some device lists come from remote config,
 * with built-in fallbacks.
 */
package flipboard.util

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import flipboard.activities.AgentWebViewActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.JsWebViewActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.dialog.BattleTipDialogFragment
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.ActionURL
import flipboard.model.PostCommonUsage
import flipboard.model.User
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.widget.CenterAlignImageSpan
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Counts up to 999 come back as plain digits. Larger counts are divided by a thousand exactly
 * (BigDecimal with scale 3), floored to one decimal and stripped of a trailing zero: 1234 gives
 * 1.2K, 1999 gives 1.9K and 5000 gives 5K. Only counts above 100000 become 100K+, so 100000 itself
 * gives 100K.
 */
fun formatCount(dataCount: Int): String {
    var formatCount = dataCount.toString()
    val df = DecimalFormat("0.#").apply {
        roundingMode = RoundingMode.FLOOR
    }
    if (dataCount > 100000) {
        formatCount = "100K+"
    } else if (dataCount > 999) {
        formatCount = df.format(BigDecimal.valueOf(dataCount.toLong(), 3)).toString() + "K"
    }
    return formatCount
}

fun isHarmonyOs(): Boolean {
    return try {
        val buildExClass = Class.forName("com.huawei.system.BuildEx")
        // The method is static, so the class object passed to invoke is ignored as a receiver.
        val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
        "Harmony".equals(osBrand.toString(), true)
    } catch (e: Throwable) {
        // Any failure, including the class or method being absent on the device, means false.
        false
    }
}

//用于判断华为手机是否支持检测手机姿态
fun hasHuaweiPostureSensor(): Boolean {
    val manufacturer = Build.MANUFACTURER
    // The manufacturer is compared case-insensitively first, so the system feature is queried only
    // on matching devices; both must hold.
    return "HUAWEI".equals(manufacturer, true) && getAppContext().packageManager.hasSystemFeature("com.huawei.hardware.sensor.posture")
}

/**
 * 判断当前是否深色模式
 */
fun isDarkMode(context: Context): Boolean {
    val resources = context.resources
    val configuration = resources.configuration
    // Masking keeps only the night bits of uiMode, so an undefined night mode counts as not dark.
    val currentMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return currentMode == Configuration.UI_MODE_NIGHT_YES
}

/**
 * Returns http(s) links in the order found, followed by all flipboardcn deep links, so the list is
 * not in text order overall. Duplicates are kept, and empty text gives an empty list.
 */
fun extractLinks(text: String): List<String> {
    val links = mutableListOf<String>()
    // The host must end in a dot and 2 to 4 letters, with an optional port and path. Unlike the
    // deep-link pattern, the path may contain parentheses.
    val httpPattern = Pattern.compile("((http[s]{0,1})://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#\$%^&*+?:_/=<>()]*)?)")
    val deepLinkPattern = Pattern.compile("(flipboardcn://[a-zA-Z0-9.\\-]+(/[a-zA-Z0-9.\\-~!@#\$%^&*+?:_/=<>]*)?)")

    var matcher: Matcher = httpPattern.matcher(text)
    while (matcher.find()) {
        val httpUrl = text.subSequence(matcher.start(), matcher.end())
        links.add(httpUrl.toString())
    }

    matcher = deepLinkPattern.matcher(text)
    while (matcher.find()) {
        val deepLinkUrl = text.subSequence(matcher.start(), matcher.end())
        links.add(deepLinkUrl.toString())
    }
    return links
}

/**
 * [text] with each of [links] replaced by [anchor] of it, in one pass, the longest link first, so
 * no anchor is rewritten by a later link.
 */
fun replaceLinks(text: String, links: List<String>, anchor: (String) -> String): String =
    if (links.isEmpty()) text
    else Regex(links.distinct().sortedByDescending { it.length }.joinToString("|") { Regex.escape(it) }).replace(text) { anchor(it.value) }

/**
 * A null path gives null without touching disk. Any read failure is printed and also gives null,
 * so callers cannot tell the two cases apart.
 */
fun readFileText(path: String?): String? {
    return try {
        path?.let {
            File(it).readText()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * The tap casts context to FlipboardActivity and throws a ClassCastException for any other
 * Context.
 */
fun bindBattleBadgeView(context: Context, battleLevelView: ImageView, resId: Int, battleBadge: User.Badge) {
    setVisible(battleLevelView)
    battleLevelView.setImageResource(resId)
    battleLevelView.setOnClickListener { _ ->
        BattleTipDialogFragment.newInstance(battleBadge, false).showDialog(context as FlipboardActivity, "BattleTipDialogFragment")
    }
}

fun setBoldSpan(spannableStringBuilder: SpannableStringBuilder, allContent: String, partContent: String) {
    // 设置文字加粗
    if (allContent.contains(partContent)) {
        // Only the first occurrence is bolded, and its offsets come from allContent, so the
        // builder's text must match allContent for the bold to land on the right characters.
        val nickStart = allContent.indexOf(partContent)
        val nickEnd = nickStart + partContent.length
        if (nickStart >= 0 && nickEnd <= allContent.length) {
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), nickStart, nickEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

fun setIconSpan(context: Context, spannableStringBuilder: SpannableStringBuilder, allText: String, partContent: String, iconRes: Int,
                isLevelBadge: Boolean = false, clickIconType: String = "", battleBadge: User.Badge? = null) {
    if (spannableStringBuilder.contains(partContent)) {
        // Only the first occurrence in the builder is used. The icon is drawn over those
        // characters at the drawable's intrinsic size.
        val levelStart = spannableStringBuilder.indexOf(partContent)
        val levelEnd = levelStart + partContent.length
        if (levelStart >= 0 && levelEnd <= spannableStringBuilder.length) {
            val levelIcon = context.resources.getDrawable(iconRes)
            levelIcon.setBounds(0, 0, levelIcon.intrinsicWidth, levelIcon.intrinsicHeight)
            spannableStringBuilder.setSpan(CenterAlignImageSpan(levelIcon), levelStart, levelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (isLevelBadge) {
                // A non-null battleBadge opens its tip dialog. Separately, a clickIconType of
                // ziner or picker opens the matching dialog, so one tap can show both. Any other
                // type, including the default empty string, adds no dialog.
                val levelClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        battleBadge?.let {
                            BattleTipDialogFragment.newInstance(it, false).showDialog(context as FlipboardActivity, "BattleTipDialogFragment")
                        }
                        if (clickIconType == "ziner") {
                            FlipboardUtil.showZinerDialog(context as FlipboardActivity)
                        } else if (clickIconType == "picker") {
                            FlipboardUtil.showEditorPickDialog(context as FlipboardActivity)
                        }
                    }
                }
                spannableStringBuilder.setSpan(levelClickableSpan, levelStart, levelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}

/**
 * Draws the vote icon at 16dp square over the builder's first character, so the builder must hold
 * at least one character.
 */
fun appendVoteIcon(context: Context, spannableStringBuilder: SpannableStringBuilder) {
    val voteIcon = context.resources.getDrawable(R.mipmap.ic_vote_title_icon)
    //设置icon图标大小
    voteIcon.setBounds(0, 0, AndroidUtil.dpToPx(context, 16f), AndroidUtil.dpToPx(context, 16f))
    //替换文本
    spannableStringBuilder.setSpan(CenterAlignImageSpan(voteIcon), 0, 1, 1)
}

/**
 * Turns each HTML link into a tappable icon covering the link's text, with imgWidth and imgHeight
 * in dp. An http link gets the link icon and opens in a web view through an external-link notice
 * page that carries the URI-encoded address. A deep link gets the deep-link icon and goes to
 * DeepLinkRouter with the source post. Empty or null html yields an empty builder.
 */
fun buildHtmlText(context: Context, html: String?, imgWidth: Float, imgHeight: Float, usage: PostCommonUsage? = null): SpannableStringBuilder {
    return if (TextUtils.isEmpty(html)) {
        SpannableStringBuilder(html ?: "")
    } else {
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Newlines become <br /> first because HTML parsing would collapse them into spaces.
            Html.fromHtml(html?.replace("\n", "<br />"), Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(html?.replace("\n", "<br />"))
        }
        // The span rewrite needs a mutable builder; otherwise the raw html is returned as plain
        // text, markup included.
        if (spanned is SpannableStringBuilder) {
            val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
            if (spans?.isNotEmpty()!!) {
                for (urlSpan in spans) {
                    val start = spanned.getSpanStart(urlSpan)
                    val end = spanned.getSpanEnd(urlSpan)
                    var url = ""
                    if (urlSpan is URLSpan) {
                        url = urlSpan.url
                        // Every URLSpan is removed here. A link that matches neither pattern stays
                        // as plain text you cannot tap, and a link that matches both gets both
                        // sets of spans.
                        spanned.removeSpan(urlSpan)
                        if (RegexUtil.isHttpUrl(url)) {
                            val deeplinkIcon = context.resources.getDrawable(R.drawable.ic_html_link)
                            //设置icon图标大小
                            deeplinkIcon.setBounds(0, 0, AndroidUtil.dpToPx(context, imgWidth), AndroidUtil.dpToPx(context, imgHeight))
                            spanned.setSpan(CenterAlignImageSpan(deeplinkIcon), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            //点击事件
                            val urlExt = url
                            val clickableSpan = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // Starts the page only from a FlipboardActivity context, and
                                    // logs usage only when a PostCommonUsage was given.
                                    if (urlExt.isNotBlank() && context is FlipboardActivity) {
                                        usage?.let { UsageEventUtils.logPostLinkClick(it, urlExt) }
                                        context.startActivity(JsWebViewActivity.createIntent(context, "https://www.news-app.example/safety/external-link?link=" + Uri.encode(url), "", true))
                                    }
                                }
                            }
                            spanned.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        if (RegexUtil.isDeepLinkUrl(url)) {
                            val userLinkIcon = context.resources.getDrawable(R.drawable.ic_html_deeplink)
                            //设置icon图标大小
                            userLinkIcon.setBounds(0, 0, AndroidUtil.dpToPx(context, imgWidth), AndroidUtil.dpToPx(context, imgHeight))
                            spanned.setSpan(CenterAlignImageSpan(userLinkIcon), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            //点击事件
                            val urlExt = url
                            val clickableSpan = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    usage?.let { UsageEventUtils.logPostLinkClick(it, urlExt) }
                                    DeepLinkRouter.openActionURL(ActionURL(urlExt, "", "", ""), "post")
                                }
                            }
                            spanned.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
            spanned
        } else {
            SpannableStringBuilder(html)
        }
    }
}

fun shouldUsePhoneStyle(): Boolean {
    val defaultDenyList = listOf("TAH-AN00", "TAH-N29", "TAH-AN00m", "TAH-N29m", "RLI-AN00", "RLI-N29", "RHA-AN00m", "RHA-N29m", "TXL-AN10", "TXL-AN00", "TXL-NX9")
    var configDenyList = FlipboardManager.instance.configSetting.ShouldUsePhoneStyleModel
    // A config list, when present, replaces the built-in list entirely rather than adding to it.
    // Matching is exact and case-sensitive on the trimmed model name.
    return (if (configDenyList != null) configDenyList else defaultDenyList).contains(Build.MODEL.trim())
}

/**
 * With isShowRest, the notice describes the viewer's own ban and its formatted end time; otherwise
 * it describes another user's ban with no time. The longer notice becomes the dialog title and the
 * short status its message. Both buttons dismiss the dialog, and the positive one also opens the
 * community rules page.
 */
fun showMuteDialog(context: Context, time: Long, isShowRest: Boolean) {
    val formatTime = TimeUtil.formatFullDateTime(time)
    val messageString = if (isShowRest) {
        "由于违反示例资讯社区规范，您已被禁言，将于$formatTime" + "后恢复正常使用"
    } else {
        "由于违反示例资讯社区规范,该用户已被禁言"
    }
    val builder = FLAlertDialog.Builder(context).setMessage(
            if (isShowRest) {
                "您还在禁言状态"
            } else {
                "用户已禁言"
            }
    ).setTitle(messageString).setPositiveButton("社区规范") { dialog, _ ->
        (context as FlipboardActivity).dismissDialog(dialog)
        context.startActivity(AgentWebViewActivity.createIntent(context, "https://www.news-app.example/community-coc", "社区规范", true))
    }
            .setNegativeButton("知道了") { dialog, _ ->
                (context as FlipboardActivity).dismissDialog(dialog)
            }
    (context as FlipboardActivity).showAlertDialog(builder)
}

fun isSamsungS8Model(): Boolean {
    val defaultDenyList = listOf("SM-G9500", "SM-G9550")
    // Exact, case-sensitive match of the trimmed model name against two models.
    return defaultDenyList.contains(Build.MODEL.trim())
}

fun isSamsungS8Device(): Boolean {
    return isSamsungS8Model()
}

/** The "you are muted until ..." notice of a no-post ban shown over this screen. */
fun Context.banNopostTip(time: Long, isShowRest: Boolean) = showMuteDialog(this, time, isShowRest)
