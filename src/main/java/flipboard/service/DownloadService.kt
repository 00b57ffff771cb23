/*
 * Fetches the creative for a splash ad passed in the intent and caches it on disk. It handles one
 * source, checked in this order: a zipped web page, then a video, then an inline image. Each
 * branch first looks at the cache path from SplashAdManager and reuses a file that is already
 * there. Videos are also checked against the ad's MD5 and fetched again on a mismatch. If a file
 * was obtained and the intent asked for it, the ad and the file's Uri are posted on the default
 * EventBus as an AdSplashResult.
 */
package flipboard.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import flipboard.model.AdSplashResult
import flipboard.model.SplashAd
import flipboard.model.WebInfo
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.MD5Utils
import flipboard.util.UsageEventUtils
import flipboard.util.ZipFileUtil
import flipboard.util.getScreenHeight
import flipboard.util.getScreenWidth
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import org.greenrobot.eventbus.EventBus
import rx.Observable

class DownloadService : IntentService(null){

    companion object

    private val log = Log.getLog("DownloadService", FlipboardUtil.isCdnLogEnabled())

    override fun onHandleIntent(intent: Intent?) {
        // The ad and the flag come from the "extra_ad" and "extra_notify_result" extras. The flag
        // defaults to false, so a result is posted only when the sender sets it.
        val ad = intent?.getParcelableExtra<SplashAd>("extra_ad")
        val notifyResult = intent?.getBooleanExtra("extra_notify_result", false)
        var file: File? = null
        // Only the first non-empty URL among web, video and image is handled, so an ad with both a
        // web URL and a video URL gets only its web page cached.
        if (!TextUtils.isEmpty(ad?.web?.url)) {
            val webAdFile = SplashAdManager.getWebAdFile(this, ad?.web?.url)
            val file1 = webAdFile
            file = file1
            // The cache for a web ad is the unzipped folder, not the zip, so an existing folder
            // counts as a hit and no integrity check is made.
            if (file1.exists()) {
                log.info("onHandleIntent web cache file exists")
            } else {
                file = downloadSplashWebAd(ad?.web, SplashAdManager.getWebAdZipFile(this, ad?.web?.url))
            }
        } else if (!TextUtils.isEmpty(ad?.video_info?.url)) {
            //下载文件
            val file1 = SplashAdManager.getAdFile(this, ad?.video_info?.url)
            if (!file1.exists()) {
                file = downloadVideoAd(ad!!, file1)
            } else {
                // A cached video is reused only if its MD5 equals video_info.md5. Any other file,
                // such as a partial one from an earlier run, is deleted and downloaded again.
                val computeMd5 = MD5Utils.computeMd5(file1)
                if (computeMd5 != ad?.video_info?.md5) {
                    file1.delete()
                    log.info("onHandleIntent video cache file delete because of md5 is wrong and download again")
                    file = downloadVideoAd(ad!!, file1)
                } else {
                    file = file1
                    log.info("onHandleIntent video cache file exists")
                }
            }
        } else if (!TextUtils.isEmpty(ad?.inlineImage?.mediumURL)) {
            val file1 = SplashAdManager.getAdFile(this, ad?.inlineImage?.mediumURL)
            if (!file1.exists()) {
                log.info("onHandleIntent download image file")
                // A freshly downloaded image is posted like a cached one; a failed fetch leaves
                // file null.
                file = try {
                    downloadImage(this, ad?.inlineImage?.mediumURL, file1).toBlocking().firstOrDefault(null)
                } catch (e: Exception) {
                    log.info("onHandleIntent image download failed " + e)
                    null
                }
            }else{
                log.info("onHandleIntent image file exists")
                file = file1
            }
        }
        log.info("onHandleIntent file=" + file + ";mute=" + notifyResult)
        // When every branch was skipped or the fetch failed, nothing is posted, so listeners
        // receive no failure event.
        if (file != null) {
            if (notifyResult!!) {
                postAdSplashResult(ad!!, Uri.fromFile(file))
            }
        }
    }

