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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class CheckUidServiceUtils {

    companion object {
        fun appendCommonParams(urlModifier: HttpUrl.Builder) {
            val user = FlipboardManager.instance.user
            // A missing user sends uid 0.
            val uid = (user?.uid ?: 0).toString()
            urlModifier
                .d("jobid", NetworkManager.createRequestId())
                .d("userid", uid)
                .d("udid", FlipboardManager.instance.udid)
                .d("tuuid", FlipboardManager.instance.tuuid)
                .d("ver", FlipboardManager.instance.appVersion)
                .d("device", FlipboardManager.instance.deviceInfo)
            // The hashed Android ID is added only once the privacy protocol has been accepted.
            val privacyProtocolAlreadyShow = SharePreferencesUtils.getBoolean2(appContext(), "key_privacy_already_show", false)
            if (privacyProtocolAlreadyShow) {
                urlModifier.d("aidmd5", JavaUtil.md5(AndroidUtil.getAndroidId(FlipboardApplication.instance)))
            }
            val locale = Locale.getDefault().toString()
            // Falls back to the device default locale when no content guide locale is saved.
            urlModifier.d("locale_cg", FlipboardManager.instance.settingsPrefs.getString("content_guide_locale", locale))
                .d("screensize", Format.format("%.1f", getScreenInch()))
            if (FlipboardManager.instance.trackRunnables) {
                urlModifier.d("flipster", "1")
            }
            // 渠道包
            if(FlipboardManager.isChinaBuild){
                urlModifier.d("variant","china")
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

            var url = HttpUrl.parse(tempUrl + "v1/users/onBoarding/0?")
            // The non-null assertion throws if the base URL cannot be parsed.
            val commonUrl = url!!.newBuilder()
                .apply { appendCommonParams(this) }
            val request = Request.Builder().apply {
                url(commonUrl.build())
                f()
            }.build()
            val client = OkHttpClient()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Both callbacks are posted to the main thread, so callers may touch UI
                    // directly.
                    runOnMain {
                        failCallback.invoke()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    runOnMain {
                        // The body is read inside the main-thread block, so this network read runs
                        // on the main thread.
                        val jsonStr = response.body()?.string()
                        val gson = Gson()
                        try {
                            // Malformed JSON goes to failCallback; a null or empty body may
                            // produce null data passed to successCallback.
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
