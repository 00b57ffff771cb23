/*
 * Decides whether a server-sent ad may be shown, and downloads its creative files into a cache
 * directory. The cache file for each creative is named from its md5, or from a hash of its URL
 * when there is no md5. processAd routes each ad by action. A preload ad, or a show ad of original
 * source whose files are not cached yet, goes to preloadAdCreatives, which downloads every
 * creative in parallel on the IO dispatcher. A set shared by all coroutines and guarded by
 * synchronized allows one download per cache file name at a time. The display helpers return a
 * creative's local path when its cache file exists and its remote URL otherwise, and the cleanup
 * methods prune the same directory.
 */
package flipboard.cn.util

import android.content.Context
import android.util.Log
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import flipboard.cn.data.remote.dto.ad.AdCreative
import flipboard.cn.data.remote.dto.ad.AdItem
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * 广告缓存管理器
 * 负责处理服务端返回的 action=preload/show 并管理素材缓存
 */
@Singleton
class AdCacheManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "AdCacheManager"
        /**
         * Finished files and the .tmp files written during downloads share this one directory, so
         * cleanExpiredCache, clearAllCache and getCacheSize also cover leftover temporary files.
         */
        private const val CACHE_DIR_NAME = "ad_cache"
        // 缓存保留时间：7天
        private const val MAX_CACHE_AGE_MS = 7 * 24 * 60 * 60 * 1000L

        // action 常量
        const val ACTION_PRELOAD = "preload"
        const val ACTION_SHOW = "show"

        // source 常量
        const val SOURCE_ORIGINAL = "original"
    }

    /**
     * Created on first access; mkdirs is harmless when the directory already exists.
     */
    private val cacheDir: File by lazy {
        File(context.cacheDir, CACHE_DIR_NAME).apply { mkdirs() }
    }

    /**
     * Keys are cache file names, not URLs, so two creatives that map to the same file share one
     * slot; every access goes through synchronized(downloadingSet).
     */
    private val downloadingSet = mutableSetOf<String>()

    /**
     * 检查广告素材是否已缓存完成（用于 source=original 的广告）
     * @return true 表示可以展示，false 表示素材未缓存完成
     */
    fun areCreativesCached(ad: AdItem): Boolean {
        // A null or empty creative list counts as cached, so an original-source show ad with no
        // creatives is shown.
        val creatives = ad.creatives ?: return true
        if (creatives.isEmpty()) return true

        for (creative in creatives) {
            // Only existence is checked, which is enough because downloads land under a .tmp name
            // and are renamed to this name only after verification.
            val cacheFile = getCacheFile(creative)
            if (!cacheFile.exists()) {
                return false
            }
        }
        return true
    }

    /**
     * 检查广告是否应该展示
     * @param ad 广告项
     * @return true 表示可以展示，false 表示不展示
     */
    fun canShowAd(ad: AdItem): Boolean {
        // action 必须是 show
        if (ad.action != ACTION_SHOW) {
            return false
        }
        // 如果 source=original，素材必须已缓存完成
        if (ad.source == SOURCE_ORIGINAL) {
            // Same decision as processAd's show branch, but without starting any download.
            return areCreativesCached(ad)
        }
        // 其他来源：action=show 即可展示
        return true
    }

    /**
     * 处理服务端返回的广告素材
     * 根据 action 决定展示、下载或跳过：
     * - action=show, source=original: 检查缓存，已缓存则展示，未缓存则下载并不展示
     * - action=show, source!=original: 直接展示
     * - action=preload: 下载素材，不展示
     * @return 处理后的广告，null 表示不展示
     */
    suspend fun processAd(ad: AdItem?): AdItem? {
        if (ad == null) return null

        // Example: for action=show and source=original with one uncached creative, the download
        // runs to completion while the caller suspends, then null is returned. If that download
        // verified, a later call with the same ad finds the file and returns the ad.
        when (ad.action) {
            ACTION_PRELOAD -> {
                // preload: 下载素材
                Log.d(TAG, "action=preload, downloading creatives for ad: ${ad.adId}")
                // The Boolean result is ignored; this branch never returns the ad, whether or not
                // the download succeeded.
                preloadAdCreatives(ad)
                // 仅下载，不返回广告展示
                return null
            }
            ACTION_SHOW -> {
                // show: 根据 source 决定
                if (ad.source == SOURCE_ORIGINAL) {
                    // 检查缓存状态
                    if (areCreativesCached(ad)) {
                        Log.d(TAG, "action=show, source=original, cached=true, ad: ${ad.adId}")
                        return ad
                    } else {
                        // 未缓存，下载并不展示
                        Log.d(TAG, "action=show, source=original, cached=false, preloading ad: ${ad.adId}")
                        preloadAdCreatives(ad)
                        return null
                    }
                } else {
                    // 其他来源直接展示
                    Log.d(TAG, "action=show, source=${ad.source}, show directly, ad: ${ad.adId}")
                    return ad
                }
            }
            else -> {
                // Any other action value, including null, drops the ad.
                Log.d(TAG, "unknown action=${ad.action}, skip ad: ${ad.adId}")
                return null
            }
        }
    }

    /**
     * 预加载广告素材（下载但不展示）
     */
    suspend fun preloadAdCreatives(ad: AdItem): Boolean = withContext(Dispatchers.IO) {
        val creatives = ad.creatives
        // Nothing to fetch counts as success.
        if (creatives.isNullOrEmpty()) {
            Log.d(TAG, "No creatives to preload for ad: ${ad.adId}")
            return@withContext true
        }

        Log.d(TAG, "Preloading ${creatives.size} creatives for ad: ${ad.adId}")

        // Each creative downloads in its own child coroutine, and awaitAll waits for every one.
        // Failures inside downloadCreative's try block come back as false, so they lower the
        // result without cancelling the other downloads.
        val results = creatives.map { creative ->
            async { downloadCreative(creative) }
        }.awaitAll()

        // Creatives that were already cached, already downloading or had no URL all report true
        // here.
        val success = results.all { it }
        Log.d(TAG, "Preload completed for ad: ${ad.adId}, success: $success")
        success
    }

    /**
     * 下载单个素材
     */
    private suspend fun downloadCreative(creative: AdCreative): Boolean = withContext(Dispatchers.IO) {
        // A creative without a URL has nothing to download and counts as success.
        val url = creative.url ?: return@withContext true
        val cacheFile = getCacheFile(creative)

        // 如果已存在，直接返回成功
        if (cacheFile.exists()) {
            Log.d(TAG, "Creative already cached: $url")
            return@withContext true
        }

        // 防止重复下载
        val fileKey = cacheFile.name
        // The check and the add happen under one lock, so only one coroutine claims a file name.
        // The other returns true at once without waiting, so its caller can report success before
        // the file exists.
        synchronized(downloadingSet) {
            if (downloadingSet.contains(fileKey)) {
                Log.d(TAG, "Creative already downloading: $url")
                return@withContext true
            }
            downloadingSet.add(fileKey)
        }

        try {
            Log.d(TAG, "Downloading creative: $url")
            // Writing to a .tmp sibling keeps the final name absent until the content has been
            // verified.
            val tempFile = File(cacheDir, "${cacheFile.name}.tmp")

            // 下载文件
            URL(url).openStream().use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }

            // 校验文件
            if (verifyFile(tempFile, creative)) {
                // 校验通过，移动到最终位置
                tempFile.renameTo(cacheFile)
                Log.d(TAG, "Creative downloaded successfully: $url")
                true
            } else {
                Log.w(TAG, "Creative verification failed: $url")
                tempFile.delete()
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to download creative: $url", e)
            false
        } finally {
            // Runs on success, failure and exception alike, releasing the name so a later call can
            // retry.
            synchronized(downloadingSet) {
                downloadingSet.remove(fileKey)
            }
        }
    }

    /**
     * 校验文件完整性
     */
    private fun verifyFile(file: File, creative: AdCreative): Boolean {
        // 如果没有校验值，默认通过
        if (creative.md5.isNullOrEmpty() && creative.sha256.isNullOrEmpty()) {
            // With neither hash supplied, any downloaded content passes.
            return true
        }

        try {
            // The whole file is read into memory once and shared by both digests.
            val bytes = file.readBytes()

            // 校验 MD5
            creative.md5?.takeIf { it.isNotEmpty() }?.let { expectedMd5 ->
                val actualMd5 = md5(bytes)
                // The comparison ignores case because md5() produces lowercase hex. When both
                // hashes are present, both must match, with MD5 checked first.
                if (!actualMd5.equals(expectedMd5, ignoreCase = true)) {
                    Log.w(TAG, "MD5 mismatch: expected=$expectedMd5, actual=$actualMd5")
                    return false
                }
            }

            // 校验 SHA256
            creative.sha256?.takeIf { it.isNotEmpty() }?.let { expectedSha256 ->
                val actualSha256 = sha256(bytes)
                if (!actualSha256.equals(expectedSha256, ignoreCase = true)) {
                    Log.w(TAG, "SHA256 mismatch: expected=$expectedSha256, actual=$actualSha256")
                    return false
                }
            }

            return true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to verify file", e)
            // Any read or digest error counts as a failed verification.
            return false
        }
    }

    // ========== 广告展示时获取可用的资源路径 ==========

    /**
     * 获取可用的资源路径（用于展示广告时）
     * 已缓存: 返回本地路径
     * 未缓存: 返回原始 URL
     * @return 本地文件路径或网络 URL
     */
    fun getLocalPathOrUrl(creative: AdCreative?): String? {
        if (creative == null) return null

        // 如果有 URL 且已缓存，返回缓存路径
        if (!creative.url.isNullOrEmpty()) {
            // The cached path wins only when the verified file is already in place; otherwise the
            // display falls back to the network URL.
            val cacheFile = getCacheFile(creative)
            if (cacheFile.exists()) {
                return cacheFile.absolutePath
            }
            // 缓存不存在，返回网络 URL
            return creative.url
        }

        // Reached only when url is null or empty; the value is returned unchanged.
        return creative.url
    }

    /**
     * 获取广告的主要展示资源（如封面图）
     */
    fun getAdImagePath(ad: AdItem): String? {
        // Prefers the first creative typed "image", falling back to the first creative of any
        // type. A video-only ad therefore yields its video's path, and a null or empty list yields
        // null.
        val creative = ad.creatives?.find { it.type == "image" } ?: ad.creatives?.firstOrNull()
        return creative?.let { getLocalPathOrUrl(it) }
    }

    /**
     * 获取广告的视频资源
     */
    fun getAdVideoPath(ad: AdItem): String? {
        // No fallback here: null when no creative is typed "video".
        val creative = ad.creatives?.find { it.type == "video" }
        return creative?.let { getLocalPathOrUrl(it) }
    }

    /**
     * 预加载广告图片到内存缓存
     * @return true 表示加载成功
     */
    suspend fun preloadAdImageToMemory(ad: AdItem): Boolean = withContext(Dispatchers.IO) {
        val imagePath = getAdImagePath(ad)
        if (imagePath.isNullOrBlank()) {
            Log.d(TAG, "No image to preload for ad: ${ad.adId}")
            return@withContext false
        }

        try {
            Log.d(TAG, "Preloading ad image to memory: $imagePath")
            // A new ImageLoader is built for every call.
            val imageLoader = ImageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(imagePath)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build()

            val result = imageLoader.execute(request)
            // Success is judged only by whether the result carries a drawable.
            val success = result.drawable != null
            Log.d(TAG, "Preload ad image to memory ${if (success) "success" else "failed"}: $imagePath")
            success
        } catch (e: Exception) {
            Log.e(TAG, "Failed to preload ad image to memory", e)
            false
        }
    }

    /**
     * 获取广告的点击跳转 URL
     * 会自动将 browserSafeLink 包装为 APP 深度链接
     * 如果 browserSafeLink 为空，使用 deeplink
     */
    fun getAdClickUrl(ad: AdItem): String? {
        // 优先使用 browserSafeLink，包装为深度链接
        ad.browserSafeLink?.takeIf { it.isNotEmpty() }?.let { safeLink ->
            return wrapUrlAsDeeplink(safeLink)
        }

        // 回退到 deeplink
        return ad.deeplink
    }

    /**
     * 将 URL 包装为 APP 内跳转的深度链接
     * 格式: flipboardcn://open/link?url=xxx
     */
    private fun wrapUrlAsDeeplink(url: String): String {
        val encodedUrl = encodeUrlForDeeplink(url)
        return "flipboardcn://open/link?url=$encodedUrl"
    }

    /**
     * URL 编码（使用更宽松的策略，保留常见字符）
     * 选择性编码：只对必须编码的字符进行编码，保留 URL 中常见的字符
     */
    private fun encodeUrlForDeeplink(url: String): String {
        val result = StringBuilder()
        // '%' and '&' are not in the kept set, so an already-encoded URL gets encoded a second
        // time. For example, "%20" becomes "%2520".
        for (char in url) {
            when {
                // 保留的字符：字母、数字、以及 URL 中常见的安全字符
                char in 'a'..'z' || char in 'A'..'Z' || char in '0'..'9' || char in "-_.~!\$'()*+,;:@/" -> result.append(char)
                // 空格编码为 %20
                char == ' ' -> result.append("%20")
                // 中文等其他字符进行 UTF-8 编码
                else -> {
                    // A non-ASCII character such as 中 takes three UTF-8 bytes, so it becomes three
                    // %XX groups. %02X prints each negative byte as its unsigned value.
                    val bytes = char.toString().toByteArray(Charsets.UTF_8)
                    bytes.forEach { byte ->
                        result.append("%${String.format("%02X", byte)}")
                    }
                }
            }
        }
        return result.toString()
    }

    // ========== 缓存管理 ==========

    /**
     * 获取缓存文件路径
     */
    private fun getCacheFile(creative: AdCreative): File {
        val url = creative.url ?: ""
        // Text after the last dot, with any query removed, is capped at 10 characters; a URL with
        // no dot gets an empty extension and a name ending in '.'.
        val extension = url.substringAfterLast(".", "").substringBefore("?").take(10)
        val fileName = creative.md5?.takeIf { it.isNotEmpty() }
            ?: url.hashCode().toString()
        return File(cacheDir, "$fileName.$extension")
    }

    /**
     * 清理过期缓存
     */
    fun cleanExpiredCache() {
        // Age is measured from lastModified, which is set when the download was written.
        val currentTime = System.currentTimeMillis()
        cacheDir.listFiles()?.forEach { file ->
            if (currentTime - file.lastModified() > MAX_CACHE_AGE_MS) {
                file.delete()
                Log.d(TAG, "Deleted expired cache: ${file.name}")
            }
        }
    }

    /**
     * 清理所有缓存
     */
    fun clearAllCache() {
        // Deletes every file in the directory, including .tmp files of downloads still in
        // progress.
        cacheDir.listFiles()?.forEach { it.delete() }
        Log.d(TAG, "All ad cache cleared")
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSize(): Long {
        // Sums the sizes of the directory's top-level files; it is 0 when listFiles returns null.
        return cacheDir.listFiles()?.sumOf { it.length() } ?: 0
    }

    // ========== 哈希计算 ==========

    private fun md5(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5")
        // Each digest byte becomes two lowercase hex digits, giving 32 characters for MD5.
        return digest.digest(bytes).joinToString("") { "%02x".format(it) }
    }

    private fun sha256(bytes: ByteArray): String {
        // Same encoding as md5(), giving 64 characters.
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
