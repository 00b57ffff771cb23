/*
 * Chooses and prepares the splash-screen ad shown at launch. requestSplashAd() concatenates a
 * server request with the cached result, takes the first successful SplashAdResult, prunes old
 * cached files, saves the result to preferences, and then picks one ad by weighted random draw.
 * The chosen ad goes to DownloadService at once with a notify flag, and every other ad in the
 * result is sent to the same service after a five-second delay. The "splash_ad" preferences and
 * the private "splash_ad" directory are shared between saving, loading and cache cleanup.
 */
package flipboard.service

import android.content.Context
import android.content.Intent
import flipboard.activities.FlipboardActivity
import flipboard.json.JsonSerializationWrapper
import flipboard.model.ActionURL
import flipboard.model.SplashAd
import flipboard.model.SplashAdResult
import flipboard.service.ad.AdRepository
import flipboard.toolbox.JavaUtil
import flipboard.toolbox.putLong2
import flipboard.toolbox.putString2
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.appContext
import flipboard.util.getChannel
import flipboard.util.getScreenHeight
import flipboard.util.getScreenWidth
import flipboard.util.percentToInt
import java.io.File
import java.lang.ref.WeakReference
import java.util.TimerTask
import kotlin.math.pow
import rx.Observable
import rx.schedulers.Schedulers

object SplashAdManager {
    /** The object itself, as its callers name it. */
    @JvmField
    val instance = this


    val log = Log.getLog("splash_ad", FlipboardUtil.isDebug())
    const val splashName = "splash"
    const val activeStatus = "active"
    var splashCategory = splashName
    var validStatus = "valid"
    const val invalidStatus = "invalid"
    var stagingStatus ="staging"
    /**
     * Fallback returned when the weighted draw lands on a "0" slot, meaning no real ad fills that
     * share of the launches.
     */
    val defaultAd = SplashAd(
        ActionURL("","","",""),
        "0","spimage","",splashName,validStatus,
        null,null,null,"",
        null,null,null,null,null,null,null,null,null,null,null,null)

    fun onActivityAttached(activity: WeakReference<FlipboardActivity>) {
    }

    private fun requestAds(): Observable<SplashAdResult> {
        // An override string stored in the settings preferences is passed as the ad parameters,
        // and an empty string is sent when none is set.
        val options = FlipboardManager.instance.settingsPrefs.getString("splash_ad_override", null)
        val categories = listOf(splashCategory)
        val adParams = options ?: ""
        val width = getScreenWidth()
        val height = getScreenHeight()
        val aspectRatio = getScreenWidth().toFloat() / getScreenHeight()
        val channel = getChannel()
        return fetchCoverStories("auth/flipboard/coverstories",categories,adParams,width,height,aspectRatio,channel)
    }

    /**
     * Check active ads's validity and delete overdue cache
     */
    private fun deleteOverdueCache(adResult: SplashAdResult) {
        val ads = adResult.ads.filter {isValidAd(it)}
        val cacheFiles = ads.map { getAdFile(appContext(), it.asset) }
        val parentDir = appContext().getDir("splash_ad", Context.MODE_PRIVATE)
        // Three days in milliseconds (259,200,000).
        val expiration = 3 * 24L * 3600 * 1000
        val expireBefore = System.currentTimeMillis() - expiration
        // Only files that no longer belong to a valid ad and are older than three days are deleted.
        parentDir.listFiles().filter {it !in cacheFiles &&
                it.lastModified() < expireBefore}.forEach {
            log.debug("try delete overdue cache image: ${it.absolutePath}")
            it.delete()
        }
    }

    /**
     * Select a valid ad from list
     */
    private fun selectValidAd(adResult: SplashAdResult?): SplashAd? {
        val validAds = adResult?.ads?.filter { isValidAd(it) }?: listOf()
        if (validAds.isEmpty()) {
            log.debug("findValidAd no valid ad")
            return null
        }
        val candidateAdIds = mutableListOf<String>()
        // The first ad with a percentage sets the power of ten used to turn every ad's fraction
        // into a whole count of slots.
        val scaleExponent = validAds.mapNotNull { it.percentage?.percentToInt() }.firstOrNull()?: 1
        val scale = 10.0.pow(scaleExponent.toDouble()).toInt()
        validAds.forEach {
            // Example with scale 100: ads at 0.3 and 0.5 add 30 and 50 copies of their ids, and
            // the next step pads the remaining 20 slots with "0".
            val scaledPercentage = ((it.percentage ?: 0.0F) * scale).toInt()
            repeat(scaledPercentage) { _ ->
                candidateAdIds.add(it.ad_id)
            }
        }
        // If the slots already reach or pass the scale, repeat runs zero times and no "0" entries
        // are added.
        repeat(scale - candidateAdIds.size) {
            candidateAdIds.add("0")
        }
        val randomAdId = candidateAdIds.shuffled().first()
        val splashAd = if (randomAdId != "0") validAds.find { it.ad_id == randomAdId } else defaultAd
        if (FlipboardUtil.isDebug()) {
            log.debug("findValidAd candidateAdIds=$candidateAdIds")
            log.debug("findValidAd randomAdId=$randomAdId ; splashAd=${splashAd != null}")
        }
        return splashAd
    }

