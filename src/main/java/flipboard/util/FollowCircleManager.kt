/*
 * Keeps one in-memory map of hashtag id to followed state, shared by every caller through the
 * companion. getFollowedFromServer rebuilds the map from the server list on success and only then
 * calls back with the response. A failed response or an error leaves the map as it was and calls
 * back with null. setFollowed changes single ids locally between fetches.
 */
package flipboard.util

import flipboard.model.FollowsHashtagListResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter

class FollowCircleManager {
    companion object {
        private val followedHashtags = HashMap<String, Boolean>()

        fun clearFollowed() {
            followedHashtags.clear()
        }

        fun getFollowedFromServer(callback: ((response: FollowsHashtagListResponse?) -> Unit)?) {
            FlapClient.getFollowsHashtagList().subscribe(object : ObserverAdapter<FollowsHashtagListResponse>() {
                override fun onNext(response: FollowsHashtagListResponse) {
                    if (response.success) {
                        clearFollowed()
                        for (hashtag in response.hashtags) {
                            followedHashtags.put(hashtag.hashtagId, true)
                        }
                        callback?.invoke(response)
                    } else {
                        //fail
                        callback?.invoke(null)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback?.invoke(null)
                }
            })

        }

        fun isFollowed(id: String?): Boolean {
            if (id == null) return false
            // A null id, or one never seen, reads as not followed. setFollowed with false stores
            // false, which reads the same way.
            return followedHashtags.get(id) == true
        }

        fun setFollowed(id: String?, isFollow: Boolean) {
            if (id == null) return
            followedHashtags.put((id), isFollow)
        }
    }
}
