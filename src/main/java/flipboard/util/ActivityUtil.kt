/*
 * Turns navigation requests from across the app into Android intents and starts the matching
 * screens, mostly one opener per destination that fills named extras and then starts the activity.
 * Several paths branch on the orientation state of FlipboardApplication, choosing between
 * MainActivity tabs and the TOCActivity and drawer screens. Section and article openers share one
 * flow: make sure the user holds a Section for the remote id (adding a transient one when it is
 * missing), mark the item viewed, then build the intent with createSectionIntent or
 * createItemIntent. Many openers take a nullable Context and guard the start call with a null
 * check, adding FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, since Android requires
 * a new task in that case. The block at the end adds further names, most of them forwarding
 * directly to an opener above.
 */
package flipboard.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils

import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment

import flipboard.FlavorModule
import flipboard.activities.AccountSelectionActivity
import flipboard.activities.AddArticleUrlActivity
import flipboard.activities.AllCircleActivity
import flipboard.activities.AllParticipatedStatusActivity
import flipboard.activities.BigVProfileActivity
import flipboard.activities.CircleActivity
import flipboard.activities.CircleRankActivity
import flipboard.activities.ContentDrawerTabletActivity
import flipboard.activities.CreateMagazineActivity
import flipboard.activities.DetailActivity
import flipboard.activities.DetailActivityShareData
import flipboard.activities.FLListingActivity
import flipboard.activities.DetailActivityStayOnRotation
import flipboard.activities.FlipComposeActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.FollowListActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.HashtagFeedActivity
import flipboard.activities.HashtagsPushManagerActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.LikeListActivity
import flipboard.activities.ListHashTagActivity
import flipboard.activities.LoginActivity
import flipboard.activities.MainActivity
import flipboard.activities.MyFollowActivity
import flipboard.activities.NotificationActivity2 as NotificationActivity
import flipboard.activities.OftenMediaActivity
import flipboard.activities.OnboardingConfirmActivity
import flipboard.activities.OnboardingSelectCircleActivity
import flipboard.activities.OnboardingSelectGenderActivity
import flipboard.activities.OnboardingSelectInterestActivity
import flipboard.activities.PhotoBrowserActivity
import flipboard.activities.PublicationActivity
import flipboard.activities.PublishDynamicsData
import flipboard.activities.PublishDynamicsInnerAricleData
import flipboard.activities.PublisherInfoResultActivity
import flipboard.activities.PublisherInfoVerifyActivity
import flipboard.activities.PublisherSignContractActivity
import flipboard.activities.PublisherUpdateInfoActivity
import flipboard.activities.PublishingDynamicsActivity
import flipboard.activities.PublishingDynamicsInnerActivity
import flipboard.activities.PublishingPictureActivity
import flipboard.activities.PublishingVideoActivity
import flipboard.activities.PushNotificationSettingActivity
import flipboard.activities.SearchTabletActivity
import flipboard.activities.SearchTagActivity
import flipboard.activities.SearchUserListActivity
import flipboard.activities.SectionActivity
import flipboard.activities.SelectTagActivity
import flipboard.activities.ServiceListActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.activities.SettingsActivity
import flipboard.activities.ShareArticleActivity
import flipboard.activities.ShareArticleData
import flipboard.activities.ShareArticlePostActivity
import flipboard.activities.ShareArticlePostData
import flipboard.activities.ShareManufactureActivity
import flipboard.activities.SharePictureActivity
import flipboard.activities.SharePictureData
import flipboard.activities.ShareVideoPostActivity
import flipboard.activities.ShareVideoPostData
import flipboard.activities.ShareVotePostActivity
import flipboard.activities.ShareVotePostData
import flipboard.activities.SharpTagComposeListActivity
import flipboard.activities.SharpTagsActivity
import flipboard.activities.SharpTagsDetailActivity
import flipboard.activities.TOCActivity
import flipboard.activities.TestSettingActivity
import flipboard.activities.ThemesAndMediaActivity
import flipboard.activities.TucaoWebViewActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.activities.VideoPreviewActivity
import flipboard.activities.WebVideoActivity
import flipboard.activities.comment.ArticleCommentActivity
import flipboard.activities.comment.BigVCommentariesDetailActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.category.CategoryActivity
import flipboard.gui.discovery.SearchWithMediaActivity
import flipboard.gui.notifications.notificationnew.NotificationsFragment
import flipboard.gui.publishdynamic.VideoData
import flipboard.gui.section.ProfileFragment
import flipboard.gui.section.SectionPage
import flipboard.model.Ad
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.Hashtag
import flipboard.model.ImageStatusPreviewInfo
import flipboard.model.Magazine
import flipboard.model.ShareInfo
import flipboard.model.Sheet
import flipboard.model.VideoContent
import flipboard.service.FeedItemShelter
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionRecorder
import flipboard.usage.UsageHelper
import flipboard.usage.UsageTracker

import java.util.ArrayList

/**
 * Holds no mutable state, only one constant, so every method can be called from anywhere in any
 * order; each result depends only on its arguments and on FlipboardApplication or FlipboardManager
 * state read at call time.
 */
object ActivityUtil {
    /**
     * Written as key_start_tab by createCoverStoriesIntent on its MainActivity path, so the cover
     * stories tab is the one MainActivity starts on.
     */
    private const val COVER_STORIES_RESTING_TAB = 0

    /**
     * With the orientation unlocked this brings MainActivity forward with an optional sub-tab;
     * otherwise it starts TOCActivity at page index 1 and then the content drawer with the TOC
     * category, passing subTab on to the drawer.
     */
    fun openTableOfContents(activity: Activity, subTab: Int) {
        if (FlipboardApplication.instance.isOrientationUnlocked) {
            val intent = Intent(activity, MainActivity::class.java)
            // CLEAR_TOP closes the activities above an existing MainActivity in the task, so
            // repeated calls return to one instance rather than stacking copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // -1 means no sub-tab was requested, so the extra is left out and MainActivity falls
            // back to its own default.
            if (subTab != -1) {
                intent.putExtra("extra_toc_subtab", subTab)
            }
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, TOCActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("extra_start_page_index", 1)
            activity.startActivity(intent)

            // The drawer is started right after TOCActivity, so it opens above the table of
            // contents; subTab is passed here even when it is -1.
            var category = "content_drawer_category_toc"
            ContentDrawerTabletActivity.startWithCategory(activity, category, subTab)
        }
    }

