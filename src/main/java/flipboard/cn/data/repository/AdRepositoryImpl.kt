/*
 * Ad fetching for four slots (splash, cover, full page and column), gated on the stored
 * privacy-agreement flag. Each public method first reads that flag and returns an empty success
 * without any network call if it is false. Otherwise it builds a request from the current display
 * pixel size through AdRequestBuilder and sends it with ApiService.fetchAds. It then picks ads
 * from the response. Exceptions are turned into a failed Result and logged, so callers get a
 * Result and not a thrown error.
 */
package flipboard.cn.data.repository

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import flipboard.cn.data.local.UserPreferences
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.util.AdRequestBuilder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * 广告仓库实现
 * 使用隐私协议检查封装广告请求方法
 */
@Singleton
class AdRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val adRequestBuilder: AdRequestBuilder,
    private val userPreferences: UserPreferences
) : AdRepository {

    /**
     * Log tag shared by every skip, response and failure message in this class.
     */
    companion object {
        private const val TAG = "AdRepository"
    }

    /**
     * 检查隐私协议后才请求广告（包裹所有广告方法的通用逻辑）
     */
    private suspend fun <T> fetchAdIfAllowed(
        adName: String,
        defaultValue: T,
        block: suspend () -> T
    ): Result<T> {
        // first() takes the flag's current value, suspending until the flow emits one. A false
        // value returns success with defaultValue, so a caller cannot tell a skipped request from
        // an empty response.
        if (!userPreferences.privacyAgreed.first()) {
            Log.d(TAG, "用户未同意隐私政策，跳过 $adName 广告请求")
            return Result.success(defaultValue)
        }
        // runCatching wraps any exception from block as Result.failure. onFailure only logs and
        // passes the same Result through.
        return runCatching { block() }.onFailure {
            Log.w(TAG, "fetch $adName failed", it)
        }
    }

    override suspend fun fetchSplashAd(): Result<AdItem?> {
        // A skipped request yields success(null), the same value as a response with no splash ad.
        if (!userPreferences.privacyAgreed.first()) {
            Log.d(TAG, "用户未同意隐私政策，跳过 Splash 广告请求")
            return Result.success(null)
        }
        return runCatching {
            // The same pixel width and height fill both the screen and device fields of the
            // request.
            val dm = context.resources.displayMetrics
            val req = adRequestBuilder.build(
                slot = "splash",
                screenWidth =dm.widthPixels ,
                screenHeight =dm.heightPixels ,
                deviceWidth=  dm.widthPixels,
                deviceHeight = dm.heightPixels ,
                isDisplay = false
            )
            val resp = apiService.fetchAds(req)
            Log.d(TAG, "splash ad response success=${resp.success} size=${resp.ads?.size}")
            // Returns the first ad whose slot is exactly "splash". For ads [appcover, splash] it
            // returns the second item, and it returns null when the list is null, empty or has no
            // match.
            resp.ads?.firstOrNull { it.slot == "splash" }
        }.onFailure {
            Log.w(TAG, "fetch Splash failed", it)
        }
    }

    override suspend fun fetchCoverAd(): Result<List<AdItem>> {
        // A skipped request gives an empty list, the same as a response with no ads.
        if (!userPreferences.privacyAgreed.first()) {
            Log.d(TAG, "用户未同意隐私政策，跳过 Cover 广告请求")
            return Result.success(emptyList())
        }
        return runCatching {
            val dm = context.resources.displayMetrics
            val req = adRequestBuilder.build(
                slot = "appcover",
                screenWidth =dm.widthPixels ,
                screenHeight =dm.heightPixels ,
                deviceWidth=  dm.widthPixels,
                deviceHeight = dm.heightPixels ,
                isDisplay = false
            )
            val resp = apiService.fetchAds(req)
            Log.d(TAG, "cover ad response success=${resp.success} size=${resp.ads?.size}")
            // Returns every ad in the response without filtering by slot; a null list becomes
            // empty.
            resp.ads ?: emptyList()
        }.onFailure {
            Log.w(TAG, "fetch Cover failed", it)
        }
    }

    override suspend fun fetchFullPageAd(): Result<AdItem?> {
        if (!userPreferences.privacyAgreed.first()) {
            Log.d(TAG, "用户未同意隐私政策，跳过 FullPage 广告请求")
            return Result.success(null)
        }
        return runCatching {
            val dm = context.resources.displayMetrics
            val req = adRequestBuilder.build(
                slot = "fullpage",
                screenWidth =dm.widthPixels ,
                screenHeight =dm.heightPixels ,
                deviceWidth=  dm.widthPixels,
                deviceHeight = dm.heightPixels ,
                isDisplay = false
            )
            val resp = apiService.fetchAds(req)
            Log.d(TAG, "feed ad response success=${resp.success} size=${resp.ads?.size}")
            // Takes the first ad whatever its slot, or null if the list is null or empty.
            resp.ads?.firstOrNull()
        }.onFailure {
            Log.w(TAG, "fetch FullPage failed", it)
        }
    }

    override suspend fun fetchColumnAd(): Result<List<AdItem>> {
        if (!userPreferences.privacyAgreed.first()) {
            Log.d(TAG, "用户未同意隐私政策，跳过 Column 广告请求")
            return Result.success(emptyList())
        }
        return runCatching {
            val dm = context.resources.displayMetrics
            val req = adRequestBuilder.build(
                slot = "column",
                screenWidth =dm.widthPixels ,
                screenHeight =dm.heightPixels ,
                deviceWidth=  dm.widthPixels,
                deviceHeight = dm.heightPixels ,
                isDisplay = false
            )
            val resp = apiService.fetchAds(req)
            Log.d(TAG, "feed column ad response success=${resp.success} size=${resp.ads?.size}")
            // As with cover ads, all returned ads are kept and a null list becomes empty.
            resp.ads ?: emptyList()
        }.onFailure {
            Log.w(TAG, "fetch Column failed", it)
        }
    }
}
