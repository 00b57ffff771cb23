/*
 * Builds a text dump of each OkHttp request and response, laid out like a raw HTTP/1.1 exchange,
 * and passes it to a logger function. By default that logger writes a debug line on Log.main
 * prefixed with AppHttpRequest. intercept writes the request line, headers and textual body, then
 * proceeds with the chain. It then appends the status line, headers and a copy of the response
 * body, leaving the caller's body unread.
 */
package flipboard.service

import flipboard.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource
import okio.buffer
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale

/**
 * okhttp3 日志打印
 */
class LogInterceptor(private var logger: ((String) -> Unit)? = null) : Interceptor {
    init {
        if (logger == null) {
            logger = { Log.main.debug("AppHttpRequest$it") }
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val sb = StringBuilder()
        sb.append("\n")
        sb.append("--------------------------------------------------" + "\n")

        val request = chain.request()
        val url = request.url

        //输出请求行（request line）
        val _uri = url.toUrl()
        // Only the path and query of the URL are written, as in a request line; the version is
        // always written as HTTP/1.1, whatever protocol is actually used.
        sb.append(request.method).append(" ").append(_uri.path)
        val query = _uri.query
        if (!isNullOrEmpty(query)) {
            sb.append('?').append(query)
        }
        sb.append(" HTTP/1.1").append("\n")


        // When no Host header is set, one is built from the URL, e.g. host h and port 443 give
        // "Host: h:443".
        if (isNullOrEmpty(request.header("Host"))) {
            sb.append("Host: ").append(_uri.host).append(":").append(url.port).append("\n")
        }

        //输出请求头
        sb.append(request.headers.toString())

        // 输出请求体 request body
        val requestBody = request.body
        if (requestBody != null) {
            // request body size
            val contentLength = requestBody.contentLength()

            // contentLength() returns -1 when the size is unknown, so this line is only written
            // for a known size that the headers do not already give.
            if (contentLength != -1L && isNullOrEmpty(request.header("Content-Length"))) {
                sb.append("Content-Length: ").append(contentLength).append("\n")
            }

            // request body content-type
            val contentType = requestBody.contentType()
            if (contentType != null) {
                val contentTypeValue = contentType.toString().lowercase(Locale.ENGLISH)
                if (isNullOrEmpty(request.header("Content-Type"))) {
                    sb.append("Content-Type: ").append(contentTypeValue).append("\n")
                }

                // 尝试输出 request body content
                if (canParseAsString(contentTypeValue)) {
                    // The whole body is written into an in-memory Okio buffer and its text is
                    // read from there, so the content length is not needed.
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    sb.append(buffer.readString(Charset.forName("UTF-8"))).append("\n")
                } else {
                    // Non-textual bodies are not read; only the body object's toString() is
                    // logged.
                    sb.append(requestBody)
                }
            }

        }
        sb.append("--------------------------------------------------" + "\n")
        var response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // A failed call is rethrown as a RuntimeException whose message is the request dump,
            // so callers see that type rather than the original exception, which stays attached as
            // the cause.
            throw RuntimeException(sb.toString(), e)
        }

        sb.append("HTTP/1.1 ").append(response.code).append(" ").append(response.message).append("\n")
                .append(response.headers.toString())

        val responseBody = response.body

        if (responseBody?.contentType() != null) {
            val contentType = responseBody.contentType()
            // 尝试转换输出 response body json
            val contentEncode = response.header("Content-Encoding")
            // Gzip bodies are decoded whatever their content type; promisesBody() rules out
            // responses such as HEAD or 204 that carry no body.
            if ("gzip".equals(contentEncode ?: "", true) && response.promisesBody()) {
                val source = responseBody.source()
                source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.

                // The clone copies the buffered bytes, so decompressing and reading them leaves
                // the original buffer, and thus the body the caller reads, intact.
                val gzippedBuffer = source.buffer().clone()

                val responseBodySource = GzipSource(gzippedBuffer)
                val responseBodyBuffer = responseBodySource.buffer()
                responseBodyBuffer.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                sb.append(responseBodyBuffer.buffer().clone().readString(Charset.forName("UTF-8"))).append('\n')

            } else {
                if (canParseAsString(contentType.toString().lowercase(Locale.ENGLISH))) {
                    val source = responseBody.source()
                    source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                    sb.append(source.buffer().clone().readString(Charset.forName("UTF-8"))).append('\n')
                } else {
                    sb.append(responseBody).append('\n')
                }
            }

        }
        sb.append("--------------------------------------------------" + "\n")

        logger?.invoke(sb.toString())
        return response
    }

    private fun isNullOrEmpty(value: String?): Boolean {
        return value == null || "" == value
    }

    /**
     * Matching is by substring on the lowercased type, so "application/json; charset=utf-8"
     * qualifies; the text is always decoded as UTF-8, whatever charset is declared.
     */
    private fun canParseAsString(contentType: String): Boolean {
        return contentType.contains("application/json")
                || contentType.contains("application/xml")
                || contentType.contains("application/x-www-form-urlencoded")
                || contentType.contains("text/html")
    }

}