    @JvmOverloads
    fun openFavorites(activity: Activity, launchFrom: String? = null) {
        // Same branching as openTableOfContents, but MainActivity is asked for tab 2 and the
        // drawer gets the favorites category.
        if (FlipboardApplication.instance.isOrientationUnlocked) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("key_start_tab", 2)
            // Both null and "" leave launch_from out, so the extra is present only with a real
            // value.
            if (!TextUtils.isEmpty(launchFrom)) {
                intent.putExtra("launch_from", launchFrom)
            }
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, TOCActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("extra_start_page_index", 1)
            if (!TextUtils.isEmpty(launchFrom)) {
                intent.putExtra("launch_from", launchFrom)
            }
            activity.startActivity(intent)

            var category = "content_drawer_category_favorites"
            ContentDrawerTabletActivity.startWithCategory(activity, category)
        }
    }

    /**
     * Refreshes the notifications section first, so the data is loading before any screen shows
     * it; a user without a notifications section skips the refresh.
     */
    fun openNotificationsDrawer(activity: Activity) {
        val user = FlipboardManager.instance.user
        val section = user.notificationsSection
        if (section != null) {
            section.fetchNew(true)
        }

        // Only the orientation-locked case opens a screen; with the orientation unlocked this call
        // only triggers the fetch.
        if (FlipboardApplication.instance.isOrientationLocked) {
            var category = "content_drawer_category_notifications"
            ContentDrawerTabletActivity.startWithCategory(activity, category)
        }
    }

    /**
     * Looks the hashtag up on the server to pick a screen: layout "v1" opens PublicationActivity
     * with empty skipTab and publicationId, any other layout opens CircleActivity. If the request
     * fails, the error callback still opens CircleActivity, so the user always lands on one of the
     * two screens.
     */
    fun openCircleById(context: Context?, circleId: String?, navFrom: String) {
        FlapClient.getHashtagDetail(circleId)
                .subscribe({ response ->
                    if ("v1" == response.hashtag.layout) {
                        openPublication(context, circleId, "", "", navFrom)
                    } else {
                        openCircle(context, circleId, navFrom)
                    }
                }, {
                    openCircle(context, circleId, navFrom)
                })
    }

    /**
     * The same layout choice as openCircleById, made without a network call because the caller
     * already knows the layout; skipTab and publicationId only reach the publication screen.
     */
    fun openCircleByLayout(context: Context?, circleId: String?, layout: String?, skipTab: String, publicationId: String, navFrom: String) {
        if ("v1" == layout) {
            openPublication(context, circleId, skipTab, publicationId, navFrom)
        } else {
            openCircle(context, circleId, navFrom)
        }
    }

    /**
     * Called before every article screen is started in this object, so the item is cached, its URL
     * adjusted and its read state updated before the detail activity reads them.
     */
    fun markItemViewed(item: FeedItem, section: Section?) {
        //cache the feeditem in FeedItemShelter
        FeedItemShelter.put(item)
        // The source magazine URL is rewritten in place through FlipboardUtil.replaceCdnHost; a
        // null URL is left untouched.
        var url = item.sourceMagazineURL
        if (url != null) {
            item.sourceMagazineURL = FlipboardUtil.replaceCdnHost(url, false)
        }
        // Only items that can be read and are not read yet are sent to markItemsRead, so reopening
        // an item already marked read does not repeat the call.
        if (item.canRead && !item.isRead) {
            FlipboardManager.instance.markItemsRead(section, item)
            FlipboardManager.instance.markItemsRead(section, null)
        }
        // Tracking runs for every item, whether or not it was marked read above.
        UsageTracker.trackItem(item)
    }

    /**
     * The section intent carries only the remote id, so when the user has no section with that id
     * (auth prefix taken into account) a transient Section is built from the given title, service
     * and image and added first. The section screen is started whether or not one was added; a
     * null context skips only the start.
     */
    fun openOrCreateSection(context: Context?, remoteId: String?, title: String?, service: String?, imageUrl: String?, fromString: String) {
        val user = FlipboardManager.instance.user
        val section: Section? = user.findSectionWithAuthPrefix(remoteId)

        if (section == null) {
            FlipboardManager.instance.user.addTransientSection(Section(remoteId, title, service, imageUrl, false))
        }

        val sectionIntent = createSectionIntent(context, remoteId, fromString)
        context?.startActivity(sectionIntent)
    }

    /**
     * Opens the generic fragment host with the section title, the caller's nav source and the
     * remote id under extra_section_id.
     */
    fun openSectionDetails(context: Context, section: Section, navFromForClicks: String) {
        val intent = GenericFragmentActivity.createIntent(context, section.getTitle(), 10, navFromForClicks)
        intent.putExtra("extra_section_id", section.getRemoteId())
        context.startActivity(intent)
    }

    /**
     * Same add-if-missing rule as openOrCreateSection, but the caller's Section object itself is
     * added as the transient section.
     */
    fun openSection(context: Context, section: Section, fromString: String) {
        val remoteid = section.getRemoteId()
        val user = FlipboardManager.instance.user
        val existingSection = user.findSectionWithAuthPrefix(remoteid)
        if (existingSection == null) {
            FlipboardManager.instance.user.addTransientSection(section)
        }
        context.startActivity(ActivityUtil.createSectionIntent(context, remoteid, fromString))
    }

    fun openSectionLink(context: Context, sectionLink: FeedSectionLink, fromString: String) {
        // A link with no remote id opens nothing and adds no section.
        if (TextUtils.isEmpty(sectionLink.remoteid)) {
            return
        }
        val user = FlipboardManager.instance.user
        if (user.findSectionWithAuthPrefix(sectionLink.remoteid) == null) {
            // The transient section is built from the link itself, so its fields come from the
            // FeedSectionLink.
            val section = Section(sectionLink)
            FlipboardManager.instance.user.addTransientSection(section)
        }
        context.startActivity(createSectionIntent(context, sectionLink.remoteid, fromString))
    }

    /**
     * Unlike openSectionDetails this takes a raw section id and passes no title.
     */
    fun openSectionFragment(context: Context, section: String, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, null, 16, navFrom)
        intent.putExtra("extra_section_id", section)
        context.startActivity(intent)
    }

    /**
     * The title comes from string resources, and the user id goes into extra_user_id for the
     * hosted screen.
     */
    fun openFindPeople(context: Context, userId: String, from: String) {
        val intent = GenericFragmentActivity.createIntent(context, context.getString(R.string.find_people_to_follow_button), 5, from)
        intent.putExtra("extra_user_id", userId)
        context.startActivity(intent)
    }

    fun openMagazineFragment(context: Context, magazineTitle: String, navFrom: String) {
        context.startActivity(GenericFragmentActivity.createIntent(context, magazineTitle, 12, navFrom))
    }

    /**
     * The logged-in user's own likes use an auth-prefixed id with an encoded slash, anyone else's
     * use a plain path with the id appended; for userId "123" of another user the id is
     * "flipboard/curator/likes/123". The id is marked logged in SectionRecorder before the section
     * is opened.
     */
    fun openCuratorLikes(context: Context?, userId: String, fromString: String) {
        var remoteId: String?
        val loggedInUser = FlipboardManager.instance.user

        if (loggedInUser.userId == userId) {
            remoteId = "auth/flipboard/curator%2Flikes"
        } else {
            remoteId = "flipboard/curator/likes/" + userId
        }
        SectionRecorder.instance.markSectionLogged(remoteId)

        openOrCreateSection(context, remoteId, context?.getString(R.string.tab_profile_my_favourites), null, null, fromString)
    }

    /**
     * History is only reachable for the logged-in user: any other userId returns without opening
     * anything or recording the section.
     */
    fun openViewedHistory(context: Context?, userId: String, fromString: String) {
        val loggedInUser = FlipboardManager.instance.user

        if (loggedInUser.userId == userId) {
            val remoteId = "auth/flipboard/curator%2Fhistorys"
            SectionRecorder.instance.markSectionLogged(remoteId)

            openOrCreateSection(context, remoteId, context?.getString(R.string.tab_profile_viewed), null, null, fromString)
        }
    }

    /**
     * Copies the video's URL, id, article URL and title into extras; the section string goes under
     * extra.id.
     */
    fun openWebVideo(context: Context, videoContent: VideoContent, section: String?, autoPlay: Boolean) {
        val intent = Intent(context, WebVideoActivity::class.java)
        intent.putExtra("extra.video.url", videoContent.videourl)
        intent.putExtra("extra.video.id", videoContent.vid)
        intent.putExtra("extra.article.url", videoContent.articleurl)
        intent.putExtra("extra.article.title", videoContent.title)
        intent.putExtra("extra.id", section)
        intent.putExtra("extra.auto.play", autoPlay)
        // Assigning flags replaces all flags on this intent; from a non-Activity context NEW_TASK
        // is required to start an activity.
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Returns whether a detail screen was started: true only when FLTextUtil.isUrl accepts the
     * string, false otherwise, so callers can handle non-URLs another way.
     */
    fun openDetailUrl(context: Context, url: String?, sectionId: String?, extras: Bundle?): Boolean {
        if (FLTextUtil.isUrl(url)) {
            var intent: Intent
            intent = Intent(context, DetailActivity::class.java).putExtra("detail_open_url", url)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            return true
        }
        return false
    }

    /**
     * A null context leaves the intent built but never started.
     */
    fun openTucaoWebView(context: Context?, url: String?) {
        val intent = Intent(context, TucaoWebViewActivity::class.java)
        intent.putExtra("detail_open_url", url)
        if (context != null) {
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Chooses the detail activity class by isItemFree and marks the item viewed before starting,
     * so the detail screen sees it cached and read.
     */
    fun openArticleDetail(context: Context, item: FeedItem, section: Section, openedFromSectionFragment: Boolean, source: String?, extras: Bundle?) {
        val itemIntent = createItemIntent(context, item.id, section.remoteId, isItemFree(context, item), openedFromSectionFragment, source)
        markItemViewed(item, section)
        context.startActivity(itemIntent)
    }

    /**
     * Same as openArticleDetail, adding the share data and the status id through
     * createItemIntentWithShare.
     */
    fun openArticleDetailWithShare(context: Context, item: FeedItem, section: Section, openedFromSectionFragment: Boolean, source: String?, extras: Bundle?, data: DetailActivityShareData?, statusId: String?) {
        val itemIntent = createItemIntentWithShare(context, item.id, section.remoteId, isItemFree(context, item), openedFromSectionFragment, source, data, statusId)
        markItemViewed(item, section)
        context.startActivity(itemIntent)
    }

    /**
     * section may be null; createItemIntent then skips the sid extra because TextUtils.isEmpty
     * treats null as empty.
     */
    fun startArticleForResult(activity: Activity, item: FeedItem, section: Section?, openedFromSectionFragment: Boolean, navFrom: String, requestCode: Int) {
        startItemActivityForResult(activity, item, section,
                createItemIntent(activity, item.id, section?.remoteId, isItemFree(activity, item), openedFromSectionFragment, navFrom),
                requestCode, null)
    }

    /**
     * Passes a null item id, so extra_current_item is never set, and always chooses the
     * stay-on-rotation detail class; the ad id, its usage type and the URL to load are added as
     * extras.
     */
    fun openAdArticle(context: Context, url: String, ad: Ad, section: Section, openedFromSectionFragment: Boolean) {
        val intent = createItemIntent(context, null, section.remoteId, true, openedFromSectionFragment, "advertisement")
                .putExtra("extra_referring_ad_id", ad.ad_id)
                .putExtra("extra_referring_ad_type", UsageHelper.getAdType(ad))
                .putExtra("detail_open_url", url)
        context.startActivity(intent)
    }

    /**
     * Check does this item is a free one.
     *
     * @param context
     * @param item
     * @return true if the item is not FlipmagItem, or it is and the user can read the item for free anyway, false if a paywall will be presented for the item
     */
    fun isItemFree(context: Context, item: FeedItem): Boolean {
        // True for any item that is not a Flipmag item. For a Flipmag item it is true only when
        // MeteringHelper reports AccessType.NONE, and false for every other access type.
        return !(item.isFlipmagItem && MeteringHelper.getAccessType(context, item) !== MeteringHelper.AccessType.NONE)
    }

    @JvmOverloads
    fun startItemActivityForResult(activity: Activity, item: FeedItem, section: Section?, itemIntent: Intent, requestCode: Int, options: Bundle? = null) {
        // Marking before the start keeps the same order as the other article openers.
        ActivityUtil.markItemViewed(item, section)
        activity.startActivityForResult(itemIntent, requestCode, options)
    }

    /**
     * NEW_TASK is added on every call, so the settings screen can also be opened from a
     * non-Activity context.
     */
    fun openTestSettings(context: Context?) {
        val intent = Intent(context, TestSettingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    /**
     * The result arrives in the calling activity's onActivityResult under the fixed request code
     * 20036.
     */
    fun openFlipCompose(activity: FlipboardActivity, sectionLink: FeedSectionLink, remoteId: String) {
        val intent = Intent(activity, FlipComposeActivity::class.java)
        intent.putExtra("remoteId", remoteId)
        intent.putExtra("sectionLink", sectionLink.sourceURL)
        activity.startActivityForResult(intent, 20036)
    }

    /**
     * requestCode defaults to -1, which takes the plain start path; a code of zero or more starts
     * the screen for a result through the activity's listener mechanism.
     */
    @JvmOverloads
    fun openCreateMagazine(flipboardActivity: FlipboardActivity, fromString: String, inEducationFlow: Boolean,
                           imageJson: String? = null, imageUrl: String? = null, requestCode: Int = -1,
                           listener: FlipboardActivity.ActivityResultListener? = null) {
        val intent = Intent(flipboardActivity, CreateMagazineActivity::class.java)
        intent.putExtra("navFrom", fromString)
        // Each image extra is written only when given, so the magazine screen can tell a missing
        // image from an empty one.
        if (imageJson != null) {
            intent.putExtra("extra_image_json", imageJson)
        }
        if (imageUrl != null) {
            intent.putExtra("extra_image_url", imageUrl)
        }
        intent.putExtra("in_education_flow", inEducationFlow)
        // Any negative code starts the screen without expecting a result; listener is only used on
        // the other path.
        if (requestCode < 0) {
            flipboardActivity.startActivity(intent)
        } else {
            flipboardActivity.startActivityForResultWithListener(intent, requestCode, listener)
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the current task, so LaunchActivity becomes the only
     * activity on the back stack.
     */
    fun startLaunchActivity(context: Context) {
        val openInputIntent = Intent(context, LaunchActivity::class.java)
        openInputIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(openInputIntent)
        // Only an Activity can override the window transition; other contexts get the default
        // animation.
        if (context is Activity) {
            context.overridePendingTransition(R.anim.fade_in, R.anim.twitter_scale_out)
        }
    }

    fun openRootScreen(context: Context) {
        // The intent comes from LaunchActivity.getLaunchIntent, so its target and extras are
        // decided there.
        val intent = LaunchActivity.getLaunchIntent(context)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    /**
     * Split from the starter so callers can build the intent for their own start call.
     */
    fun createAddArticleUrlIntent(context: Context?): Intent {
        return Intent(context, AddArticleUrlActivity::class.java)
    }

    fun startAddArticleUrlForResult(activity: Activity?, requestCode: Int) {
        activity?.startActivityForResult(createAddArticleUrlIntent(activity), requestCode)
    }

    /**
     * Targets SectionActivity at a given page; the source extra is written only when it is
     * non-null.
     */
    fun createSectionPageIntent(context: Context, sectionRemoteId: String, source: String?, initialPageIndex: Int): Intent {
        val intent = Intent(context, SectionActivity::class.java)
        intent.putExtra("sid", sectionRemoteId)
        intent.putExtra("extra_initial_page_index", initialPageIndex)
        source?.let { intent.putExtra("source", it) }
        return intent
    }

    /**
     * The first-run screen is chosen by FlavorModule.provideFirstRunIntent, not here.
     */
    fun createFirstRunIntent(context: Context): Intent {
        return FlavorModule.provideFirstRunIntent(context)
    }

    /**
     * CLEAR_TOP is added to any flags already set, which are none on a fresh intent; callers that
     * assign flags afterwards drop it.
     */
    fun createMainIntent(context: Context, startTab: Int): Intent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("key_start_tab", startTab)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    /** The listing screen showing the list of the given type (FLListingActivity.categoryListType, ...). */
    fun getIntentForSubsectionList(context: Context, listType: Int): Intent =
        Intent(context, FLListingActivity::class.java).putExtra(FLListingActivity.extraTypeKey, listType)

    /**
     * From a non-Activity context the flags are replaced with NEW_TASK so the start is allowed.
     */
    fun startCoverStories(context: Context, from: String) {
        val intent = ActivityUtil.createCoverStoriesIntent(context, from)
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Same intent as startCoverStories plus a flag asking the target to show the new-magazine
     * education.
     */
    fun startCoverStoriesWithMagazineEducation(context: Context, from: String) {
        val intent = ActivityUtil.createCoverStoriesIntent(context, from)
        intent.putExtra("show_new_magazine_education", true)
        context.startActivity(intent)
    }

    /**
     * Create an intent for the cover stories view.
     *
     * @param context used to start the activity
     * @param from nav from page
     */
    fun createCoverStoriesIntent(context: Context?, from: String?): Intent {
        // With the orientation locked, cover stories open as a plain section screen for the user's
        // cover stories section; otherwise MainActivity opens on COVER_STORIES_RESTING_TAB.
        if (FlipboardApplication.instance.isOrientationLocked) {
            // Go directly to cover stories.
            val user = FlipboardManager.instance.user
            val section = user.coverStoriesSection
            // Going through createSectionIntent means a service id without a user account turns
            // this into the service login screen instead.
            val sectionIntent = ActivityUtil.createSectionIntent(context, section.remoteId, from)
            return sectionIntent
        } else {
            val mainIntent = Intent(context, MainActivity::class.java)
            mainIntent.putExtra("key_start_tab", COVER_STORIES_RESTING_TAB)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return mainIntent
        }
    }

    /**
     * The defaults give an article publish type with both sharing options off; the caller's
     * request code comes back in its onActivityResult.
     */
    fun startListHashTagForResult(activity: Activity?, requestCode: Int, requestFrom: String,
                                  isShowNotShareComment: Boolean = false,
                                  isShowOnlyShareToProfilePage: Boolean = false,
                                  publishType: String = "article"
    ) {
        activity?.startActivityForResult(createListHashTagIntent(activity, isShowNotShareComment, isShowOnlyShareToProfilePage, publishType, requestFrom), requestCode)
    }

    /**
     * Fragment.startActivityForResult delivers the result to the fragment, while the intent itself
     * is built with the fragment's activity.
     */
    fun startListHashTagFromFragment(fragment: Fragment?, requestCode: Int, requestFrom: String,
                                     isShowNotShareComment: Boolean = false,
                                     isShowOnlyShareToProfilePage: Boolean = false,
                                     publishType: String = "article") {
        fragment?.startActivityForResult(createListHashTagIntent(fragment.activity, isShowNotShareComment, isShowOnlyShareToProfilePage, publishType, requestFrom), requestCode)
    }

    /**
     * The picked tag comes back through onActivityResult under the given code; a null activity
     * starts nothing.
     */
    fun startSearchTagForResult(activity: Activity?, requestCode: Int) {
        val intent = Intent(activity, SearchTagActivity::class.java)
        activity?.startActivityForResult(intent, requestCode)
    }

    /**
     * The preselected tag list may be null; the start itself is skipped only when the context is
     * null.
     */
    fun openSelectTags(context: Context?, list: ArrayList<String>? = null){
        val intent = Intent(context, SelectTagActivity::class.java)
        intent.putStringArrayListExtra("intent_selected_tag_list", list)
        context?.let{
            if(it !is Activity){
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Every extra is written on each call, including null publishType or requestFrom.
     */
    fun createListHashTagIntent(context: Context?, isShowNotShareComment: Boolean,
                                isShowOnlyShareToProfilePage: Boolean,
                                publishType: String?,
                                requestFrom: String?)
            : Intent {
        val intent = Intent(context, ListHashTagActivity::class.java)
        intent.putExtra("intent_is_show_not_share_comment", isShowNotShareComment)
        intent.putExtra("intent_is_show_only_share_to_profile_page", isShowOnlyShareToProfilePage)
        intent.putExtra("intent_publish_type", publishType)
        intent.putExtra("intent_request_from", requestFrom)
        return intent
    }

    /**
     * Create an intent that will open an activity that handles the item.
     *
     * @param context
     * @param itemId the remote item identifier of the item that will be displayed.
     * @param sectionRemoteId the remote ID of the section that this item belongs to.
     * @param stayOnRotation Set to true if the landscape or portrait version the item should be used by default.
     * @param openedFromSectionFragment
     */
    fun createItemIntent(context: Context, itemId: String?, sectionRemoteId: String?, stayOnRotation: Boolean, openedFromSectionFragment: Boolean, source: String?): Intent {
        // stayOnRotation picks DetailActivityStayOnRotation instead of DetailActivity; callers in
        // this object pass isItemFree, so a Flipmag item whose access type is not NONE opens in
        // DetailActivity.
        var intent: Intent = Intent(context, if (stayOnRotation) DetailActivityStayOnRotation::class.java else DetailActivity::class.java)
        // Null and empty ids are both skipped, so the detail screen gets no sid or item id rather
        // than an empty one.
        if (!TextUtils.isEmpty(sectionRemoteId)) {
            intent.putExtra("sid", sectionRemoteId)
        }
        if (!TextUtils.isEmpty(itemId)) {
            intent.putExtra("extra_current_item", itemId)
        }
        intent.putExtra("extra_opened_from_section_fragment", openedFromSectionFragment)
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("source", source)
        }
        return intent
    }

    /**
     * Builds on createItemIntent and adds the share data only when present.
     */
    fun createItemIntentWithShare(context: Context, itemId: String?, sectionRemoteId: String?, stayOnRotation: Boolean, openedFromSectionFragment: Boolean, source: String?, data: DetailActivityShareData?, statusId: String?): Intent {
        var intent = createItemIntent(context, itemId, sectionRemoteId, stayOnRotation, openedFromSectionFragment, source)
        if (data != null)
            intent.putExtra("extra_detail_activity_sharedata", data)
        // A null status id is stored as an empty string, so extra_status_id is always present.
        intent.putExtra("extra_status_id", statusId ?: "")
        return intent
    }

    /**
     * NEW_TASK is added on every call, so the screen opens from any context; a null context starts
     * nothing.
     */
    fun openMyFollow(context: Context?) {
        val intent = Intent(context, MyFollowActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    /**
     * All defaults are empty strings and page type 0, and all three extras are always written.
     */
    fun openFollowList(context: Context?, statusId: String = "", navFrom: String = "", pageType: Int = 0) {
        val intent = Intent(context, FollowListActivity::class.java)
        intent.putExtra("intent_status_id", statusId)
        intent.putExtra("intent_nav_from", navFrom)
        intent.putExtra("intent_page_type", pageType)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Same pattern as openFollowList without a page type.
     */
    fun openLikeList(context: Context?, statusId: String = "", navFrom: String = "") {
        val intent = Intent(context, LikeListActivity::class.java)
        intent.putExtra("intent_status_id", statusId)
        intent.putExtra("intent_nav_from", navFrom)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * The target of openCircleById and openCircleByLayout whenever the layout is not "v1" or the
     * lookup failed.
     */
    fun openCircle(context: Context?, circleId: String?, navFrom: String) {
        val intent = Intent(context, CircleActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_circle_id", circleId)
        intent.putExtra("intent_nav_from", navFrom)
        context?.startActivity(intent)
    }

    /**
     * navFrom defaults to an empty string and is always written.
     */
    fun openAllCircles(context: Context?, navFrom: String = "") {
        val intent = Intent(context, AllCircleActivity::class.java)
        intent.putExtra("intent_nav_from", navFrom)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    /**
     * Carries no extras; only the flag and the target class.
     */
    fun openCircleRank(context: Context?) {
        val intent = Intent(context, CircleRankActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    /**
     * Adds NEW_TASK only for non-Activity contexts, unlike openCircleRank which always adds it.
     */
    fun openAllParticipatedStatus(context: Context?) {
        val intent = Intent(context, AllParticipatedStatusActivity::class.java)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * With the orientation unlocked only MainActivity is brought forward and the search term is
     * not forwarded. Otherwise SearchTabletActivity receives whether a term was given and the term
     * itself.
     */
    fun openSearch(activity: Activity, searchTerm: String?) {
        val searchRequested = searchTerm != null
        if (FlipboardApplication.instance.isOrientationUnlocked) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, SearchTabletActivity::class.java)
            intent.putExtra("search_requested", searchRequested)
            if (searchRequested) {
                intent.putExtra("search_term", searchTerm)
            }

            // If TOCActivity is already showing, search opens on top of it; if not,
            // TaskStackBuilder starts TOCActivity and search together, so Back from search lands
            // on the table of contents.
            if (FlipboardManager.instance.isActivityShowing(TOCActivity::class.java)) {
                activity.startActivity(intent)
            } else {
                TaskStackBuilder.create(activity)
                        .addNextIntent(Intent(activity, TOCActivity::class.java))
                        .addNextIntent(intent)
                        .startActivities()
            }
        }
    }

    /**
     * The query text is always written; a null context starts nothing.
     */
    fun openSearchUserList(context: Context?, queryText: String) {
        val intent = Intent(context, SearchUserListActivity::class.java)
        intent.putExtra("intent_query_text", queryText)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Every parameter has a default, so callers can open a blank search, a circle search or a
     * category-targeted search.
     */
    fun openSearchWithMedia(context: Context?, searchText: String = "", searchCircle: Boolean = false, targetCategory: String = "") {
        val intent = Intent(context, SearchWithMediaActivity::class.java)
        intent.putExtra("key_search_intent_text", searchText)
        intent.putExtra("key_search_circle", searchCircle)
        intent.putExtra("extra_category", targetCategory)
        context?.startActivity(intent)
    }

    /**
     * The cast to Parcelable? makes Kotlin choose the Parcelable overload of putExtra; a null
     * hashtag is stored as null.
     */
    fun openArticleComments(context: Context, section: Section, item: FeedItem, navFrom: String, hashtag: Hashtag?) {
        val intent = Intent(context, ArticleCommentActivity::class.java)
        // The sid extra here is the section's sectionId, not its remoteId as in createItemIntent.
        intent.putExtra("sid", section.sectionId)
        intent.putExtra("item_id_string", item.idString)
        intent.putExtra("source", navFrom)
        intent.putExtra("item_sourceUrl", item.sourceURL)
        intent.putExtra("extra_hashtag", hashtag as Parcelable?)

        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Forwards with a null hashtag.
     */
    fun openArticleCommentsNoTag(context: Context, section: Section, item: FeedItem, navFrom: String) {
        openArticleComments(context, section, item, navFrom, null);
    }

    /**
     * Opens comments from a source URL alone, without section or item id extras.
     */
    fun openArticleCommentsByUrl(context: Context, sourceUrl: String, navFrom: String) {
        val intent = Intent(context, ArticleCommentActivity::class.java)
        intent.putExtra("source", navFrom)
        intent.putExtra("item_sourceUrl", sourceUrl)

        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * A null sourceUrl is stored as an empty string, while the nullable flipToCommentId, circle
     * name, feed name and usage source are stored as given.
     */
    fun openBigVCommentariesDetail(context: Context?, sourceUrl: String?, navFrom: String, statusId: String,
                                   flipToCommentId: String?, feedType: String, circleName: String? = "",
                                   isPublished: Boolean? = true, feedName: String? = "", usageNavFrom: String? = "") {
        val intent = Intent(context, BigVCommentariesDetailActivity::class.java)
        intent.putExtra("intent_source_url", sourceUrl ?: "")
        intent.putExtra("extra_nav_from", navFrom)
        intent.putExtra("extra_usage_nav_from", usageNavFrom)
        intent.putExtra("extra_status_id", statusId)
        intent.putExtra("extra_flip_to_comment_id", flipToCommentId)
        intent.putExtra("extra_feed_type", feedType)
        intent.putExtra("extra_circle_name", circleName)
        intent.putExtra("extra_feed_name", feedName)
        intent.putExtra("extra_is_published", isPublished)
        context?.startActivity(intent)
    }

    /**
     * Carries no extras; a null context starts nothing.
     */
    fun openUpdateAccount(context: Context?) {
        val intent = Intent(context, UpdateAccountActivity::class.java)
        context?.startActivity(intent)
    }

    /**
     * An empty image list opens nothing; otherwise all extras are written and NEW_TASK is added
     * whatever the context.
     */
    fun openPhotoBrowser(context: Context, url: String, imageUrls: Array<String>, isImageStatus: Boolean = false, navFrom: String? = "", info: ImageStatusPreviewInfo? = null, isShowSave: Boolean = true) {
        val photoBrowserIntent = Intent()
        if (imageUrls.isNotEmpty()) {
            photoBrowserIntent.putExtra("imageUrls", imageUrls)
            photoBrowserIntent.putExtra("curImageUrl", url)
            photoBrowserIntent.putExtra("isImageStatus", isImageStatus)
            photoBrowserIntent.putExtra("navFrom", navFrom)
            photoBrowserIntent.putExtra("isShowSave", isShowSave)
            photoBrowserIntent.putExtra("imageStatusPreviewInfo", info)
            photoBrowserIntent.setClass(context, PhotoBrowserActivity::class.java)
            photoBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(photoBrowserIntent)
        }
    }

    /**
     * The video data goes in as an extra, and the result returns under requestCode to the
     * activity's onActivityResult.
     */
    fun openVideoPreview(activity: Activity?, data: VideoData?, requestCode: Int) {
        val intent = Intent(activity, VideoPreviewActivity::class.java)
        intent.putExtra("intent_video_data", data)
        activity?.startActivityForResult(intent, requestCode)
    }

    /**
     * Always opens the item in the user's cover stories section and caches it before handing over;
     * openArticleDetail then marks it viewed through markItemViewed.
     */
    fun openCoverStoryItem(context: Context, item: FeedItem, openedFromSectionFragment: Boolean, source: String?, extras: Bundle?) {
        FeedItemShelter.put(item)
        val user = FlipboardManager.instance.user
        val section = user.coverStoriesSection
        openArticleDetail(context, item, section, openedFromSectionFragment, source, extras)
    }

    /**
     * Same as openCoverStoryItem but through the share variant, so the share data and status id
     * reach the detail screen.
     */
    fun openCoverStoryItemWithShare(context: Context, item: FeedItem, openedFromSectionFragment: Boolean, source: String?, extras: Bundle?, data: DetailActivityShareData?, statusId: String?) {
        FeedItemShelter.put(item)
        val user = FlipboardManager.instance.user
        val section = user.coverStoriesSection
        openArticleDetailWithShare(context, item, section, openedFromSectionFragment, source, extras, data, statusId)
    }

    /**
     * Sharp-tag openers always add NEW_TASK and write navFrom under intent_nav_from.
     */
    fun openSharpTags(context: Context?, navFrom: String, type: String) {
        val intent = Intent(context, SharpTagsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_type", type)
        intent.putExtra("intent_nav_from", navFrom)
        context?.startActivity(intent)
    }

    fun openSharpTagDetail(context: Context?, sharpTag: String?, navFrom: String) {
        val intent = Intent(context, SharpTagsDetailActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_sharp_tag", sharpTag)
        intent.putExtra("intent_nav_from", navFrom)
        context?.startActivity(intent)
    }

    fun openSharpTagComposeList(context: Context?, title: String?, navFrom: String) {
        val intent = Intent(context, SharpTagComposeListActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_title", title)
        intent.putExtra("intent_nav_from", navFrom)
        context?.startActivity(intent)
    }

    /**
     * Carries no extras; NEW_TASK is added so any context can open it.
     */
    fun openPushNotificationSettings(context: Context?) {
        val intent = Intent(context, PushNotificationSettingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    fun openThemesAndMedia(context: Context?) {
        val intent = Intent(context, ThemesAndMediaActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    fun openOftenMedia(context: Context?) {
        val intent = Intent(context, OftenMediaActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    /**
     * Both id and name may be null; NEW_TASK is added only for non-Activity contexts.
     */
    fun openHashtagFeed(context: Context?, id: String?, name: String?) {
        val intent = Intent(context, HashtagFeedActivity::class.java)
        intent.putExtra("intent_id", id)
        intent.putExtra("intent_name", name)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * navFrom is stored under the source key here, not intent_nav_from.
     */
    fun openCategory(context: Context?, navFrom: String) {
        val intent = Intent(context, CategoryActivity::class.java)
        intent.putExtra("source", navFrom)
        context?.startActivity(intent)
    }

    /**
     * Magazines marked dummy open the generic magazine fragment by title; all others go through
     * openOrCreateSection with the magazine's remote id, title, service and image.
     */
    fun openMagazine(context: Context, magazine: Magazine, fromString: String) {
        if (magazine.isDummyMagazine) {
            openMagazineFragment(context, magazine.title, fromString)
        } else {
            openOrCreateSection(context, magazine.remoteid, magazine.title, magazine.service, magazine.imageURL, fromString)
        }
    }

    fun openHashtagsPushManager(context: Context?) {
        val intent = Intent(context, HashtagsPushManagerActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    /**
     * The profile id goes under intent_user_id; NEW_TASK is always added.
     */
    fun openBigVProfile(context: Context?, influencedId: String, navFrom: String) {
        val intent = Intent(context, BigVProfileActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_user_id", influencedId)
        intent.putExtra("intent_nav_from", navFrom)
        context?.startActivity(intent)
    }

    /**
     * skipTab may be null and is written as given; openCircleById passes empty strings for skipTab
     * and publicationId.
     */
    fun openPublication(context: Context?, circleId: String?, skipTab: String?, publicationId: String, navFrom: String) {
        val intent = Intent(context, PublicationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_circle_id", circleId)
        intent.putExtra("intent_nav_from", navFrom)
        intent.putExtra("intent_skip_tab", skipTab)
        intent.putExtra("intent_publication_id", publicationId)
        context?.startActivity(intent)
    }

    /**
     * The whole body runs only for a non-null context; the push type travels as an extra next to
     * the nav source.
     */
    fun openNotifications(context: Context?, navFrom: String, pushType: NotificationActivity.PushType) {
        context?.let {
            val intent = Intent(context, NotificationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("extra_nav_from", navFrom)
            intent.putExtra("intent_push_type", pushType)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Inside SettingsActivity the result is a broadcast intent with action fl_settings_change;
     * from anywhere else it targets SettingsActivity. The section key is always written.
     */
    fun createSettingsIntent(context: Context, prefSectionKey: Int, prefDialog: String?): Intent {
        val intent: Intent
        // Inside the settings screen itself the change is delivered as a broadcast
        if (context is SettingsActivity) {
            intent = Intent("fl_settings_change")
        } else {
            intent = Intent(context, SettingsActivity::class.java)
        }
        intent.putExtra("pref_section_key", prefSectionKey)
        // A requested dialog also replaces the intent's flags with NEW_TASK.
        if (prefDialog != null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("pref_dialog", prefDialog)
        }
        return intent
    }

    @JvmOverloads
    fun openSettings(context: Context, prefSectionKey: Int, prefDialog: String? = null) {
        val intent = createSettingsIntent(context, prefSectionKey, prefDialog)
        // The same checks as createSettingsIntent: the settings screen gets a broadcast, and any
        // other context starts the activity.
        if (context is SettingsActivity) {
            context.sendBroadcast(intent)
        } else {
            // Replacing the flags here only repeats NEW_TASK when a dialog was requested, since
            // that is the only flag set above.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    fun openGiftPicker(context: Context, navFrom: String) {
        // Assigning REORDER_TO_FRONT replaces any flags createIntent placed on the intent.
        val intent: Intent = GenericFragmentActivity.createIntent(context, null, 21, navFrom)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        context.startActivity(intent)
    }

    /**
     * Each share flow comes in an Activity and a Fragment form; the Activity form returns the
     * result to the activity under requestCode.
     */
    fun startShareVideoPostForResult(activity: Activity?, requestCode: Int, data: ShareVideoPostData?, contextFrom: String) {
        val intent = Intent(activity, ShareVideoPostActivity::class.java)
        intent.putExtra("intent_share_video_post_data", data)
        intent.putExtra("context_from", contextFrom)
        activity?.startActivityForResult(intent, requestCode)
    }

    /**
     * The intent is built with the fragment's context and the result goes to the fragment, so a
     * null fragment starts nothing.
     */
    fun startShareVideoPostFromFragment(fragment: Fragment?, requestCode: Int, data: ShareVideoPostData?, contextFrom: String) {
        val intent = Intent(fragment?.context, ShareVideoPostActivity::class.java)
        intent.putExtra("intent_share_video_post_data", data)
        intent.putExtra("context_from", contextFrom)
        fragment?.startActivityForResult(intent, requestCode)
    }

    fun startShareVotePostForResult(activity: Activity?, requestCode: Int, data: ShareVotePostData?, contextFrom: String) {
        val intent = Intent(activity, ShareVotePostActivity::class.java)
        intent.putExtra("intent_share_vote_post_data", data)
        intent.putExtra("context_from", contextFrom)
        activity?.startActivityForResult(intent, requestCode)
    }

    fun startShareVotePostFromFragment(fragment: Fragment?, requestCode: Int, data: ShareVotePostData?, contextFrom: String) {
        val intent = Intent(fragment?.context, ShareVotePostActivity::class.java)
        intent.putExtra("intent_share_vote_post_data", data)
        intent.putExtra("context_from", contextFrom)
        fragment?.startActivityForResult(intent, requestCode)
    }

    fun startShareArticlePostForResult(activity: Activity?, requestCode: Int, data: ShareArticlePostData?, contextFrom: String) {
        val intent = Intent(activity, ShareArticlePostActivity::class.java)
        intent.putExtra("intent_share_article_post_data", data)
        intent.putExtra("context_from", contextFrom)
        activity?.startActivityForResult(intent, requestCode)
    }

    fun startShareArticlePostFromFragment(fragment: Fragment?, requestCode: Int, data: ShareArticlePostData?, contextFrom: String) {
        val intent = Intent(fragment?.context, ShareArticlePostActivity::class.java)
        intent.putExtra("intent_share_article_post_data", data)
        intent.putExtra("context_from", contextFrom)
        fragment?.startActivityForResult(intent, requestCode)
    }

    /**
     * Unlike the other share starters this carries no context_from extra.
     */
    fun startSharePictureForResult(activity: Activity?, requestCode: Int, data: SharePictureData?) {
        val intent = Intent(activity, SharePictureActivity::class.java)
        intent.putExtra("intent_share_picture_data", data)
        activity?.startActivityForResult(intent, requestCode)
    }

    fun startSharePictureFromFragment(fragment: Fragment?, requestCode: Int, data: SharePictureData?) {
        val intent = Intent(fragment?.context, SharePictureActivity::class.java)
        intent.putExtra("intent_share_picture_data", data)
        fragment?.startActivityForResult(intent, requestCode)
    }

    /**
     * The circle id travels next to the share info so the screen knows which circle is shared.
     */
    fun startShareManufactureForResult(activity: Activity?, requestCode: Int, info: ShareInfo?, circleId: String?, contextFrom: String) {
        val intent = Intent(activity, ShareManufactureActivity::class.java)
        intent.putExtra("intent_share_manufacture_data", info)
        intent.putExtra("circle_id", circleId)
        intent.putExtra("context_from", contextFrom)
        activity?.startActivityForResult(intent, requestCode)
    }

    fun startShareManufactureFromFragment(fragment: Fragment?, requestCode: Int, info: ShareInfo?, circleId: String?, contextFrom: String) {
        val intent = Intent(fragment?.context, ShareManufactureActivity::class.java)
        intent.putExtra("intent_share_manufacture_data", info)
        intent.putExtra("circle_id", circleId)
        intent.putExtra("context_from", contextFrom)
        fragment?.startActivityForResult(intent, requestCode)
    }

    fun startShareArticleForResult(activity: Activity?, requestCode: Int, data: ShareArticleData?, contextFrom: String) {
        val intent = Intent(activity, ShareArticleActivity::class.java)
        intent.putExtra("intent_share_article_data", data)
        intent.putExtra("context_from", contextFrom)
        activity?.startActivityForResult(intent, requestCode)
    }

    /**
     * started_for_result tells the login screen it was opened for a result, which returns under
     * requestCode.
     */
    fun startLoginForResult(activity: Activity, requestCode: Int, navFrom: String) {
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("started_for_result", true)
        intent.putExtra("extra_nav_from", navFrom)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Passes no invite and a false first-launch flag, so only the nav source goes into the intent.
     */
    fun startLogin(context: Context?, navFrom: String) {
        val intent = createLoginIntent(context, false, null, navFrom)
        context?.startActivity(intent)
    }

    /**
     * Each extra is written only when set: in_first_launch only when true, extra_invite and
     * extra_nav_from only when non-null.
     */
    fun createLoginIntent(context: Context?, inFirstLaunh: Boolean, invite: String?, navFrom: String?): Intent {
        val intent = Intent(context, LoginActivity::class.java)
        if (inFirstLaunh) {
            intent.putExtra("in_first_launch", true)
        }
        if (invite != null) {
            intent.putExtra("extra_invite", invite)
        }
        if (navFrom != null) {
            intent.putExtra("extra_nav_from", navFrom)
        }
        return intent
    }

    /**
     * All flags are written as extras with their defaults, so the login screen always sees every
     * option; a null context starts nothing.
     */
    fun startLoginWithOptions(context: Context?, navFrom: String, isReturnMain: Boolean = true,
                              isFromOnboarding: Boolean = false, isRefreshUserStatus: Boolean = false, displayPublisherLogin: Boolean? = false) {
        if (context != null) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("extra_nav_from", navFrom)
            intent.putExtra("is_return_main", isReturnMain)
            intent.putExtra("is_from_onboarding", isFromOnboarding)
            intent.putExtra("is_refresh_user_status", isRefreshUserStatus)
            intent.putExtra("display_publisher_login", displayPublisherLogin)
            // NEW_TASK was already added above, so this assignment leaves the same single flag.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Passing a non-null invite makes createLoginIntent write extra_invite, which startLogin
     * leaves out.
     */
    fun startLoginNoInvite(context: Context, navFrom: String) {
        val loginIntent = createLoginIntent(context, false, "", navFrom)
        if (context !is Activity) {
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(loginIntent)
    }

    /**
     * loginOnly travels as extra_login_only; the chosen account comes back under requestCode.
     */
    fun startAccountSelectionForResult(activity: Activity, loginOnly: Boolean, requestCode: Int) {
        val intent = Intent(activity, AccountSelectionActivity::class.java)
        intent.putExtra("extra_login_only", loginOnly)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Each onboarding step opener adds NEW_TASK only for non-Activity contexts and starts nothing
     * for a null one.
     */
    fun openOnboardingConfirm(context: Context?) {
        val intent = Intent(context, OnboardingConfirmActivity::class.java)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    fun openOnboardingInterests(context: Context?) {
        val intent = Intent(context, OnboardingSelectInterestActivity::class.java)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    fun openOnboardingCircles(context: Context?) {
        val intent = Intent(context, OnboardingSelectCircleActivity::class.java)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * The flag tells the gender screen whether it was reached from interest selection; it defaults
     * to false.
     */
    fun openOnboardingGender(context: Context?, isFromSelectInterest: Boolean = false) {
        val intent = Intent(context, OnboardingSelectGenderActivity::class.java)
        intent.putExtra("intent_is_from_select_interest", isFromSelectInterest)
        context?.let {
            if (it !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    fun openNavFragment(context: Context, navFrom: String) {
        context.startActivity(GenericFragmentActivity.createIntent(context, null, 23, navFrom))
    }

    /**
     * The flag is written under argument_is_inapp_picker for the hosted fragment.
     */
    fun openInAppPicker(context: Context, isInAppPicker: Boolean, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, null, 11, navFrom)
        intent.putExtra("argument_is_inapp_picker", isInAppPicker)
        context.startActivity(intent)
    }

    /**
     * The title is read from the application's resources, not the given context; the scanned URI
     * is added only when present.
     */
    fun openAuthorizeWebLogin(context: Context, scannedUri: Uri?, navFrom: String) {
        val title: String = FlipboardApplication.instance.getString(R.string.authorize_web_login)
        val intent: Intent = GenericFragmentActivity.createIntent(context, title, 13, navFrom)
        if (scannedUri != null) {
            intent.putExtra("extra_token_uri", scannedUri)
        }
        context.startActivity(intent)
    }

    /**
     * The service id, page key and title go in as separate extras; title may be null.
     */
    fun openServiceList(context: Context, service: ConfigService, pagekey: String, title: String?) {
        val intent = Intent(context, ServiceListActivity::class.java)
        intent.putExtra("key_account_id", service.id)
        intent.putExtra("key_pagekey", pagekey)
        intent.putExtra("key_title", title)
        context.startActivity(intent)
    }

    /**
     * Returns one of two intents. When remoteId is a known service id and the user has no account
     * for that service, it returns the ServiceLoginActivity intent with the id as "service"; every
     * other id gets SectionActivity. Every section opener in this object goes through here.
     */
    fun createSectionIntent(context: Context?, remoteId: String?, navFrom: String?): Intent {
        if (FlipboardManager.instance.hasServiceId(remoteId) && !FlipboardManager.instance.user.hasAccountForService(remoteId)) {
            val excerptsAccessIntent = Intent(context, ServiceLoginActivity::class.java)
            excerptsAccessIntent.putExtra("service", remoteId)
            excerptsAccessIntent.putExtra("extra_usage_login_opened_from", navFrom)
            return excerptsAccessIntent
        }
        val sectionIntent = Intent(context, SectionActivity::class.java)
        // extra.hide.header is always written, taking the result of isSamsungS8Model().
        sectionIntent.putExtra("extra.hide.header", isSamsungS8Model())
        sectionIntent.putExtra("sid", remoteId)
        // The source extra is added only for a non-null navFrom.
        navFrom?.let {
            sectionIntent.putExtra("source", it)
        }
        return sectionIntent
    }

    /**
     * Returns the same intent it was given, so the call can be chained onto an intent builder.
     */
    fun addPageTemplateExtra(intent: Intent, sectionPage: SectionPage): Intent {
        intent.putExtra("extra_page_template", UsageHelper.getSectionPageLayout(sectionPage))
        return intent
    }

    /**
     * NEW_TASK is always added; isNotSaveData defaults to true and every extra is written even
     * when null or empty.
     */
    fun openPublishingDynamics(context: Context?,
                               hashtag: Hashtag? = null,
                               isNotSaveData: Boolean = true, isCheckHashtag: Boolean = false,
                               data: PublishDynamicsData? = null, navFrom: String = "", choiceTag: String? = null,
                               usageContext: String? = "") {
        val intent = Intent(context, PublishingDynamicsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_not_save_data", isNotSaveData)
        intent.putExtra("intent_hash_tag", hashtag as Parcelable?)
        intent.putExtra("intent_ischeck_hashtag", isCheckHashtag)
        intent.putExtra("intent_publish_dynamics_data", data)
        intent.putExtra("intent_nav_from", navFrom)
        intent.putExtra("intent_usage_context", usageContext)
        intent.putExtra("intent_choice_tag", choiceTag)
        context?.startActivity(intent)
    }

    /**
     * Has no defaults, so every caller states all six values.
     */
    fun openPublishingDynamicsInner(context: Context?,
                                    hashtag: Hashtag?,
                                    data: PublishDynamicsInnerAricleData?,
                                    navFrom: String,
                                    isNeedOpenHashTag: Boolean,
                                    usageContext: String?
    ) {
        val intent = Intent(context, PublishingDynamicsInnerActivity::class.java)
        intent.putExtra("intent_nav_from", navFrom)
        intent.putExtra("intent_usage_context", usageContext)
        intent.putExtra("intent_hash_tag", hashtag as Parcelable?)
        intent.putExtra("intent_is_need_open_hash_tag", isNeedOpenHashTag)
        intent.putExtra("intent_publish_dynamics_article", data)
        // The start is skipped for a null context, and the flags are replaced with NEW_TASK for
        // non-Activity contexts.
        context?.let {
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Picture and video publishing share the same extras; NEW_TASK is always added.
     */
    fun openPublishingPicture(context: Context?, navFrom: String? = "", hashtag: Hashtag? = null,
                              choiceTag: String? = null, usageContext: String? = "") {
        val intent = Intent(context, PublishingPictureActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_nav_from", navFrom)
        intent.putExtra("intent_usage_context", usageContext)
        intent.putExtra("intent_hash_tag", hashtag as Parcelable?)
        intent.putExtra("intent_choice_tag", choiceTag)
        context?.startActivity(intent)
    }

    fun openPublishingVideo(context: Context?, navFrom: String? = "", hashtag: Hashtag? = null,
                            choiceTag: String? = null, usageContext: String? = "") {
        val intent = Intent(context, PublishingVideoActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_nav_from", navFrom)
        intent.putExtra("intent_usage_context", usageContext)
        intent.putExtra("intent_hash_tag", hashtag as Parcelable?)
        intent.putExtra("intent_choice_tag", choiceTag)
        context?.startActivity(intent)
    }

    /**
     * The publisher openers carry no extras except the sheet in openPublisherUpdateInfo; a null
     * context starts nothing.
     */
    fun openPublisherInfoResult(context: Context?) {
        val intent: Intent = Intent(context, PublisherInfoResultActivity::class.java)
        context?.startActivity(intent)
    }

    fun openPublisherInfoVerify(context: Context?) {
        val intent: Intent = Intent(context, PublisherInfoVerifyActivity::class.java)
        context?.startActivity(intent)
    }

    fun openPublisherSignContract(context: Context?) {
        val intent: Intent = Intent(context, PublisherSignContractActivity::class.java)
        context?.startActivity(intent)
    }

    /**
     * The sheet defaults to null and is then stored as null.
     */
    fun openPublisherUpdateInfo(context: Context?, sheet: Sheet? = null) {
        val intent: Intent = Intent(context, PublisherUpdateInfoActivity::class.java)
        intent.putExtra("intent_sheet_data", sheet)
        context?.startActivity(intent)
    }

    fun openPageFragment(context: Context, navFrom: String) {
        context.startActivity(GenericFragmentActivity.createIntent(context, null, 24, navFrom))
    }

    /**
     * Factory for the notifications page; it returns a new fragment on every call.
     */
    fun createNotificationsFragment(): FlipboardPageFragment {
        return NotificationsFragment()
    }

    /**
     * Built through ProfileFragment.newInstance so any setup done there also applies.
     */
    fun createProfileFragment(): FlipboardPageFragment {
        return ProfileFragment.newInstance()
    }

    // The names the older screens call the openers above by.

    /** Starts onboarding with the sign-in screen, which goes on to the onboarding steps. */
    /** Starts onboarding at its first step, the gender page (LaunchActivity resumes there once it was entered). */
    fun openOnboardingPage(context: Context?, navFrom: String, isReturnMain: Boolean = true, isFromOnboarding: Boolean = true) {
        // Only the context is passed on, so the gender screen opens with isFromSelectInterest left
        // false.
        openOnboardingGender(context)
    }

    /** Skips onboarding: the main screen in a fresh task. */
    /** The url handler started the launch screen for a start without a link: the handler leaves. */
    fun onLaunchWithoutLink(activity: Activity) {
        // The finishing check keeps this from finishing an activity that is already finishing.
        if (!activity.isFinishing) activity.finish()
    }

    /**
     * createMainIntent adds CLEAR_TOP, but the assignment below replaces it, leaving NEW_TASK and
     * CLEAR_TASK, which empty the task so MainActivity is alone on the stack.
     */
    fun openMainPage(context: Context) {
        val intent = createMainIntent(context, 0)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    @JvmOverloads
    fun openLogin(context: Context?, navFrom: String, isReturnMain: Boolean = true, isFromOnboarding: Boolean = false,
                  isRefreshUserStatus: Boolean = false, displayPublisherLogin: Boolean? = false) {
        startLoginWithOptions(context, navFrom, isReturnMain, isFromOnboarding, isRefreshUserStatus, displayPublisherLogin)
    }

    /** Opens the app's main screen from outside (a deep link). */
    fun openApp(context: Context, navFrom: String?) {
        // Unlike openMainPage, addFlags keeps the CLEAR_TOP from createMainIntent and adds
        // NEW_TASK only for non-Activity contexts.
        val intent = createMainIntent(context, 0)
        intent.putExtra("extra_nav_from", navFrom)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Forwards every argument unchanged, so its defaults match openPublishingDynamics.
     */
    fun openCreateArticle(context: Context?, hashtag: Hashtag? = null, isNotSaveData: Boolean = true, isCheckHashtag: Boolean = false,
                          data: PublishDynamicsData? = null, navFrom: String = "", choiceTag: String? = null, usageContext: String? = "") =
        openPublishingDynamics(context, hashtag, isNotSaveData, isCheckHashtag, data, navFrom, choiceTag, usageContext)

    /**
     * Only isReturnMain is forwarded; the other login options keep their defaults in openLogin.
     */
    fun showLogin(context: Context?, navFrom: String, isReturnMain: Boolean = true) = openLogin(context, navFrom, isReturnMain)

    fun showLoginPage(context: Context?, navFrom: String, isReturnMain: Boolean = true) = openLogin(context, navFrom, isReturnMain)

    fun openLoginPage(context: Context?, navFrom: String, isReturnMain: Boolean = true) = openLogin(context, navFrom, isReturnMain)

    fun startLoginActivity(context: Context?, navFrom: String, isReturnMain: Boolean = true) = openLogin(context, navFrom, isReturnMain)

    /**
     * Forwards unchanged; the result returns under requestCode.
     */
    fun openLoginForResult(activity: Activity, requestCode: Int, navFrom: String) = startLoginForResult(activity, requestCode, navFrom)

    /**
     * Opens settings with no dialog, so prefDialog stays null.
     */
    fun openSettingsDefault(context: Context, prefSectionKey: Int) = openSettings(context, prefSectionKey)

    fun openFavoritesDefault(activity: Activity) = openFavorites(activity)

    /**
     * Takes the plain start path, since requestCode keeps its default of -1.
     */
    fun openCreateMagazineDefault(flipboardActivity: FlipboardActivity, fromString: String, inEducationFlow: Boolean) =
        openCreateMagazine(flipboardActivity, fromString, inEducationFlow)

    /**
     * Each image viewer name forwards every argument to openPhotoBrowser, so an empty image list
     * opens nothing here either.
     */
    fun openImagePreview(context: Context, url: String, imageUrls: Array<String>, isImageStatus: Boolean = false, navFrom: String? = "", info: ImageStatusPreviewInfo? = null, isShowSave: Boolean = true) =
        openPhotoBrowser(context, url, imageUrls, isImageStatus, navFrom, info, isShowSave)

    fun openImageViewer(context: Context, url: String, imageUrls: Array<String>, isImageStatus: Boolean = false, navFrom: String? = "", info: ImageStatusPreviewInfo? = null, isShowSave: Boolean = true) =
        openPhotoBrowser(context, url, imageUrls, isImageStatus, navFrom, info, isShowSave)

    fun openPhotoViewer(context: Context, url: String, imageUrls: Array<String>, isImageStatus: Boolean = false, navFrom: String? = "", info: ImageStatusPreviewInfo? = null, isShowSave: Boolean = true) =
        openPhotoBrowser(context, url, imageUrls, isImageStatus, navFrom, info, isShowSave)

    fun startImagePreview(context: Context, url: String, imageUrls: Array<String>, isImageStatus: Boolean = false, navFrom: String? = "", info: ImageStatusPreviewInfo? = null, isShowSave: Boolean = true) =
        openPhotoBrowser(context, url, imageUrls, isImageStatus, navFrom, info, isShowSave)

    /**
     * from becomes extra_nav_from and navFrom becomes extra_usage_nav_from in
     * openBigVCommentariesDetail.
     */
    fun openStatusDetail(context: Context?, sourceUrl: String?, from: String, statusId: String, flipToCommentId: String?, feedType: String,
                         circleName: String? = "", isPublished: Boolean? = true, feedName: String? = "", navFrom: String? = "") =
        openBigVCommentariesDetail(context, sourceUrl, from, statusId, flipToCommentId, feedType, circleName, isPublished, feedName, navFrom)

    fun openPostDetail(context: Context?, sourceUrl: String?, from: String, statusId: String, flipToCommentId: String?, feedType: String,
                       circleName: String? = "", isPublished: Boolean? = true, feedName: String? = "", navFrom: String? = "") =
        openBigVCommentariesDetail(context, sourceUrl, from, statusId, flipToCommentId, feedType, circleName, isPublished, feedName, navFrom)

    fun openPostItem(context: Context?, sourceUrl: String?, from: String, statusId: String, flipToCommentId: String?, feedType: String,
                     circleName: String? = "", isPublished: Boolean? = true, feedName: String? = "", navFrom: String? = "") =
        openBigVCommentariesDetail(context, sourceUrl, from, statusId, flipToCommentId, feedType, circleName, isPublished, feedName, navFrom)

    fun openStatus(context: Context?, sourceUrl: String?, from: String, statusId: String, flipToCommentId: String?, feedType: String,
                   circleName: String? = "", isPublished: Boolean? = true, feedName: String? = "", navFrom: String? = "") =
        openBigVCommentariesDetail(context, sourceUrl, from, statusId, flipToCommentId, feedType, circleName, isPublished, feedName, navFrom)

    fun openItem(context: Context?, sourceUrl: String?, from: String, statusId: String, flipToCommentId: String?, feedType: String,
                 circleName: String? = "", isPublished: Boolean? = true, feedName: String? = "", navFrom: String? = "") =
        openBigVCommentariesDetail(context, sourceUrl, from, statusId, flipToCommentId, feedType, circleName, isPublished, feedName, navFrom)

    /**
     * Each profile name forwards the user id to openBigVProfile unchanged.
     */
    fun showUserProfile(context: Context?, uid: String, navFrom: String) = openBigVProfile(context, uid, navFrom)

    fun openUserProfile(context: Context?, uid: String, navFrom: String) = openBigVProfile(context, uid, navFrom)

    fun openProfile(context: Context?, uid: String, navFrom: String) = openBigVProfile(context, uid, navFrom)

    fun startCircleActivity(context: Context?, circleId: String?, navFrom: String) = openCircle(context, circleId, navFrom)

    /**
     * Chooses publication or circle by layout with no network call, as openCircleByLayout does.
     */
    fun openPublicationOrCircle(context: Context?, circleId: String?, layout: String?, skipTab: String, publicationId: String, navFrom: String) =
        openCircleByLayout(context, circleId, layout, skipTab, publicationId, navFrom)

    /**
     * Returns the same choice of service login or section intent as createSectionIntent.
     */
    fun getSectionIntent(context: Context?, remoteId: String?, navFrom: String?): Intent = createSectionIntent(context, remoteId, navFrom)

    /**
     * Both account names return a plain login intent built by createLoginIntent.
     */
    fun createAccountIntent(context: Context?, inFirstLaunch: Boolean, invite: String?, navFrom: String?): Intent =
        createLoginIntent(context, inFirstLaunch, invite, navFrom)

    fun getCreateAccountIntent(context: Context?, inFirstLaunch: Boolean, invite: String?, navFrom: String?): Intent =
        createLoginIntent(context, inFirstLaunch, invite, navFrom)

    fun startVideoPreview(activity: Activity?, data: VideoData?, requestCode: Int) = openVideoPreview(activity, data, requestCode)

    fun startTagSearchForResult(activity: Activity?, requestCode: Int) = startSearchTagForResult(activity, requestCode)

    /**
     * Both hashtag-select names start ListHashTagActivity for a result with the same defaults as
     * startListHashTagForResult.
     */
    fun openHashtagSelect(activity: Activity?, requestCode: Int, requestFrom: String, isShowNotShareComment: Boolean = false,
                          isShowOnlyShareToProfilePage: Boolean = false, publishType: String = "article") =
        startListHashTagForResult(activity, requestCode, requestFrom, isShowNotShareComment, isShowOnlyShareToProfilePage, publishType)

    fun startHashtagSelectForResult(activity: Activity?, requestCode: Int, requestFrom: String, isShowNotShareComment: Boolean = false,
                                    isShowOnlyShareToProfilePage: Boolean = false, publishType: String = "article") =
        startListHashTagForResult(activity, requestCode, requestFrom, isShowNotShareComment, isShowOnlyShareToProfilePage, publishType)

    fun startShareArticleActivity(activity: Activity?, requestCode: Int, data: ShareArticleData?, contextFrom: String) =
        startShareArticleForResult(activity, requestCode, data, contextFrom)

    /**
     * The share names below forward to the Activity forms, so results return to the activity,
     * never to a fragment.
     */
    fun openShareVotePost(activity: Activity?, requestCode: Int, data: ShareVotePostData?, contextFrom: String) =
        startShareVotePostForResult(activity, requestCode, data, contextFrom)

    fun openShareVideoPost(activity: Activity?, requestCode: Int, data: ShareVideoPostData?, contextFrom: String) =
        startShareVideoPostForResult(activity, requestCode, data, contextFrom)

    fun openShareArticlePost(activity: Activity?, requestCode: Int, data: ShareArticlePostData?, contextFrom: String) =
        startShareArticlePostForResult(activity, requestCode, data, contextFrom)

    fun openSharePicture(activity: Activity?, requestCode: Int, data: SharePictureData?) =
        startSharePictureForResult(activity, requestCode, data)
}
