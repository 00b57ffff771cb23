/*
 * Fetches the user's info from the server and copies selected values into these process-wide
 * fields. The fields keep their defaults until a response arrives. requestUserInfo sends the
 * stored revision, runs the call on the IO scheduler and applies the result on the main thread.
 */
package flipboard.app

import flipboard.model.TabHashtagFeed
import flipboard.model.UserInfo
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.isNotNullOrEmpty
import flipboard.util.isTrue

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object UserInfoManager {

    /** The object itself, for callers that name it through instance. */
    @JvmField
    val instance: UserInfoManager = this
    var isPublisher = false

    var feedType = "FRESH_STATUSES"

    var isMobileLinked = false

    var userToken = ""

    var copyright = ""

    var isStickPostsEnabled = false

    var region = ""

    var defaultMemberType = "BOOK"

    var hashtagFeeds: List<TabHashtagFeed> = ArrayList()

    fun requestUserInfo() {
        val flipboardManager = FlipboardManager.instance
        val user = flipboardManager.user
        val userState = user.copyUserState()
        val sine = userState.state.revision
        // The revision string becomes the request number, falling back to 0 when it is null or not
        // an integer. For example, "12" sends 12 and "abc" sends 0.
        FlapClient.network.userInfo(sine?.toIntOrNull() ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<UserInfo>() {
                    override fun onNext(userInfo: UserInfo) {
                        super.onNext(userInfo)
                        val info = userInfo.get()
                        if (userInfo.publisherInfo != null) {
                            // Only ever set to true here, so a later response without publisher
                            // info leaves it true.
                            isPublisher = true
                        }
                        if (info != null) {
                            feedType = info.personal.tab_hashtag_v2
                            copyright = info.personal.copyright
                            userToken = info.token
                            isStickPostsEnabled = isTrue(info.stickPosts)
                            // An empty or missing feed list keeps the previous hashtagFeeds.
                            if (isNotNullOrEmpty(info.personal.tab_hashtag_feed_v2)) {
                                hashtagFeeds = info.personal.tab_hashtag_feed_v2
                            }
                            if (info.member != null) {
                                val defaultType = info.member.default
                                // A member block without a default falls back to BOOK.
                                defaultMemberType = defaultType ?: "BOOK"
                            }
                            // Stops at the first service with a non-blank mobile. Like
                            // isPublisher, this flag is never reset to false here.
                            for (serviceDetail in info.myServices) {
                                if (serviceDetail.mobile != null && !serviceDetail.mobile.isBlank()) {
                                    isMobileLinked = true
                                    break
                                }
                            }
                        }
                    }
                })
    }

}
