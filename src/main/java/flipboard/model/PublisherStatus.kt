package flipboard.model

/**
 * 记者号状态信息
 */
data class PublisherStatus(val bannedAt: String, val contractSignedAt: String, val publishedAt: String, val sheetApprovedAt: String, val sheetRefusedAt: String,
                           val sheetRefusedReason: String, val sheetUpdatedAt: String, val activatedAt: String, val statusEnum: String)
