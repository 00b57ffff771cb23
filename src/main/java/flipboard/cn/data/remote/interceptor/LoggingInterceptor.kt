/*
 * Passes each request down the chain and returns the response unchanged. It also holds helpers
 * that log a response's status, URL, timing, headers and full body under the OkHttpLogger tag,
 * with long bodies split into pieces.
 */
package flipboard.cn.data.remote.interceptor

import android.util.Log
import java.nio.charset.StandardCharsets
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody

/**
 * 网络请求日志拦截器 - 统一使用 OkHttpLogger 标签
 */
class LoggingInterceptor : Interceptor {
    
    private val utf8 = StandardCharsets.UTF_8
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        
        val startTime = System.nanoTime()
        val response = chain.proceed(request)
        
        return response
    }
    
    private fun logResponse(response: Response, tookMs: Long) {
        Log.d(TAG, "⬇️ RESPONSE: ${response.code} ${response.message} FROM ${response.request.url} IN ${tookMs}ms")
        
        logHeaders(response.headers)
        
        val responseBody = response.body
        
        // Only responses that are expected to carry a body get the body section.
        if (response.promisesBody()) {
            val contentLength = responseBody!!.contentLength()
            // contentLength is -1 when the length is not known.
            val bodySize = if (contentLength != -1L) "$contentLength byte" else "unknow length"
            Log.d(TAG, "📄 RESPONSE BODY ($bodySize):")

            val source = responseBody.source()
            // Asks the source to buffer the whole body. The clone below reads a copy, so the
            // buffered bytes remain for whoever consumes the body next.
            source.request(Long.MAX_VALUE) // 缓冲整个主体
            val buffer = source.buffer
            
            // The charset comes from the body's Content-Type, falling back to UTF-8.
            val charset = responseBody.contentType()?.charset(utf8) ?: utf8
            
            // A declared length of 0 skips reading, while an unknown length of -1 still reads the
            // body.
            if (contentLength != 0L) {
                // 长内容按每段4000字符分段输出
                val bodyString = buffer.clone().readString(charset)
                // A 9000-character body is logged as the slices 0 to 4000, 4000 to 8000 and 8000
                // to 9000.
                if (bodyString.length > 4000) {
                    var i = 0
                    while (i < bodyString.length) {
                        val end = minOf(bodyString.length, i + 4000)
                        Log.d(TAG, bodyString.substring(i, end))
                        i = end
                    }
                } else {
                    Log.d(TAG, bodyString)
                }
            }
            Log.d(TAG, "🔚 HTTP END")
        }
    }
    
    private fun logHeaders(headers: Headers) {
        if (headers.size > 0) {
            Log.d(TAG, "📋 REQUEST HEADER:")
            for (i in 0 until headers.size) {
                Log.d(TAG, "   ${headers.name(i)}: ${headers.value(i)}")
            }
        }
    }
    
    companion object {
        private const val TAG = "OkHttpLogger" // 统一的日志标签
    }
}
