/*
 * Turns app, post, circle, profile, search, banner, onboarding and push-message happenings into
 * analytics records. Every helper takes the same path: UsageEvent.create picks an action and a
 * category, chained set calls attach CommonEventData fields (or raw string keys in the two ad
 * helpers), and submit sends the result. No helper keeps state between calls, so they can be
 * called in any order; the only order each one needs is that all fields are set before submit. A
 * few helpers drop optional fields when TextUtils.isEmpty reports them empty, while the rest set
 * every field they are given.
 */
package flipboard.util

import android.text.TextUtils
import flipboard.model.ActionURL
import flipboard.model.PostCommonUsage
import flipboard.toolbox.usage.UsageEvent

/**
 * Holds no instance state; every member lives in the companion object, so callers never construct
 * this class.
 */
class UsageEventUtils {
    /**
     * Kotlin callers reach these as UsageEventUtils.logX; with no JvmStatic annotations, Java
     * callers have to go through UsageEventUtils.Companion instead.
     */
    companion object {

        /**
         * Records the tab_enter action under the app category with the tab name as given.
         * logTopTabEnter differs only by using toptab_enter, and logCircleTabEnter reuses
         * tab_enter under the circle category.
         */
        fun logTabEnter(tab: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.tab_enter, UsageEvent.EventCategory.app)
                .set(UsageEvent.CommonEventData.tab, tab)
            usageEvent.submit()
        }

