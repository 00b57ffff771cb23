/*
 * Suspend contract for ad loading: splash and full-page ads return one optional item, while column
 * and cover ads return item lists.
 */
package flipboard.cn.data.repository

import flipboard.cn.data.remote.dto.ad.AdItem

// ================== 广告相关接口定义 ==================

interface AdRepository {
    suspend fun fetchSplashAd(): Result<AdItem?>
    suspend fun fetchFullPageAd(): Result<AdItem?>
    suspend fun fetchColumnAd(): Result<List<AdItem>>
    suspend fun fetchCoverAd(): Result<List<AdItem>>
}
