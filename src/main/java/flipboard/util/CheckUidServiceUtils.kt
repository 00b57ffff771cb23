/*
 * Fetches the onBoarding record for the current user from the Flap server with an asynchronous
 * OkHttp GET. appendCommonParams adds user, device and app identifiers plus optional flags to a
 * URL builder. checkUid builds the URL, applies those parameters and parses the JSON reply into
 * OnBoarding. Every outcome is posted to the main thread: a failed call, an unreadable body or a
 * parse error goes to failCallback, and a parsed object goes to successCallback.
 */
package flipboard.util

import com.google.gson.Gson
import flipboard.app.FlipboardApplication
import flipboard.io.NetworkManager
import flipboard.model.OnBoarding
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.Format
import flipboard.toolbox.JavaUtil
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class CheckUidServiceUtils {

    companion object {
        fun appendCommonParams(urlModifier: HttpUrl.Builder) {
            val user = FlipboardManager.instance.user
            // With no user, userid is sent as "0".
            val uid = (user?.uid ?: 0).toString()
            urlModifier
                .addQueryParameter("jobid", NetworkManager.createRequestId())
                .addQueryParameter("userid", uid)
                .addQueryParameter("udid", FlipboardManager.instance.udid)
                .addQueryParameter("tuuid", FlipboardManager.instance.tuuid)
                .addQueryParameter("ver", FlipboardManager.instance.appVersion)
                .addQueryParameter("device", FlipboardManager.instance.deviceInfo)
            // The Android ID hash is added only after the privacy protocol has been agreed to,
            // using the same preference flag that CheckShowPrivacyProtocolManager writes.
            val privacyProtocolAlreadyShow = SharePreferencesUtils.getBoolean2(appContext(), "key_privacy_already_show", false)
            if (privacyProtocolAlreadyShow) {
                urlModifier.addQueryParameter("aidmd5", JavaUtil.md5(AndroidUtil.getAndroidId(FlipboardApplication.instance)))
            }
            val locale = Locale.getDefault().toString()
            // A saved content-guide locale takes precedence; the device default, such as "zh_CN",
            // is used only when none is stored.
            urlModifier.addQueryParameter("locale_cg", FlipboardManager.instance.settingsPrefs.getString("content_guide_locale", locale))
                .addQueryParameter("screensize", Format.format("%.1f", screenInch))
            if (FlipboardManager.instance.trackRunnables) {
                urlModifier.addQueryParameter("flipster", "1")
            }
            // 渠道包
            if(FlipboardManager.isChinaBuild){
                urlModifier.addQueryParameter("variant","china")
            }
        }


        fun checkUid(successCallback: (OnBoarding) -> Unit, failCallback: () -> Unit) {
            val baseUrl = FlapClient.getServerBaseUrl()
            val tempUrl = baseUrl.let {
                if (it.endsWith("/")) {
                    it
                } else {
                    "$it/"
                }
            }

            var url = (tempUrl + "v1/users/onBoarding/0?").toHttpUrlOrNull()
            // If the base URL does not parse as an http(s) URL, the !! throws right away to the
            // caller, and neither callback runs.
            val commonUrl = url!!.newBuilder()
                .apply { appendCommonParams(this) }
            val request = Request.Builder().apply {
                url(commonUrl.build())
                get()
            }.build()
            // A new client is created for each call, so it shares no connection pool or settings
            // with other OkHttpClient instances.
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnMainThread {
                        failCallback.invoke()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read on the network thread before posting to the main thread.
                    val jsonStr = try {
                        response.body?.string()
                    } catch (e: Exception) {
                        runOnMainThread {
                            failCallback.invoke()
                        }
                        // Returning here keeps the success block below from being posted as well
                        // after a failure.
                        return
                    }
                    runOnMainThread {
                        val gson = Gson()
                        try {
                            // Parsing runs inside the posted block, on the main thread, so
                            // malformed JSON ends in failCallback instead of an uncaught
                            // exception.
                            val data = gson.fromJson(jsonStr, OnBoarding::class.java)
                            successCallback.invoke(data)
                        } catch (e: Exception) {
                            failCallback.invoke()
                        }
                    }
                }
            })
        }
    }
}
