package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.model.FlapObjectResult
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter

/**
 * Publishing into a circle makes the user one of its followers: before a post goes out, a circle
 * the user does not follow yet is followed. The post goes out either way once that is done.
 */
object PublishCheckFollowManager {

    fun checkFollowHashtag(activity: FlipboardActivity, hashtagId: String?, hashtagName: String?, layout: String?, onChecked: () -> Unit) {
        if (hashtagId.isNullOrEmpty() || FollowCircleManager.isFollowed(hashtagId)) {
            onChecked()
            return
        }
        FlapClient.followHashtag2(hashtagId).subscribe(object : ObserverAdapter<FlapObjectResult<*>>() {
            override fun onNext(result: FlapObjectResult<*>) {
                if (result.success) {
                    FollowCircleManager.setFollowed(hashtagId, true)
                }
            }

            override fun onCompleted() {
                if (!activity.isFinishing) onChecked()
            }

            override fun onError(e: Throwable) {
                if (!activity.isFinishing) onChecked()
            }
        })
    }

    fun checkFollow(activity: FlipboardActivity, hashtagId: String?, hashtagName: String?, layout: String?, onChecked: () -> Unit) =
        checkFollowHashtag(activity, hashtagId, hashtagName, layout, onChecked)
}