    val preferences by lazy {
        appContext().getSharedPreferences("splash_ad", Context.MODE_PRIVATE)
    }

    fun getAdFile(context: Context, url: String?): File {
        // The file name is the MD5 of the URL, so the same asset URL always maps to the same
        // cached file.
        val fileName = JavaUtil.md5(url)
        return File(context.getDir("splash_ad", Context.MODE_PRIVATE), fileName)
    }

    fun getWebAdFile(context: Context, url: String?): File {
        val name = JavaUtil.md5(url)
        return File(context.getDir("splash_ad_web", Context.MODE_PRIVATE), AdRepository.instance.fileNameFromUrl(name))
    }

    fun getWebAdZipFile(context: Context, url: String?): File {
        val name = JavaUtil.md5(url)
        return File(context.getDir("splash_ad_web", Context.MODE_PRIVATE), AdRepository.instance.fileNameFromUrl("$name.zip"))
    }

    fun saveAdResult(adResult: SplashAdResult) {
        // The timestamp is stored with the JSON so that loadCachedAds can reject results older
        // than one day.
        preferences.putLong2("update_time", System.currentTimeMillis())
        preferences.putString2("ad", JsonSerializationWrapper.toJsonString(adResult))
    }

    /**
     * An ad is valid if -
     *  1. is a supported type (video, image or web)
     *  2. ad status is valid
     *  3. is within activate date range
     */
    private fun isValidAd(ad: SplashAd): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        // A missing start_date counts as 0 and passes, but a missing end_date also counts as 0, so
        // an ad with no end_date is never valid.
        return (ad.type =="spvideo" || ad.type =="spimage" || ad.type =="web")
                && (ad.status == SplashAdManager.validStatus // release ads
                || (FlipboardUtil.isDebug() && ad.status == SplashAdManager.stagingStatus) // test ads
                ) && (ad.start_date ?: 0L) < currentTimestamp && (ad.end_date ?: 0L) > currentTimestamp
    }

    private fun loadCachedAds(): Observable<SplashAdResult> {
        val json = preferences.getString("ad", null)
        val updateTime = preferences.getLong("update_time", 0L)

        // cached ads expire after one day
        return if (System.currentTimeMillis() - updateTime > 86400000L) {
            Observable.empty()
        } else if (json == null) {
            Observable.empty()
        } else {
            Observable.just(JsonSerializationWrapper.readFromString(json, SplashAdResult::class.java))
        }
    }

    fun requestSplashAd(): Observable<Boolean> {
        log.debug("fetchServerAd ")
        // The network result is tried first, and the cache is only subscribed when the request
        // emits no successful result; if neither does, the stream completes without emitting a
        // Boolean.
        return Observable.concat(requestAds(), SplashAdManager.loadCachedAds())
            .takeFirst { it!= null && it.success }
            .subscribeOn(Schedulers.io())
            .doOnNext {
                it?.let{
                    deleteOverdueCache(it)
                    saveAdResult(it)
                }
            }
            .map { adResult ->
                val chosenAd = selectValidAd(adResult)

                // Every ad other than the chosen one is handed to DownloadService on the shared
                // timer 5000 ms later, without the notify flag.
                adResult?.ads?.filter { it != chosenAd }?.forEach { ad ->
                    FlipboardManager.instance.sharedTimer.schedule(object : TimerTask() {
                        override fun run() {
                            appContext().startService(Intent(appContext(), DownloadService::class.java).also {
                                it.putExtra("extra_ad", ad)
                            })
                        }
                    }, 5000)
                }
                // Emits false when no valid ad was found or when the chosen ad reports itself as a
                // no-ad entry; only then is no notify intent sent.
                val shouldNotify = chosenAd != null && !chosenAd.isNoAd()
                if (shouldNotify) {
                    val intent = Intent(appContext(), DownloadService::class.java).also {
                        it.putExtra("extra_notify_result", true)
                        it.putExtra("extra_ad", chosenAd)
                    }
                    if (FlipboardUtil.isDebug()) {
                        SplashAdManager.log.debug("intent.extras notify_result=" + intent.getBooleanExtra("extra_notify_result", false))
                    }
                    appContext().startService(intent)
                }
                shouldNotify
            }
    }
}
