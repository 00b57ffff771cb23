/*
 * Sends text to a remote translation API and returns the parsed response as an Observable.
 * translate builds the request URL, adds a time-based salt and an upper-case MD5 signature whose
 * secret comes from buildTranslationKey, then fetches and parses the result on the io scheduler.
 * buildTranslationKey combines two key parts held in the config settings, and isTranslationEnabled
 * reads a config flag.
 */
package flipboard.service

import flipboard.model.YoudaoTranslateResponse
import flipboard.toolbox.HttpUtil
import flipboard.toolbox.JavaUtil
import flipboard.util.fetchObject
import flipboard.util.interleave
import java.net.URL
import rx.Observable
import rx.schedulers.Schedulers

object Translator {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this

    val keywords = listOf("分享", "网页搜索", "翻译")

    fun buildTranslationKey(): String {
        // The settings are read on each call, so a changed config takes effect on the next
        // request.
        val setting = FlipboardManager.instance.configSetting
        val partOne = setting.TranslationKeyPartOne
        val partTwo = setting.TranslationKeyPartTwo
        return interleave(partOne, partTwo)
    }

    fun translate(query: String): Observable<YoudaoTranslateResponse?> {
        return Observable.just("https://openapi.youdao.com/api?q=${HttpUtil.urlEncodeUtf8(query)}&from=auto&to=auto&appKey=YOUR_YOUDAO_APP_KEY&voice=0")
                .map { url ->
                    val salt = System.currentTimeMillis()
                    // Request signature: upper-case MD5 of app key, query, salt and secret key
                    val key = JavaUtil.md5Hex("YOUR_YOUDAO_APP_KEY$query$salt${buildTranslationKey()}").uppercase()
                    "$url&salt=$salt&sign=$key"
                }
                .map { url -> URL(url).fetchObject(YoudaoTranslateResponse::class.java) }
                .subscribeOn(Schedulers.io())

    }

    val isTranslationEnabled: Boolean
        get() = FlipboardManager.instance.getConfig().TranslationEnabled
}
