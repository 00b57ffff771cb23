/*
 * Models a translation reply: an error code, the query text and candidate translations.
 */
package flipboard.model

/**
 * 有道翻译API响应模型
 */
data class YoudaoTranslateResponse(
    val errorCode: Int,
    val query: String?,
    val translation: List<String>?
) {
    /**
     * 获取最佳翻译结果
     */
    fun getBestTranslation(): String? {
        return translation?.firstOrNull()
    }
    
    /**
     * 检查请求是否成功
     */
    fun isValid(): Boolean {
        // Requires a zero errorCode and at least one translation, so getBestTranslation is
        // non-null whenever this is true.
        return errorCode == 0 && !translation.isNullOrEmpty()
    }
}
