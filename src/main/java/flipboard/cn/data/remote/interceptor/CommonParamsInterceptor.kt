/*
 * Adds a fixed set of app and device fields (version, os, model, variant and udid) to each
 * outgoing request before it proceeds down the chain. intercept builds the map from AppInfo on
 * every request. It sends GET requests to the URL path and POST or PATCH requests to the body
 * path, and lets other methods pass unchanged. The body path rewrites JSON and form bodies and
 * leaves any other body as it was.
 */
package flipboard.cn.data.remote.interceptor

import flipboard.cn.util.AppInfo
import java.io.IOException
import javax.inject.Inject
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

/**
 * 公共参数拦截器 - 自动添加公共查询参数到请求中
 */
class CommonParamsInterceptor @Inject constructor(
    private val appInfo: AppInfo
) : Interceptor {
    
    companion object {
        private const val TAG = "OkHttpLogger"
    }
    
    override fun intercept(chain: Interceptor.Chain): Response {
        var originalRequest = chain.request()
        
        // 公共参数
        val commonParams = mapOf(
            "version" to appInfo.versionName,
            "os" to appInfo.osVersion,
            "model" to appInfo.deviceModel,
            "variant" to appInfo.variant,
            "udid" to appInfo.installId
        )
        
        // The method is uppercased so that a lowercase name still matches the cases below.
        val method = originalRequest.method.uppercase()

        when(method){
            "GET" -> {
                originalRequest = addParamsToUrl(originalRequest, commonParams)
            }
            "POST", "PATCH" -> {
                originalRequest = addParamsToBody(originalRequest, commonParams)
            }
        }

        return chain.proceed(originalRequest)
    }
    /**
     * 添加公共参数到URL查询参数
     */
    private fun addParamsToUrl(request: Request, commonParams: Map<String, String>): Request {
        // addQueryParameter appends, so a URL that already has a version parameter ends up
        // carrying both values.
        val urlBuilder = request.url.newBuilder()
        
        // 添加公共参数
        commonParams.forEach { (key, value) ->
            urlBuilder.addQueryParameter(key, value)
        }
        
        return request.newBuilder()
            .url(urlBuilder.build())
            .build()
    }
    
    /**
     * 添加公共参数到POST请求的请求体
     */
    private fun addParamsToBody(request: Request, commonParams: Map<String, String>): Request {
        // A POST or PATCH request without a body is forwarded unchanged.
        val requestBody = request.body ?: return request
        
        // 检查Content-Type
        val contentType = request.header("Content-Type")
        
        // The JSON branch is chosen by the request's Content-Type header and tested first, so it
        // takes priority over the FormBody check.
        return when {
            // 处理JSON格式的请求体
            contentType?.contains("application/json") == true -> {
                // 获取原始JSON字符串
                val originalJson = bodyToString(requestBody)
                // The body must parse as a JSON object or this constructor throws. put then
                // overwrites existing keys, so the common values replace any the caller sent under
                // the same names.
                val jsonObject = JSONObject(originalJson)

                // 添加公共参数
                commonParams.forEach { (key, value) ->
                    jsonObject.put(key, value)
                }

                val updatedJson = jsonObject.toString()
                // The rebuilt body is always labelled as UTF-8 JSON, whatever charset the original
                // body declared.
                val newRequestBody = updatedJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                request.newBuilder()
                    .method(request.method, newRequestBody)
                    .build()
            }
            // 处理Form格式的请求体
            requestBody is FormBody -> {
                // Existing fields are copied first and the common params are appended after them,
                // so a name that is already present ends up twice.
                val formBodyBuilder = FormBody.Builder()

                // 复制原有的表单参数
                for (i in 0 until requestBody.size) {
                    // name(i) and value(i) return decoded strings, and add encodes them again, so
                    // the copied pairs keep their values.
                    formBodyBuilder.add(requestBody.name(i), requestBody.value(i))
                }

                // 添加公共参数
                commonParams.forEach { (key, value) ->
                    formBodyBuilder.add(key, value)
                }

                request.newBuilder()
                    .method(request.method, formBodyBuilder.build())
                    .build()
            }
            // 其他类型的请求体不做处理
            else -> {
                request
            }
        }
    }
    
    /**
     * 将RequestBody转换为字符串
     */
    private fun bodyToString(requestBody: RequestBody): String {
        return try {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            // The body is read as UTF-8. If writing fails, the result is "{}", which leaves a JSON
            // body holding only the common params.
            buffer.readUtf8()
        } catch (e: IOException) {
            "{}"
        }
    }
}
