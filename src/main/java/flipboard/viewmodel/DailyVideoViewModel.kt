/*
 * Pages through a daily video feed and tallies what the caller reports seeing. fetchDailyVideo
 * loads the current page off the main thread and hands the result, or null on error, to a fresh
 * LiveData. It advances the shared page counter between calls.
 */
package flipboard.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import flipboard.model.DailyVideoResult
import flipboard.service.FlapClient
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DailyVideoViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    private var page = 0
    /**
     * A set, so a repeated id is stored once and videoIdCount counts distinct ids.
     */
    private val videoIds: MutableSet<String> = LinkedHashSet()
    var playCount = 0
        private set
    val videoIdCount: Int get() = videoIds.size

    fun fetchDailyVideo(onTerminateAction: Runnable): LiveData<DailyVideoResult?> {
        val dailyVideoLiveData = MutableLiveData<DailyVideoResult?>()
        FlapClient.getDailyVideo(page)
            .doOnTerminate { onTerminateAction.run() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dailyVideoResult ->
                page = if (dailyVideoResult.canLoadMore) page + 1 else 0
                dailyVideoLiveData.value = dailyVideoResult
            }, { throwable ->
                throwable.printStackTrace()
                dailyVideoLiveData.value = null
            })
        return dailyVideoLiveData
    }

    fun addVideoId(videoId: String) {
        videoIds.add(videoId)
    }

    fun incrementPlayCount() {
        playCount += 1
    }

    fun startLoading() {
        loading.value = true
    }
}
