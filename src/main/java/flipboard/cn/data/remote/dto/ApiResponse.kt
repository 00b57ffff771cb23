package flipboard.cn.data.remote.dto

/**
 * Envelope of every answer from the main API: `{"code": 0, "message": "ok", "data": {...}}`.
 * code 0 is success; any other code is a failure whose text is in message, and data is then
 * null. Read and written by ApiResponseAdapterFactory.
 */
data class ApiResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null
) {
    /** Callers read success both as a property and as a call; both mean code == 0. */
    @get:JvmName("getIsSuccess")
    val isSuccess: Boolean
        get() = code == 0

    fun isSuccess(): Boolean = code == 0
}
