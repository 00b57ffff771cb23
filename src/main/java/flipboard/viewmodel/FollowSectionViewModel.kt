/*
 * Builds the follow screen's data by pairing the user's profile sections with a page of
 * recommended sections. observerFollowingData zips the two requests into a FollowingResponse,
 * observes it on the main thread, and posts it to a new lifecycle-bound LiveData. If either
 * request fails, it posts null.
 */
package flipboard.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import flipboard.model.ProfileSectionResult
import flipboard.model.RecommendSectionResult
import flipboard.service.FlapClient
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class FollowSectionViewModel : ViewModel() {
    fun observerFollowingData(
        lifecycleOwner: LifecycleOwner, page: Int,
        observer: Observer<FollowingResponse?>
    ) {
        val followingResultMutableLiveData = MutableLiveData<FollowingResponse?>()
        followingResultMutableLiveData.observe(lifecycleOwner, observer)
        // zip emits only once both requests have emitted; an error from either one ends the
        // stream, so nothing partial is posted.
        Observable.zip(
            fetchProfileSection(),
            fetchRecommendSections(page),
            ::FollowingResponse
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ followingResultMutableLiveData.value = it }) {
                followingResultMutableLiveData.value = null
                it.printStackTrace()
            }
    }

    fun fetchProfileSection(): Observable<ProfileSectionResult?> {
        // A null profile result is passed on as a null field, so the recommendations still show.
        return FlapClient.getProfileSections()
    }

    fun fetchRecommendSections(page: Int): Observable<RecommendSectionResult> {
        return FlapClient.getRecommendSections(page)
    }
    data class FollowingResponse(
        val profileSectionResult: ProfileSectionResult?,
        val recommendSectionResult: RecommendSectionResult?
    )
}
