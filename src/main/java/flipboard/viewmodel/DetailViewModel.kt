/*
 * Loads the extra content shown around an article: related stories with an ad slotted in, the
 * section author's image, and translations. Each observe-style method makes a new LiveData bound
 * to the caller's lifecycle, subscribes to an Rx source observed on the main thread, and posts the
 * result, or null on error. articleTopBannerAdData and relatedItemData pair an ad request with a
 * related-items request via zip. They differ only in the slot name and in how the ad is turned
 * into a FeedItem.
 */
package flipboard.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import flipboard.model.FeedItem
import flipboard.model.FlipboardAdResponse
import flipboard.model.RelatedItemsResponse
import flipboard.service.SectionInfoProvider
import flipboard.service.Translator
import flipboard.service.requestFlipboardAds
import flipboard.service.requestRelatedItems
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class DetailViewModel : ViewModel() {
    private val log = Log.create("DetailViewModel", FlipboardUtil.isCdnLogEnabled())

    fun observeArticleTopBannerItems(
        lifecycleOwner: LifecycleOwner,
        url: String, remoteId: String,
        observer: Observer<List<FeedItem>?>
    ) {
        val liveData = MutableLiveData<List<FeedItem>?>()
        // The LiveData is local, so the caller's observer is its only link to the result, and
        // repeated calls each create and observe a separate one.
        liveData.observe(lifecycleOwner, observer)
        articleTopBannerAdData(url, remoteId)?.subscribe({
            liveData.value = it
        }, {
            it.printStackTrace()
            liveData.value = null
        })
    }

    fun articleTopBannerAdData(
        url: String, remoteId: String
    ): Observable<List<FeedItem>> {
        // zip waits for one emission from each request; if either fails, the combined stream fails
        // and the subscriber posts null. When the related items are invalid, the ad is dropped and
        // an empty list is emitted.
        return Observable.zip(
            requestFlipboardAds(remoteId, listOf("article")),
            requestRelatedItems(url, remoteId)
        ) { adResult: FlipboardAdResponse?, itemsResult: RelatedItemsResponse ->
            if (itemsResult.isValid()) {
                val itemList = itemsResult.items.map { it.toFeedItem() }.toMutableList()
                if (adResult != null && adResult.isValid()) {
                    //Note : 广告默认放在第一条新闻下方
                    adResult.ads?.firstOrNull {
                        it.isValid && it.ad_slot == "article"
                    }?.toArticleTopBannerAdFeedItem()?.let { itemList.add(1, it) }
                }
                itemList
            } else {
                emptyList()
            }
        }.observeOn(AndroidSchedulers.mainThread())
    }

    fun observeRelatedItems(
        lifecycleOwner: LifecycleOwner, url: String,
        remoteId: String, observer: Observer<List<FeedItem>?>
    ) {
        val liveData = MutableLiveData<List<FeedItem>?>()
        liveData.observe(lifecycleOwner, observer)
        relatedItemData(url, remoteId)?.subscribe({
            liveData.value = it
        }, {
            it.printStackTrace()
            liveData.value = null
        })
    }

    fun observerAuthorImage(
        lifecycleOwner: LifecycleOwner, remoteId: String, observer: Observer<String?>
    ) {
        val liveData = MutableLiveData<String?>()
        liveData.observe(lifecycleOwner, observer)
        SectionInfoProvider.getSectionAuthorImage(remoteId)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                liveData.value = it
            }, {
                it.printStackTrace()
                liveData.value = null
            })
    }

    /**
     * Same pairing as articleTopBannerAdData, but for the readmore slot, converting the ad with
     * toFeedItem instead of the banner conversion.
     */
    fun relatedItemData(
        url: String, remoteId: String
    ): Observable<List<FeedItem>>? {
        return Observable.zip(
            requestFlipboardAds(remoteId, listOf("readmore")),
            requestRelatedItems(url, remoteId)
        ) { adResult: FlipboardAdResponse?, itemsResult: RelatedItemsResponse ->
            if (itemsResult.isValid()) {
                val itemList = itemsResult.items.map { it.toFeedItem() }.toMutableList()
                if (adResult != null && adResult.isValid()) {
                    //Note : 广告默认放在第一条新闻下方
                    adResult.ads?.firstOrNull {
                        it.isValid && it.ad_slot == "readmore"
                    }?.toFeedItem()?.let { itemList.add(1, it) }
                }
                itemList
            } else {
                emptyList()
            }
        }.observeOn(AndroidSchedulers.mainThread())
    }

    fun translate(
        lifecycleOwner: LifecycleOwner, sourceText: String,
        observer: Observer<Pair<String, String?>?>
    ) {
        val liveData = MutableLiveData<Pair<String, String?>?>()
        liveData.observe(lifecycleOwner, observer)
        Translator.translate(sourceText).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A success without a valid translation and a failure both post the source text
                // with a null translation, so the observer can still tell which text the answer
                // belongs to.
                if (it != null && it.isValid()) {
                    liveData.value = Pair(sourceText, it.getBestTranslation())
                } else {
                    liveData.value = Pair(sourceText, null)
                }
            },
                {
                    it.printStackTrace()
                    liveData.value = Pair(sourceText, null)
                })
    }
}
