/*
 * Adds a Bearer Authorization header to each outgoing request when the session holds a non-blank
 * token, and otherwise forwards the request untouched.
 */
package flipboard.cn.data.remote.interceptor

import flipboard.cn.data.local.SessionManager
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 认证拦截器 - 自动添加Bearer Token到请求头
 */
class AuthInterceptor @Inject constructor(
    private val sessionManager: SessionManager
) : Interceptor {
    
    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
        private const val TAG = "OkHttpLogger"
        private const val TOKEN_TYPE = "Bearer"
    }
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        
        // 获取当前token
        val token = sessionManager.authToken.value
        
        // 如果有token，添加到请求头
        val newRequest = if (!token.isNullOrBlank()) {
            // For a token abc, the header value becomes "Bearer abc".
            originalRequest.addAuthHeader("$TOKEN_TYPE $token")
        } else {
            originalRequest
        }
        
        return chain.proceed(newRequest)
    }
    
    /**
     * 添加认证头到请求
     */
    private fun Request.addAuthHeader(authHeader: String): Request {
        // header() replaces any Authorization value already on the request rather than adding a
        // second one.
        return this.newBuilder()
            .header(HEADER_AUTHORIZATION, authHeader)
            .build()
    }
}
