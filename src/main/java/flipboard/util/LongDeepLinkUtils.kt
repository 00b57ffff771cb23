/*
 * Expands the short link in a deep link's "url" query parameter to the address it redirects to,
 * and writes the result into a NotificationMessage. callLongUrl issues a GET with OkHttp and
 * reports the URL of the last request made. getLongUrlDeepLink splices that URL into the deep
 * link, and changeLongUrlNotificationMessage stores the result on the message. When there is no
 * url to expand, or the request fails, the callback receives the unchanged link.
 */
package flipboard.util

import android.net.Uri

import flipboard.model.NotificationMessage

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 把deeplink中的短链替换成长链
 */

class LongDeepLinkUtils {
    companion object {

        fun callLongUrl(
            url: String?,
            success: ((response: String) -> Unit)?,
            failed: (() -> Unit)?
        ) {
            val request = Request.Builder()
                .url(url ?: "")
                .get()
                .build()

            val client = OkHttpClient()

            val call = client.newCall(request);

            // enqueue runs the request on OkHttp's own threads; observeOn moves both the success
            // and failure callbacks to the main thread.
            Observable.create(Observable.OnSubscribe<String?> { subscriber ->
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // The IOException is replaced by a generic Throwable, so the failed
                        // callback receives no detail.
                        subscriber.onError(Throwable("failed"))
                        subscriber.onCompleted();
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // 跟随重定向后最终请求的地址即为长链
                        val longUrl = response.request.url.toString()
                        // Only the final URL is needed, so the response is closed without reading
                        // its body.
                        response.close()
                        subscriber.onNext(longUrl)
                        subscriber.onCompleted();
                    }
                })
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { longUrl ->
                        success?.invoke(longUrl.orEmpty())
                        // Logs the original short url, not the expanded one.
                        getLog().debug("urlurl:" + url)
                    },
                    {
                        failed?.invoke()
                    }
                )
        }

        /**
         * 替换NotificationMessage中的deeplink
         */
        fun changeLongUrlNotificationMessage(
            notificationMessage: NotificationMessage?,
            success: ((response: NotificationMessage?) -> Unit)?
        ) {
            // A null message, or one not marked isShortDL, is handed back untouched.
            if (notificationMessage == null || !notificationMessage.isShortDL) {
                success?.invoke(notificationMessage)
                return
            }
            val orgDeepLink = notificationMessage.actionURL?.deepLink

            if (orgDeepLink != null) {
                // The deep link is replaced in place on the same message object before that object
                // is handed back.
                LongDeepLinkUtils.getLongUrlDeepLink(orgDeepLink) { longUrlDeepLink ->
                    notificationMessage.actionURL?.deepLink = longUrlDeepLink
                    success?.invoke(notificationMessage)
                }
            }else{
                success?.invoke(notificationMessage)
            }
        }

        /**
         * 替换deepLink中的url，短链变成长链
         */
        fun getLongUrlDeepLink(deepLink: String, success: ((response: String) -> Unit)?) {
            val parse = Uri.parse(deepLink)
            val url = parse.getQueryParameter("url")

            // Without a url parameter there is nothing to expand, so the deep link is returned as
            // given.
            if (url == null || url.isBlank()) {
                success?.invoke(deepLink)
                return
            }

            callLongUrl(url, { longUrl ->
                val shortUrlEncode = Uri.encode(url)
                val longUrlEncode = Uri.encode(longUrl)
                // getQueryParameter yields the decoded value, so the first replace matches the
                // percent-encoded form as it sits in the deep link, and the second catches a raw
                // copy; both insert the long URL encoded.
                val longDeepLink =
                    deepLink.replace(shortUrlEncode, longUrlEncode).replace(url, longUrlEncode)
                success?.invoke(longDeepLink)
            }, {
                success?.invoke(deepLink)
            })
        }

    }

}