    /**
     * Downloads on the service's worker thread and returns the unzipped folder, or null.
     */
    private fun downloadSplashWebAd(web: WebInfo?, genVideoFile: File): File? {
        val destFile = genVideoFile
        var resultFile :File? = null
        val onDownloadListener = object : DownloadUtil.OnDownloadListener {
            override fun onDownloadFailed(e: Exception?) {
                resultFile = null
            }

            override fun onDownloadSuccess() {
                log.info("splash ad web download success --- url = ${web?.url}")
                val baseDir = SplashAdManager.getWebAdFile(this@DownloadService, web?.url)
                // Only a .zip target is unpacked; for any other name resultFile stays null even
                // though the download succeeded.
                if (destFile.name.endsWith(".zip")) {
                    try {
                        ZipFileUtil.unzip(destFile, baseDir.absolutePath)
                        if (baseDir.exists()) {
                            resultFile = baseDir
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Removes a half-unpacked folder so that the existence check in
                        // onHandleIntent does not later treat it as a valid cache.
                        baseDir.deleteRecursively()
                    }
                }
            }

            override fun onDownloadProgress(progress: Int) {
                log.info("splash ad web download --- url = ${web?.url} --- progress = $progress")
            }
        }
        val downloadUtil = DownloadUtil.create(web?.url, destFile.absolutePath, 1, onDownloadListener)
        downloadUtil.start()
        // Holds whatever the listener assigned before start() returned; if no success callback ran
        // by then, the result is null.
        return resultFile
    }

    private fun downloadImage(context: Context, urlPath: String?, destFile: File?): Observable<File> {
        if(urlPath==null || destFile==null){
            // Emits a single null, so the caller's firstOrDefault yields null and file stays null.
            return Observable.just(null)
        }
        // The bitmap is fetched at screen width and height and re-encoded as JPEG at quality 100,
        // so the cached file is not a byte copy of the source image.
        return Load.with(context).load(urlPath)
                .fetchBitmap(getScreenWidth(), getScreenHeight())
                .map { bitmap ->
                    BufferedOutputStream(FileOutputStream(destFile)).use { it.apply { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
                    destFile
                }
    }

    /**
     * Downloads on the service's worker thread and returns the verified file, or null.
     */
    private fun downloadVideoAd(ad: SplashAd, destFile: File): File? {
        var resultFile :File? = null
        val onDownloadListener = object : DownloadUtil.OnDownloadListener {
            override fun onDownloadFailed(e: Exception?) {
                resultFile = null
            }

            override fun onDownloadSuccess() {
                val computeMd5 = MD5Utils.computeMd5(destFile)
                // A downloaded file whose MD5 differs from the ad's is deleted at once and
                // reported through logAdError, so a bad file is neither returned nor left in the
                // cache.
                if (computeMd5 == ad.video_info?.md5) {
                    resultFile = destFile
                    UsageEventUtils.logVideoInfoUpload(ad.video_info?.url, computeMd5, ad.ad_id)
                    log.info("ad video download success --- url = ${ad.video_info?.url}")
                } else {
                    if (destFile.exists()) {
                        destFile.delete()
                    }
                    resultFile = null
                    UsageEventUtils.logAdError(ad.video_info?.url, computeMd5, ad.ad_id)
                    log.info("ad video download wrong because of md5 is wrong $computeMd5")
                }
            }

            override fun onDownloadProgress(progress: Int) {
                log.info("ad video download --- url = ${ad.video_info?.url} --- progress = $progress")
            }
        }
        val downloadUtil = DownloadUtil.create(ad.video_info?.url, destFile.absolutePath, 1, onDownloadListener)
        downloadUtil.start()
        return resultFile
    }

    private fun postAdSplashResult(ad: SplashAd, uri: Uri?) {
        EventBus.getDefault().post(AdSplashResult(ad, uri!!))
    }
}
