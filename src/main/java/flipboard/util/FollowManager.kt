/*
 * Keeps an in-memory map from user id to followed flag in the companion object, so callers can
 * check follow state without a request. getFollowedFromServer replaces the whole map with the
 * server list, and setFollowed changes one entry. Each of them then runs every registered
 * listener.
 */
package flipboard.util

import flipboard.model.FollowsListResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter

/**
 * 关注管理类
 */

class FollowManager {
    companion object {

        /**
         * Ids missing from the map count as not followed, and isFollowed treats an explicit false
         * entry the same way.
         */
        private val followedUsers = HashMap<String, Boolean>()

        /** Called after every change of the follow cache, until removed. */
        private val followListeners = mutableListOf<() -> Unit>()

        /**
         * Returns the same lambda, so the caller can later pass that exact reference to
         * removeFollowListener, which removes by equality.
         */
        fun addFollowListener(listener: () -> Unit): () -> Unit = listener.also { followListeners.add(it) }

        fun removeFollowListener(listener: () -> Unit) { followListeners.remove(listener) }

        fun clearFollowed() { followedUsers.clear() }

        /**
         * 从服务端获取关注列表
         */
        fun getFollowedFromServer(onResponse: ((FollowsListResponse?) -> Unit)?) {
            FlapClient.getFollowsList().subscribe(object : ObserverAdapter<FollowsListResponse>() {
                override fun onNext(t: FollowsListResponse) {
                    if (t.success) {
                        // The cache is cleared only on a successful response, so a failed or
                        // errored fetch keeps the previous entries.
                        clearFollowed()
                        for (it in t.items) {
                            followedUsers[it.userid] = true
                        }
                        // Listeners run after the map is rebuilt and before onResponse, so both
                        // see the new list.
                        followListeners.forEach { it() }
                        onResponse?.invoke(t)
                    } else {
                        onResponse?.invoke(null)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Errors reach onResponse as null, the same as an unsuccessful response.
                    onResponse?.invoke(null)
                }
            })
        }

        fun isFollowed(uid: String?): Boolean {
            return if (uid == null) false else followedUsers[uid] ?: false
        }

        fun setFollowed(uid: String?, followed: Boolean) {
            if (uid == null) return
            followedUsers[uid] = followed
            followListeners.forEach { it() }
        }
    }
}