        /**
         * Same shape as logTabEnter; only the toptab_enter action separates the two records, so
         * both need to stay in step if the tab field changes.
         */
        fun logTopTabEnter(tab: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.toptab_enter, UsageEvent.EventCategory.app)
                .set(UsageEvent.CommonEventData.tab, tab)
            usageEvent.submit()
        }

        /**
         * The elvis operator only replaces null, so navFrom "" is recorded as an empty nav_from
         * rather than "cold_launch". For example, null gives "cold_launch" and "push" stays
         * "push". The method field carries notification state, which is read from
         * isAppNotificationEnabled at the moment of the call rather than cached.
         */
        fun logAppLaunch(navFrom: String?) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.app)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom ?: "cold_launch")
                    .set(UsageEvent.CommonEventData.method, if (isAppNotificationEnabled) "notifications_enabled" else "notifications_disabled")
            usageEvent.submit()
        }

        /** The dialog offering to pay for a download without the watermark was shown. */
        fun trackWatermarkDialogShown() {
            // Shares display_dialog and payment with logPaymentDialogDisplay. The two records are
            // told apart only because this one sets type to "watermark" while the other sets item
            // to "image", so changing either field merges them.
            UsageEvent.create(UsageEvent.EventAction.display_dialog, UsageEvent.EventCategory.payment)
                .set(UsageEvent.CommonEventData.type, "watermark")
                .submit()
        }

        /**
         * Records tab_refresh under the app category, which keeps it apart from logFeedLoad, whose
         * refresh action sits under the section category.
         */
        fun logTabRefresh(tab: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.tab_refresh, UsageEvent.EventCategory.app)
                    .set(UsageEvent.CommonEventData.tab, tab)
            usageEvent.submit()
        }

        /**
         * The caller's type string is stored unchanged. logSignUp records the same single field
         * under sign_up, and logSignOut carries no fields at all.
         */
        fun logSignIn(type: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.sign_in, UsageEvent.EventCategory.app)
                    .set(UsageEvent.CommonEventData.type, type)
            usageEvent.submit()
        }

        fun logSignOut() {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.sign_out, UsageEvent.EventCategory.app)
            usageEvent.submit()
        }

        fun logSignUp(type: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.sign_up, UsageEvent.EventCategory.app)
                .set(UsageEvent.CommonEventData.type, type)
            usageEvent.submit()
        }

        /**
         * Both tab and result are non-null Strings, so this record always has both fields present.
         */
        fun logTopTabManage(tab: String, result: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.toptab_manage, UsageEvent.EventCategory.app)
                .set(UsageEvent.CommonEventData.tab, tab)
                .set(UsageEvent.CommonEventData.result, result)
            usageEvent.submit()
        }

        /**
         * Carries no fields; the frequencypage category alone identifies it, because the enter
         * action is shared by many other helpers.
         */
        fun logFrequencyPageEnter() {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.frequencypage)
            usageEvent.submit()
        }

        // post

        fun logPostAction(
            eventAction: UsageEvent.EventAction,
            itemId: String?="",
            circleId: String?="",
            circleName: String?="",
            type: String?="",
            title: String?="",
            navFrom: String?="",
            timeSpent: String?="",
            context: String?="",
            statusDisplayStyleType: String?="",
        ) {
            // Generic post event for any action passed in. The first five fields are always set,
            // using an empty string when the caller leaves them out. The four optional fields
            // after that are attached only when they are non-empty.
            val usageEvent = UsageEvent.create(eventAction, UsageEvent.EventCategory.post)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.title, title)

            // TextUtils.isEmpty is true for both null and "", so either one leaves nav_from off.
            // For example, navFrom "feed" is attached, while null or the default "" is not. The
            // same test guards time_spent, context and display_style below.
            if (!TextUtils.isEmpty(navFrom)) {
                usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
            }

            if (!TextUtils.isEmpty(timeSpent)) {
                usageEvent.set(UsageEvent.CommonEventData.time_spent, timeSpent)
            }

            if (!TextUtils.isEmpty(context)) {
                usageEvent.set(UsageEvent.CommonEventData.context, context)
            }

            if (!TextUtils.isEmpty(statusDisplayStyleType)) {
                // The parameter statusDisplayStyleType is stored under the display_style key, so
                // the key name and the parameter name do not match.
                usageEvent.set(UsageEvent.CommonEventData.display_style, statusDisplayStyleType)
            }

            usageEvent.submit()
        }

        /**
         * Unlike logPostAction, the caller also chooses the category, and no parameter has a
         * default. Every field, nav_from and context included, is set without an emptiness check,
         * so null or "" values go straight to set.
         */
        fun logPostEvent(
            event_action: UsageEvent.EventAction,
            event_category: UsageEvent.EventCategory,
            itemId: String?,
            circleId: String?,
            circleName: String?,
            type: String?,
            title: String?,
            navFrom: String?,
            context: String?
        ) {
            val usageEvent = UsageEvent.create(event_action, event_category)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.title, title)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.context, context)
            usageEvent.submit()
        }

        /** A feed loaded again (pulled to refresh, or more at its end); usageItemId names the feed. */
        fun logFeedLoad(usageItemId: String?) {
            // The refresh action is paired with the section category, and usageItemId goes into
            // item_id. This keeps feed reloads apart from logTabRefresh's tab_refresh under app.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.refresh, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.item_id, usageItemId)
            usageEvent.submit()
        }

        /**
         * Carries no fields; the enter_fullscreen action under the post category is the whole
         * record.
         */
        fun logPostEnterFullscreen() {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter_fullscreen, UsageEvent.EventCategory.post)
            usageEvent.submit()
        }

        fun logSystemNotification(
            pushMessageMethod: PushMessageMethod,
            url: ActionURL?,
            type: String?,
            title: String?,
            serviceMsgId: String?
        ) {
            // Both method and item_type receive the enum constant's name, so
            // PushMessageMethod.received puts "received" in each. The url field is given the
            // ActionURL object itself, not a string. type, title and service_msg_id are set even
            // when null.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message)
                    .set(UsageEvent.CommonEventData.method, pushMessageMethod.name)
                    .set(UsageEvent.CommonEventData.item_type, pushMessageMethod.name)
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.title, title)
                    .set(UsageEvent.CommonEventData.service_msg_id, serviceMsgId)
            usageEvent.submit()
        }

        /**
         * Sets item_id, circle_id, circle_name and type on every call. It then adds title,
         * nav_from, context and sharptags only when they are non-empty, unlike logPostAction,
         * which always sets title. A call that relies on defaults therefore records the four ids
         * as empty strings and leaves the four optional fields off.
         */
        fun logPostPublish(itemId: String?="", circleId: String?="", circleName: String?="", type: String?="", title: String?="", navFrom: String?="", context: String?="", isOriginal: Boolean = false, sharpTags: String?="") {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.post, UsageEvent.EventCategory.post)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.type, type)

            if (!TextUtils.isEmpty(title)) {
                usageEvent.set(UsageEvent.CommonEventData.title, title)
            }

            if (!TextUtils.isEmpty(navFrom)) {
                usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
            }

            if (!TextUtils.isEmpty(context)) {
                usageEvent.set(UsageEvent.CommonEventData.context, context)
            }

            if (!TextUtils.isEmpty(sharpTags)) {
                usageEvent.set(UsageEvent.CommonEventData.sharptags, sharpTags)
            }

            // original is always present and written last: "1" when isOriginal is true and "0"
            // otherwise. With the default false, it is "0".
            usageEvent.set(UsageEvent.CommonEventData.original, if (isOriginal) "1" else "0")

            usageEvent.submit()
        }

        /**
         * No parameter has a default, so every argument must be passed. title and download_type
         * are always set, while only nav_from and context are skipped when null or empty.
         */
        fun logPostSave(itemId: String?, circleId: String?, circleName: String?, type: String?, title: String?, navFrom: String?, context: String?, downloadType: String?) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.save, UsageEvent.EventCategory.post)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.title, title)
                    .set(UsageEvent.CommonEventData.download_type, downloadType)

            if (!TextUtils.isEmpty(navFrom)) {
                usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
            }

            if (!TextUtils.isEmpty(context)) {
                usageEvent.set(UsageEvent.CommonEventData.context, context)
            }

            usageEvent.submit()
        }

        /**
         * All three fields are set without a check, so the default "" is recorded as an empty
         * value rather than left off, unlike the checked fields in logPostAction.
         */
        fun logPostSession(circleId: String?="", circleName: String?="", navFrom: String?="") {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.session, UsageEvent.EventCategory.post)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
            usageEvent.submit()
        }

        /**
         * targetId has no default and follows six defaulted parameters. Callers must therefore
         * either name it or supply every earlier argument by position; shareType after it keeps
         * its "" default. All eight fields are set without an emptiness check.
         */
        fun logPostShare(
            itemId: String?="",
            circleId: String?="",
            circleName: String?="",
            type: String?="",
            title: String?="",
            navFrom: String?="",
            targetId: String,
            shareType: String?=""
        ) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.post)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.title, title)
                    .set(UsageEvent.CommonEventData.target_id, targetId)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.share_type, shareType)
            usageEvent.submit()
        }

        // section

        fun logSectionItemDisplay(sectionId: String?="", feedName: String?="", typePrefix: String?="", itemTypePrefix: String?="", url: String?="", itemId: String?="", isArticle: Boolean = false) {
            // For articles, both type and item_type become "article" and the two prefixes are
            // ignored. Otherwise each field gets its own prefix plus "_post"; for example,
            // typePrefix "video" gives "video_post". Kotlin's nullable string plus turns a null
            // prefix into "null_post", while the default "" gives "_post".
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.display_item, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.section_id, sectionId)
                    .set(UsageEvent.CommonEventData.feed_name, feedName)
                    .set(UsageEvent.CommonEventData.type, if (isArticle) "article" else typePrefix + "_post")
                    .set(UsageEvent.CommonEventData.item_type, if (isArticle) "article" else itemTypePrefix + "_post")
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
            usageEvent.submit()
        }

        fun logSectionShowLessUndo(sectionTitle: String, sectionId: String) {
            // Both arguments are non-null; the section title and id are stored side by side under
            // the show_less_undo action.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.show_less_undo, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.section_title, sectionTitle)
                    .set(UsageEvent.CommonEventData.section_id, sectionId)
            usageEvent.submit()
        }

        // circle
        fun logCircleEnter(navFrom: String?, circleId: String?, circleName: String?, tab: String?) {
            // Uses the same enter action as logAppLaunch and many other helpers; only the circle
            // category separates them. Any of the four values may be null and is still set.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.circle)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.tab, tab)
            usageEvent.submit()
        }

        /**
         * hashtagId and hashtagName go into the circle_id and circle_name fields. logCircleFollow
         * and logCircleShare map them the same way.
         */
        fun logCircleUnfollow(hashtagId: String, hashtagName: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.unfollow, UsageEvent.EventCategory.circle)
                    .set(UsageEvent.CommonEventData.circle_id, hashtagId)
                    .set(UsageEvent.CommonEventData.circle_name, hashtagName)
            usageEvent.submit()
        }

        fun logCirclePromotedFeedEnter(feedName: String) {
            // feed_type is the circle_promoted value. feed_name is feedName with that same value's
            // string form appended directly, with no separator, so it differs from
            // logCircleAllFeedEnter's feed_name only in that suffix.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.postfeed)
                    .set(UsageEvent.CommonEventData.feed_type, UsageEvent.FeedType.circle_promoted)
                    .set(UsageEvent.CommonEventData.feed_name, feedName + UsageEvent.FeedType.circle_promoted)
            usageEvent.submit()
        }

        fun logCircleFollow(navFrom: String, hashtagId: String, hashtagName: String) {
            // Adds nav_from to the circle id and name that logCircleUnfollow records, under the
            // follow action.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.circle)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.circle_id, hashtagId)
                    .set(UsageEvent.CommonEventData.circle_name, hashtagName)
            usageEvent.submit()
        }

        fun logCircleAllFeedEnter(feedName: String) {
            // Mirrors logCirclePromotedFeedEnter, using circle_all both for feed_type and for the
            // suffix appended to feedName.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.postfeed)
                    .set(UsageEvent.CommonEventData.feed_type, UsageEvent.FeedType.circle_all)
                    .set(UsageEvent.CommonEventData.feed_name, feedName + UsageEvent.FeedType.circle_all)
            usageEvent.submit()
        }

        fun logCircleTabEnter(circleId: String?, circleName: String?, tab: String?) {
            // Uses the tab_enter action like logTabEnter, but under the circle category and with
            // the circle's id and name attached.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.tab_enter, UsageEvent.EventCategory.circle)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
                    .set(UsageEvent.CommonEventData.tab, tab)
            usageEvent.submit()
        }

        fun logDiscussionFeedEnter() {
            // Sets only feed_name, to the discussion value itself, and no feed_type. The two
            // circle feed helpers above set both fields.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.postfeed)
                    .set(UsageEvent.CommonEventData.feed_name, UsageEvent.FeedType.discussion)
            usageEvent.submit()
        }

        // circlefeed
        fun logCircleFeedEnter() {
            // Carries no fields; the circlefeed category alone identifies it.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.circlefeed)
            usageEvent.submit()
        }

        // circlelist
        fun logCircleListEnter(navFrom: String) {
            // navFrom is non-null here, unlike logAppLaunch, which substitutes a value when it is
            // null.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.circlelist)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
            usageEvent.submit()
        }

        fun logCircleHomefeedDisplay(navFrom: String, circleId: String, circleName: String) {
            // Records homefeed_display under the circle category; all three values are required
            // non-null Strings.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.homefeed_display, UsageEvent.EventCategory.circle)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.circle_id, circleId)
                    .set(UsageEvent.CommonEventData.circle_name, circleName)
            usageEvent.submit()
        }

        fun logCircleShare(navFrom: String, hashtagId: String, hashtagName: String, targetId: String) {
            // Records share under the circle category. logPostShare, logZineShare and
            // logSharpTagShare use the same share action under their own categories, so the
            // category is what tells these apart.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.circle)
                    .set(UsageEvent.CommonEventData.circle_id, hashtagId)
                    .set(UsageEvent.CommonEventData.circle_name, hashtagName)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.target_id, targetId)
            usageEvent.submit()
        }

        // profile
        fun logProfileFollow(targetId: String, nav_from: String) {
            // targetId and nav_from are required and stored under target_id and nav_from.
            // logProfileUnfollow and logProfileEnter record the same two fields with the unfollow
            // and enter_profile actions.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.profile)
                    .set(UsageEvent.CommonEventData.target_id, targetId)
                    .set(UsageEvent.CommonEventData.nav_from, nav_from)
            usageEvent.submit()
        }

        fun logProfileUnfollow(targetId: String, nav_from: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.unfollow, UsageEvent.EventCategory.profile)
                    .set(UsageEvent.CommonEventData.target_id, targetId)
                    .set(UsageEvent.CommonEventData.nav_from, nav_from)
            usageEvent.submit()
        }

        fun logProfileEnter(targetId: String, nav_from: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter_profile, UsageEvent.EventCategory.profile)
                    .set(UsageEvent.CommonEventData.target_id, targetId)
                    .set(UsageEvent.CommonEventData.nav_from, nav_from)
            usageEvent.submit()
        }

        fun logProfileEdit() {
            // Carries no fields; the edit_profile action under profile is the whole record.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.edit_profile, UsageEvent.EventCategory.profile)
            usageEvent.submit()
        }

        // ad
        fun logVideoInfoUpload(url: String?, md5: String?, itemId: String?) {
            // Keys here are the plain strings "url", "md5" and "item_id" rather than
            // CommonEventData entries, so renaming those entries would not change these records.
            // logAdError writes the same three keys under the error action.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.video_info_upload, UsageEvent.EventCategory.ad)
            usageEvent.set("url", url)
            usageEvent.set("md5", md5)
            usageEvent.set("item_id", itemId)
            usageEvent.submit()
        }

        fun logAdError(url: String?, md5: String?, itemId: String?) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.error, UsageEvent.EventCategory.ad)
            usageEvent.set("url", url)
            usageEvent.set("md5", md5)
            usageEvent.set("item_id", itemId)
            usageEvent.submit()
        }

        // zine
        fun logZineEnter(itemId: String?, title: String?, circleId: String?, issNumber: String?) {
            // Sets item_id, title, circle_id and iss_number without any emptiness check, so null
            // values are passed to set as they are.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.zine)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
                    .set(UsageEvent.CommonEventData.title, title)
            usageEvent.set(UsageEvent.CommonEventData.circle_id, circleId)
            usageEvent.set(UsageEvent.CommonEventData.iss_number, issNumber)
            usageEvent.submit()
        }

        fun logZineShare(itemId: String?="", title: String?="", circleId: String?="", issNumber: String?="", context: String?="") {
            // context is set first and always, even when it is the default "". All five fields are
            // set unconditionally, unlike the checked optional fields in the post helpers.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.zine)
                    .set(UsageEvent.CommonEventData.context, context)
                    .set(UsageEvent.CommonEventData.item_id, itemId)
                    .set(UsageEvent.CommonEventData.title, title)

            usageEvent.set(UsageEvent.CommonEventData.circle_id, circleId)

            usageEvent.set(UsageEvent.CommonEventData.iss_number, issNumber)
            usageEvent.submit()
        }

        fun logUserTagEnter(userId: String) {
            // Stores the single non-null userId under user_id with the enter action in the usertag
            // category.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.usertag)
                    .set(UsageEvent.CommonEventData.user_id, userId)
            usageEvent.submit()
        }

        fun logSharpTagEnter(sharpTagName: String, navFrom: String) {
            // The sharptag name and nav_from are both required. logSharpTagShare adds target_id to
            // the same pair under the share action.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.sharptag)
                    .set(UsageEvent.CommonEventData.sharptag_name, sharpTagName)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
            usageEvent.submit()
        }

        fun logSharpTagShare(sharpTagName: String, navFrom: String, targetId: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.sharptag)
                    .set(UsageEvent.CommonEventData.sharptag_name, sharpTagName)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .set(UsageEvent.CommonEventData.target_id, targetId)
            usageEvent.submit()
        }

        fun logPinCardEnter(cardName: String) {
            // Stores card_name for the pincard category; logDynamicCardEnter records the same
            // field under dynamic_card.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.pincard)
                    .set(UsageEvent.CommonEventData.card_name, cardName)
            usageEvent.submit()
        }

        // storefeed
        fun logStoreFeedEnter(feedName: String) {
            // Stores feedName unchanged, with no suffix, unlike the circle feed helpers that
            // append a feed-type value.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.storefeed)
                    .set(UsageEvent.CommonEventData.feed_name, feedName)
            usageEvent.submit()
        }

        // storeitem
        fun logStoreItemEnter(title: String) {
            // Stores only the item title under the storeitem category's enter action.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.storeitem)
                    .set(UsageEvent.CommonEventData.title, title)
            usageEvent.submit()
        }

        // search
        fun logSearchTrend(searchTerm: String) {
            // Both trend and receive carry only search_term and differ just in their action.
            // logSearchNavigate carries no fields.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.trend, UsageEvent.EventCategory.search)
                    .set(UsageEvent.CommonEventData.search_term, searchTerm)
            usageEvent.submit()
        }

        fun logSearchTermReceive(searchTerm: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.receive, UsageEvent.EventCategory.search)
                    .set(UsageEvent.CommonEventData.search_term, searchTerm)
            usageEvent.submit()
        }

        fun logSearchNavigate() {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.navigate, UsageEvent.EventCategory.search)
            usageEvent.submit()
        }

        // activitycard
        fun logActivityCardClick(url: String, activity_id: String, title: String) {
            // The click record holds url, title and activity_id. The display record below omits
            // title.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.activitycard)
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.title, title)
                    .set(UsageEvent.CommonEventData.activity_id, activity_id)
            usageEvent.submit()
        }

        fun logActivityCardDisplay(url: String, activity_id: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.activitycard)
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.activity_id, activity_id)
            usageEvent.submit()
        }

        fun logDynamicCardEnter(cardName: String) {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.dynamic_card)
                    .set(UsageEvent.CommonEventData.card_name, cardName)
            usageEvent.submit()
        }

        // onboarding
        fun logOnboardingEnter(type: String) {
            // Only the onboarding enter event carries a field, type. The other onboarding helpers
            // each use a distinct action with no fields.
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.onboarding)
                .set(UsageEvent.CommonEventData.type, type)
            usageEvent.submit()
        }

        fun logOnboardingCircleEnter() {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter_circle, UsageEvent.EventCategory.onboarding)
            usageEvent.submit()
        }

        fun logOnboardingInterestEnter() {
            val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter_interest, UsageEvent.EventCategory.onboarding)
            usageEvent.submit()
        }

        fun logOnboardingExit() {
            // Built and submitted in one chain with no local variable, like the other no-field
            // onboarding and fscore helpers.
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.onboarding).submit()
        }

        fun logOnboardingGenderEnter() {
            UsageEvent.create(UsageEvent.EventAction.enter_gender, UsageEvent.EventCategory.onboarding).submit()
        }

        fun logFScoreDialogDisplay() {
            // The display action with the fscore_dialog category, and no fields.
            UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.fscore_dialog).submit()
        }

        fun logFScoreDescriptionEnter() {
            // The enter action with the fscore_description category, and no fields.
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.fscore_description).submit()
        }

        // post link
        fun logPostLinkClick(postUsage: PostCommonUsage, detail: String) {
            // Reads item id, circle id and name, type, title and position from postUsage, and
            // takes detail from the caller. position and detail are fields no other post helper
            // here sets.
            UsageEvent.create(UsageEvent.EventAction.link_click, UsageEvent.EventCategory.post)
                .set(UsageEvent.CommonEventData.item_id, postUsage.itemId)
                .set(UsageEvent.CommonEventData.circle_id, postUsage.circleId)
                .set(UsageEvent.CommonEventData.circle_name, postUsage.circleName)
                .set(UsageEvent.CommonEventData.type, postUsage.type)
                .set(UsageEvent.CommonEventData.title, postUsage.title)
                .set(UsageEvent.CommonEventData.position, postUsage.position)
                .set(UsageEvent.CommonEventData.detail, detail)
                .submit()
        }

        // comment
        fun logCommentSort(itemId: String?, url: String?, type: String?) {
            // Records sort under the comment category with the item id, url and sort type. All
            // three may be null and are still set.
            UsageEvent.create(UsageEvent.EventAction.sort, UsageEvent.EventCategory.comment)
                .set(UsageEvent.CommonEventData.item_id, itemId)
                .set(UsageEvent.CommonEventData.url, url)
                .set(UsageEvent.CommonEventData.type, type)
                .submit()
        }
        fun logCommentReorder(itemId: String?, url: String?, type: String?) {
            UsageEvent.create(UsageEvent.EventAction.sort, UsageEvent.EventCategory.comment)
                .set(UsageEvent.CommonEventData.item_id, itemId)
                .set(UsageEvent.CommonEventData.url, url)
                .set(UsageEvent.CommonEventData.type, type)
                .submit()
        }

        fun logStoreFeedBannerEnter(id: String) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.storefeed_banner)
                .set(UsageEvent.CommonEventData.title, id)
                .submit()
        }

        fun logHomefeedBannerEnter(title: String, position: String) {
            // title and position are both required and stored as given. position is a String here,
            // not a number.
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.homefeed_banner)
                .set(UsageEvent.CommonEventData.title, title)
                .set(UsageEvent.CommonEventData.position, position)
                .submit()
        }

        fun logCommunityBannerEnter(title: String) {
            // Records enter for the community banner. logCommunityBannerDisplay records the same
            // title field under display, so the action separates a tap from a showing.
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.community_banner)
                .set(UsageEvent.CommonEventData.title, title)
                .submit()
        }

        fun logCommunityBannerDisplay(title: String) {
            UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.community_banner)
                .set(UsageEvent.CommonEventData.title, title)
                .submit()
        }

        // announcement
        fun logAnnouncementClick(circleId: String, circleName: String, bannerTitle: String) {
            // bannerTitle is stored under the general title field next to the circle id and name.
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.announcement)
                .set(UsageEvent.CommonEventData.circle_id, circleId)
                .set(UsageEvent.CommonEventData.circle_name, circleName)
                .set(UsageEvent.CommonEventData.title, bannerTitle)
                .submit()
        }

        fun logPersonalCenterBarClick(title: String) {
            // Stores the tapped bar's title under the personalcenter_bar category.
            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.personalcenter_bar)
                .set(UsageEvent.CommonEventData.title, title)
                .submit()
        }

        // push_notification
        fun logPushNotificationDisabled() {
            // Carries no fields. logAppLaunch also reports notification state, but as the method
            // field of its launch record.
            UsageEvent.create(UsageEvent.EventAction.disabled, UsageEvent.EventCategory.push_notification)
                .submit()
        }

        fun logPushNotificationEnabled() {
            // The counterpart of logPushNotificationDisabled, with the enabled action and no
            // fields.
            UsageEvent.create(UsageEvent.EventAction.enabled, UsageEvent.EventCategory.push_notification)
                .submit()
        }

        // push message
        fun logPushMessageClicked(url: ActionURL?, type: String?, title: String?, serviceMsgId: String?) {
            // Uses the same push_message category as logSystemNotification and the same url, type,
            // title and service_msg_id fields, but has no method or item_type. The clicked action
            // alone marks it.
            UsageEvent.create(UsageEvent.EventAction.clicked, UsageEvent.EventCategory.push_message)
                .set(UsageEvent.CommonEventData.url, url)
                .set(UsageEvent.CommonEventData.type, type)
                .set(UsageEvent.CommonEventData.title, title)
                .set(UsageEvent.CommonEventData.service_msg_id, serviceMsgId)
                .submit()
        }

        // pay
        fun logPaymentDialogDisplay() {
            // Separated from trackWatermarkDialogShown only by item "image", since both use
            // display_dialog under payment.
            UsageEvent.create(UsageEvent.EventAction.display_dialog, UsageEvent.EventCategory.payment)
                .set(UsageEvent.CommonEventData.item, "image")
                .submit()
        }

        fun logFilterSubscribe(filterType: String) {
            // Records the filter action under the subscribe category with the caller's filterType
            // string.
            UsageEvent.create(UsageEvent.EventAction.filter, UsageEvent.EventCategory.subscribe)
                .set(UsageEvent.CommonEventData.filter_type, filterType)
                .submit()
        }

        // enum class
        enum class PushMessageMethod {
            /**
             * logSystemNotification writes a constant's name into both method and item_type, so
             * renaming a constant changes the recorded text. The lowercase names are exactly what
             * gets stored.
             */
            received, clicked
        }
    }
}
