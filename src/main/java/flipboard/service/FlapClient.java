/*
 * Wraps the FlapNetwork Retrofit endpoints in RxJava Observables. Most requests subscribe on the
 * io scheduler, and many also deliver their results on the Android main thread. Every request goes
 * through one lazily built FlapNetwork, whose OkHttp client adds interceptors that append device,
 * locale and user query parameters and record each URL. A few methods do more than forward the
 * call: fetchCommentary maps results back onto the feed items it asked about, shareSection turns a
 * failure into an error dialog, uploadImage reads image bounds before it uploads, and several
 * methods post EventBus events. The static uidCheckInProgress flag keeps syncUserUid to one uid
 * check at a time, and many later methods are alternate names for earlier ones.
 */
package flipboard.service;

import android.graphics.BitmapFactory;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SocialInfoFragment;
import flipboard.app.FlipboardApplication;
import flipboard.cn.UserInterestsTracker;
import flipboard.event.LikeCommentaryEvent;
import flipboard.event.LikeCommentaryFrom;
import flipboard.event.LikeStatusEvent;
import flipboard.event.RefreshCircleListEvent;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonConverter;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ArticleInfo;
import flipboard.model.BigVCommentaries;
import flipboard.model.ChinaCommentary;
import flipboard.model.CircleRankInfo;
import flipboard.model.CommentCheck;
import flipboard.model.CommentaryResult;
import flipboard.model.ContentGuide;
import flipboard.model.CoverPageItem;
import flipboard.model.CreateKeywordResponse;
import flipboard.model.CustomSetting;
import flipboard.model.CustomTotalSetting;
import flipboard.model.CustomizedHomefeedTabsResponse;
import flipboard.model.DailyVideoResult;
import flipboard.model.DefaultUserTagListResponse;
import flipboard.model.FScoreIncr;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.FollowResponse;
import flipboard.model.FollowsHashtagListResponse;
import flipboard.model.FollowsListResponse;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasNewSubscriptionStatusesResponse;
import flipboard.model.HashtagDetailResponse;
import flipboard.model.HashtagStatusesResponse;
import flipboard.model.HomefeedTab;
import flipboard.model.IsFollowingHashTagResponse;
import flipboard.model.KeywordSearchResponse;
import flipboard.model.LengthenURLResponse;
import flipboard.model.LinkedToVoteResponse;
import flipboard.model.ListAllCategoryHashtagsResponse;
import flipboard.model.ListAllHashtagsResponse;
import flipboard.model.ListHashtagsResponse;
import flipboard.model.ListRelatedHashtagsResponse;
import flipboard.model.ListStatusLikeUserResponse;
import flipboard.model.NotificationCommentSupportResponse;
import flipboard.model.NotificationResponse;
import flipboard.model.NotificationSettings;
import flipboard.model.OSSVideoAuth;
import flipboard.model.OnBoarding;
import flipboard.model.OnboardingData;
import flipboard.model.PayInfoResponse;
import flipboard.model.PermissionResponse;
import flipboard.model.PreviewStatusResponse;
import flipboard.model.PreviewUri;
import flipboard.model.ProfileSearchResult;
import flipboard.model.ProfileSectionResult;
import flipboard.model.PublicationListResponse;
import flipboard.model.PublisherInfoResponse;
import flipboard.model.PurchasedResponse;
import flipboard.model.RecommendSectionResult;
import flipboard.model.SearchResponse;
import flipboard.model.SectionInfoResponse;
import flipboard.model.SectionList;
import flipboard.model.SharpTagStatusResponse;
import flipboard.model.SharpTags;
import flipboard.model.SharptagsComposeResponse;
import flipboard.model.Sheet;
import flipboard.model.StoreListResponse;
import flipboard.model.UpdateCustomizedTabsSetting;
import flipboard.model.UpdatePublisherInfoResponse;
import flipboard.model.UrlRelatedStatusResponse;
import flipboard.model.UserStatusDetailQRResponse;
import flipboard.model.UserStatusDetailV2Response;
import flipboard.model.ViewedResult;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShowLessListResponse;
import flipboard.model.flapresponse.ShowLessResponse;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.rx.OneByOne;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.AppPropertiesKt;
import flipboard.util.CheckUidServiceUtils;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageToUpload;
import flipboard.util.JavaKt;
import flipboard.util.Log;
import flipboard.util.SharePreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds no instance state: every request method is static, and the single INSTANCE exists only for
 * callers that reach the requests through an object, as clearNotifications and fetchOnBoarding do.
 */
public class FlapClient {

    /**
     * Appends app version, device, locale, language, content-guide locale and screen-size query
     * parameters to each request it sees. The hashed Android id and the OAID are added too, but
     * only after the privacy flag is stored. Both the Retrofit client and the conditional-fetch
     * client use it.
     */
    public static final Interceptor commonParamsInterceptor;

    /**
     * Adds a new request id, the user id, the udid and the tuuid to each request, and swaps a path
     * segment spelled {uid} for the user id. Only the client built in getNetwork adds it, so
     * fetchConditionally requests carry none of these values.
     */
    public static final Interceptor userParamsInterceptor;

    /**
     * Records each request URL in the crash info, and also in the main log when CDN logging is on;
     * the request itself is forwarded unchanged.
     */
    public static final Interceptor trackingInterceptor;

    /**
     * Built by getNetwork on first use and reused after that; because the field is public and not
     * final, setting it back to null makes the next getNetwork call build a new one from the
     * current settings.
     */
    public static FlapNetwork network;

    static {
        // Query parameters are appended to whatever the URL already holds; only locale and lang
        // are checked for an existing value before one is added.
        commonParamsInterceptor = (Interceptor.Chain chain) -> {
            HttpUrl url = chain.request().url();
            HttpUrl.Builder builder = url.newBuilder();
            // mobile app add version param;
            builder.addQueryParameter("ver", FlipboardManager.instance.getAppVersion());
            builder.addQueryParameter("device", FlipboardManager.instance.getDeviceInfo());
            // The MD5 of the Android id and the OAID are sent only once key_privacy_already_show
            // is stored as true; until then both parameters are left out of every request.
            if (SharePreferencesUtils.getBoolean(FlipboardApplication.instance, "key_privacy_already_show", false)) {
                builder.addQueryParameter("aidmd5", JavaUtil.md5(AndroidUtil.getAndroidId(FlipboardApplication.instance)));
                builder.addQueryParameter("oaid", AppPropertiesKt.getOaid());
            }
            Locale locale = Locale.getDefault();
            String localeString = locale.toString();
            // A locale the caller already put in the URL wins; the default locale string, such as
            // en_US, is added only when the URL has none.
            if (url.queryParameter("locale") == null) {
                builder.addQueryParameter("locale", localeString);
            }
            // lang follows the same rule; resolveLanguage picks the value from the language code
            // and the full locale string, for example en with en_US.
            if (url.queryParameter("lang") == null) {
                String language = locale.getLanguage();
                builder.addQueryParameter("lang", FlipboardManager.instance.resolveLanguage(language, localeString));
            }
            // The content-guide locale falls back to the device locale string when that setting
            // has never been stored.
            builder.addQueryParameter("locale_cg", FlipboardManager.instance.settingsPrefs.getString("content_guide_locale", localeString));
            // add screensize param;
            builder.addQueryParameter("screensize", Format.format("%.1f", DevicePropertiesKt.getScreenInch()));
            // flipster=1 is sent only while the manager's trackRunnables flag is set; otherwise
            // the parameter is absent, not 0.
            if (FlipboardManager.instance.trackRunnables) {
                builder.addQueryParameter("flipster", "1");
            }

            if (FlipboardManager.isChinaBuild) {
                builder.addQueryParameter("variant", "china");
            }

            // Only the URL changes; newBuilder copies the original request, so its method, headers
            // and body carry over to the request that proceeds.
            HttpUrl newUrl = builder.build();
            return chain.proceed(chain.request().newBuilder()
                    .url(newUrl)
                    .build());
        };
        userParamsInterceptor  = chain -> {
            HttpUrl url = chain.request().url();
            HttpUrl.Builder builder = url.newBuilder();
            // With no signed-in user the id is sent as 0 instead of being left out, and a {uid}
            // segment is also filled with 0.
            User user = FlipboardManager.instance.getUser();
            String userId = String.valueOf(user == null  ? 0 : user.uid);
            // common param
            builder.addQueryParameter("jobid", NetworkManager.createRequestId());
            builder.addQueryParameter("userid", userId);
            builder.addQueryParameter("udid", FlipboardManager.instance.getUdid());
            builder.addQueryParameter("tuuid", FlipboardManager.instance.getTuuid());

            // replace the {uid} placeholder segment with the user id
            if (url.pathSegments().indexOf("{uid}") > 0) {
                builder.setPathSegment(url.pathSegments().indexOf("{uid}"), userId);
            }

            HttpUrl newUrl = builder.build();
            return chain.proceed(
                    chain.request().newBuilder()
                    .url(newUrl)
                    .build());
        };
        trackingInterceptor = chain -> {
            Request request = chain.request();
            // The URL is recorded before proceed runs, so it is kept even when the request then
            // fails or throws.
            FlipboardManager.instance.crashInfo.trackNetworkUrl(request.url().toString());
            if (FlipboardUtil.isCdnLogEnabled()) {
                Log.main.log("CRASH_LOGGER url=" + request.url());
            }
            return chain.proceed(request);
        };
    }

    /**
     * Shorthand with no parent type or id, so the plain commentary endpoint is used with fetchAll
     * true and the per-item filter lets every returned item through.
     */
    @NonNull
    public static Observable<List<CommentaryResult.Item>> fetchCommentaryForItems(@NonNull FeedItem... items) {
        return fetchCommentary(null, null, true, items);
    }

    /**
     * Fetches commentary for the given items.
     *
     * @param parentType       if it is one of the types supported by {@link SocialInfoFragment}
     *                         and {@code parentId} is given, the full commentary is requested.
     * @param parentId         The id of the parent object.
     * @param fetchAll         Whether it should return all commentary.
     * @param items            The items to fetch commentary about.
     */
    public static Observable<List<CommentaryResult.Item>> fetchCommentary(
            @Nullable String parentType, @Nullable String parentId, boolean fetchAll, @NonNull FeedItem... items) {
        // With no items there is nothing to ask for, so a single null is emitted instead of a list
        // and no request is made; subscribers must handle that null.
        if (items.length == 0) {
            return Observable.just(null);
        }

        // itemMap routes each returned commentary item back to the object it was asked for, keyed
        // by id, and itemIDs is the list sent to the server. When two objects share an id, the
        // later one replaces the earlier in itemMap while the id is still sent twice.
        final Map<String, HasCommentaryItem> itemMap = new ArrayMap<>();
        final List<String> itemIDs = new ArrayList<>();
        for (FeedItem item : items) {
            itemMap.put(item.getItemActivityId(), item);
            itemIDs.add(item.getItemActivityId());
            // A section item also asks for commentary under its section's social id, so the
            // section object itself is updated from the same response.
            if (item.isSection() && item.section != null && item.section.socialId != null) {
                itemMap.put(item.section.socialId, item.section);
                itemIDs.add(item.section.socialId);
            }
            // Cross-posts are added to the same request, each keyed by its own activity id, so
            // every one of them can receive its commentary.
            if (item.crossPosts != null && item.crossPosts.size() > 0) {
                for (FeedItem post : item.crossPosts) {
                    itemMap.put(post.getItemActivityId(), post);
                    itemIDs.add(post.getItemActivityId());
                }
            }
        }

        // Full commentary needs both a parent type listed in SocialInfoFragment.supportedTypes and
        // a non-null parent id; if either is missing, the plain commentary call is made.
        boolean isFullCommentary = SocialInfoFragment.supportedTypes.contains(parentType) && parentId != null;
        // The simple-curation setting is honored only outside debug mode; when it is on, it forces
        // the all-commentary flag of the plain request to true.
        boolean useSimpleCuration = !FlipboardApplication.debugMode && FlipboardManager.instance.settingsPrefs.getBoolean("use_simple_curation", false);
        Observable<CommentaryResult> commentaryRequest;
        if (isFullCommentary) {
            // itemIDs goes out in the order it was collected: each item, then its section id, then
            // its cross-posts.
            commentaryRequest = getNetwork().fullCommentary(parentType, parentId, itemIDs);
        } else {
            commentaryRequest = getNetwork().commentary(itemIDs, fetchAll || useSimpleCuration);
        }

        return commentaryRequest
                .subscribeOn(Schedulers.io())
                .filter((CommentaryResult commentaryResult) -> commentaryResult != null && commentaryResult.items != null
                        && !commentaryResult.items.isEmpty())
                .flatMap((CommentaryResult response) -> Observable.from(response.items))
                .filter(item -> fetchAll ||
                        (item != null && item.commentary != null && !item.commentary.isEmpty()))
                .doOnNext(item -> {
                    // The matching object is updated as a side effect on the io thread before the
                    // list is emitted, with !isFullCommentary as the second argument; ids the
                    // server returns that were never asked for are ignored.
                    HasCommentaryItem hasCommentaryItem = itemMap.get(item.id);
                    if (hasCommentaryItem != null) {
                        hasCommentaryItem.setCommentary(item, !isFullCommentary);
                    }
                })
                .toList();
    }

    /**
     * 获取号推荐的频道
     */
    /** The main screen turned to another tab: noted in the client's log. */
    public static void notifyPageChanged() {
        Log.main.info("page changed");
    }

    /**
     * Sends the requested count together with the topic name stored by UserInterestsTracker; there
     * is no observeOn, so results arrive off the main thread.
     */
    public static Observable<RecommendSectionResult> getRecommendSections(int count) {
        return getNetwork().recommendSection(count, UserInterestsTracker.INSTANCE.getStoredTopicName())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Uses a fixed count of 10 sections.
     */
    public static Observable<SectionList> getDefaultSectionList() {
        return FlapClient.getSectionList(10);
    }

    /**
     * No observeOn is applied, so callers get results on an io thread and must switch threads
     * before touching views.
     */
    public static Observable<SectionList> getSectionList(int n) {
        return getNetwork().sectionList(n).subscribeOn(Schedulers.io());
    }

    /**
     * The ids are joined with commas into one query value, so the list a, b, c is sent as a,b,c.
     */
    public static Observable<SectionInfoResponse> getSectionInfo(List<String> idArray) {
        String ids = JavaKt.joinWithSeparator(idArray, ",");
        return getNetwork().sectionInfo(ids).subscribeOn(Schedulers.io());
    }
    public static Observable<SectionInfoResponse> getSectionInfoByUrl(String sectionUrl, String sectionId) {
        return getNetwork().sectionInfoByUrl(sectionUrl, sectionId).subscribeOn(Schedulers.io());
    }

    /**
     * Emits a pair of web link and short link on the main thread. An unsuccessful response becomes
     * an error carrying the server's message, and any error first shows a generic share-error
     * dialog in the activity before it reaches the subscriber. The chain is bound to the
     * activity's lifecycle.
     */
    public static Observable<Pair<String, String>> shareSection(final FlipboardActivity activity, String contentUrl, String caption, String sectionId, boolean inviteToContribute) {
        // The flap value is inviteToContribute only when asked for; otherwise null is passed.
        String flap = inviteToContribute ? "inviteToContribute" : null;
        return getNetwork().
                shortenSection(contentUrl, caption, sectionId, flap)
                .subscribeOn(Schedulers.io())
                .map((ShortenSectionResponse flipboardBaseResponse) -> {
                    if (flipboardBaseResponse.success) {
                        // The web link is the result after addChinaLocale has adjusted it, and the
                        // short link is the response's permalink.
                        String webLink = FlipboardManager.instance.addChinaLocale(flipboardBaseResponse.result);
                        String shortLink = flipboardBaseResponse.getPermalink();
                        return new Pair<>(webLink, shortLink);
                    } else {
                        throw new RuntimeException(flipboardBaseResponse.errormessage);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    FLAlertDialogFragment alertDialogFragment = new FLAlertDialogFragment();
                    alertDialogFragment.setMessageRes(flipboard.cn.R.string.share_error_generic);
                    alertDialogFragment.setPositiveTextRes(flipboard.cn.R.string.ok_button);
                    alertDialogFragment.show(activity.getSupportFragmentManager(), "error");
                }).compose(activity.lifecycleProvider().bindToLifecycle());
    }

    /**
     * Like most wrappers below, the request runs on the io scheduler and results arrive on the
     * Android main thread, so subscribers may update views directly.
     */
    public static Observable<UserStatusDetailV2Response> getUserStatusDetailV2(String statusId) {
        return getNetwork().getUserStatusDetailV2(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<UserStatusDetailQRResponse> getShareCardQr(String statusId) {
        return getNetwork().getShareCardQR(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Observable<UserStatusDetailQRResponse> getUserStatusDetailQr(String statusId) {
        return getNetwork().getUserStatusDetailQR(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Observable<UserStatusDetailQRResponse> getHashtagPublicationQr(String publicationId) {
        return getNetwork().getHashtagPublicationQR(publicationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FScoreIncr> getFScoreWithIncr(boolean canIncr) {
        return getNetwork().fScoreWithIncr(canIncr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<PublisherInfoResponse> getPublisherInfo() {
        return getNetwork().queryPublisherInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The Sheet is serialized to JSON and sent as the raw request body with a UTF-8 JSON media
     * type.
     */
    public static Observable<UpdatePublisherInfoResponse> updatePublisherInfo2(Sheet info) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                JsonSerializationWrapper.toJsonString(info));

        return getNetwork().updatePublisherInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<PermissionResponse> getPermission() {
        return getNetwork().permission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> manageUser2(String uid, String type) {
        return getNetwork().manageUser(uid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> manageUserStatus2(String statusId, String type) {
        return getNetwork().manageUserStatus(statusId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> deleteUserStatus(String statusId) {
        return getNetwork().deleteUserStatus(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The paging values lastID and maxDate and the flags are passed through to the server
     * unchanged.
     */
    public static Observable<HashtagStatusesResponse> getOtherStatuses(String hashtag, String lastID, String maxDate, int count, boolean isTheRandom, int flag) {
        return getNetwork().otherStatuses(hashtag, lastID, maxDate, count, isTheRandom, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HomefeedTab> getHomeFeedTabs(String n) {
        return getNetwork().homeFeedTabs(n)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<CustomizedHomefeedTabsResponse> getCustomizedHomefeedTabs() {
        return getNetwork().customizedHomefeedtabs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> updateCustomizedHomefeedTabs(UpdateCustomizedTabsSetting setting) {
        return getNetwork().updateCustomizedHomefeedtabs(setting)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Results arrive on an io thread, because no observeOn is applied.
     */
    public static Observable<CoverPageItem> getCoverPage(String coverType) {
        return getNetwork().coverPageV3(coverType).subscribeOn(Schedulers.io());
    }

    public static Observable<SharpTags> getSharpTags(String topicTitle, String displayTitle, int count) {
        return getNetwork().sharpTagsList(topicTitle, displayTitle, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<SharptagsComposeResponse> getSharptagsComposeList(String topicTitle, int count) {
        return getNetwork().sharptagsComposeList(topicTitle, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param statusID 如果是编辑状态，传status_id
     */
    public static Observable<FlipboardBaseResponse> postUserStatus2(String content, String statusID, String topic, String imageURL, String albumURL, String bNovel, String content_guide_uri, boolean shortlink) {
        // Uses the eight-argument overload of FlapNetwork.postUserStatus; the posting methods
        // below reach other overloads through different argument counts and types.
        return getNetwork().postUserStatus(content, statusID, topic, imageURL, albumURL, bNovel, content_guide_uri, shortlink)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> postUserStatusDetailed(String content, String statusID, String topic, String theme_type, String offset_x, String offset_y, boolean shortlink, String content_guide_uri, String privacy) {
        return getNetwork().postUserStatus(content, statusID, topic, theme_type, offset_x, offset_y, shortlink, content_guide_uri, privacy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> publishPictureDynamic(String comments, String hashtags, String mediaUrls, String keywords, String title, String attachments, boolean isOriginal) {
        // Sends an empty string as the first argument of this overload, followed by the picture
        // fields and the original flag.
        return getNetwork().postUserStatus("", comments, hashtags, mediaUrls, keywords, title, attachments, isOriginal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> publishVideo(String articleId, String comments, String hashtags, String mediaUrls, String keywords, String title, boolean isOriginal, String videoId, String videoCoverImage) {
        return getNetwork().postUserStatus(articleId, comments, hashtags, mediaUrls, keywords, title, isOriginal, videoId, videoCoverImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> postSimpleUserStatus(String content, String statusID, String topic, String bNovel) {
        // Posts with empty image URL, album URL and content-guide URI and with shortlink off,
        // keeping only content, status id, topic and bNovel.
        return postUserStatus2(content, statusID, topic, "", "", bNovel, "", false);
    }

    /**
     * Posts a status without content text.
     */
    public static Observable<FlipboardBaseResponse> postUserStatusForUser(String statusID, String topic, String imageURL, String albumURL, String bNovel, String content_guide_uri, boolean shortlink) {
        // Delegates with empty content and passes every other field through in order.
        return postUserStatus2(
                "",
                statusID,
                topic,
                imageURL,
                albumURL,
                bNovel,
                content_guide_uri,
                shortlink);
    }

    /**
     * 验证付款结果
     */
    public static Observable<FlipboardBaseResponse> verifyPayResult2(String purchase) {
        // The purchase string is sent as the JSON body exactly as given; it is not parsed or
        // serialized again here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                purchase);

        return getNetwork().verifyPayResult(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<PreviewStatusResponse> getPreviewStatus(String statusId) {
        return getNetwork().previewStatus(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flags a comment; falls back to the section's id when the item has no section to report.
     */
    public static Observable<FlipboardBaseResponse> flagComment(Section section, FeedItem commentItem, String socialCommentId, String reason) {
        // section must be non-null whenever the item has no report section id of its own, because
        // its id is read then.
        String sectionIdFromCommentItem = commentItem.getSectionIdToReportWhenFlagged();

        if (sectionIdFromCommentItem == null) {
            sectionIdFromCommentItem = section.getSectionId();
        }
        return getNetwork().flagComment(
                commentItem.getSocialId(),
                sectionIdFromCommentItem,
                commentItem.sourceURL == null ? null : commentItem.sourceURL,
                reason,
                socialCommentId).subscribeOn(Schedulers.io());
    }

    public static Observable<PreviewUri> getPreviewUri(String statusId) {
        return getNetwork().previewUri(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ProfileSectionResult> getProfileSections() {
        return getNetwork().profileSections()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<PurchasedResponse> getPurchased(String first, String second) {
        return getNetwork().purchased(first, second)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ArticleInfo> fetchArticleInfo(String url) {
        return getNetwork().fetchArticleInfo(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlapObjectResult<Map<String, Object>>> postComment(String blockText, String parentPostId, int flags, String rootItemId, String sectionId, String sourceURL) {
        // Sends an empty list in the third position of commentV2 along with the text, parent post,
        // flags and root item.
        return getNetwork().commentV2(blockText, parentPostId, new ArrayList<>(), flags, rootItemId, sectionId, sourceURL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> setCommentarySticky(String itemId, String itemType, String targetItemType, boolean sticky) {
        return getNetwork().commentarySticky(itemId, itemType, targetItemType, sticky)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<OnBoarding> getOnBoarding() {
        return getNetwork().onBoarding()
                .subscribeOn(Schedulers.io())
                .doOnNext(onBoarding -> {
                    // On success the returned user id is stored as the current user's uid on the
                    // io thread before delivery, so a user must exist at that moment.
                    if (onBoarding.getSuccess()) {
                        FlipboardManager.instance.getUser().setUid(String.valueOf(onBoarding.getUserid()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<OnboardingData> getOnboardingData() {
        return getNetwork().getOnBoardingData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> updateOnboardingData2(int isCorp, String postStatus, String postTime, String topics) {
        return getNetwork().updateOnboardingData(isCorp, postStatus, postTime, topics)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HashtagStatusesResponse> getSubFeedList(String lastId, long maxTimeStamp, String userId, int count) {
        return getNetwork().subFeedList(lastId, maxTimeStamp, userId, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HashtagStatusesResponse> getSubFeedCard(String first, String second, String third) {
        return getNetwork().subFeedCard(first, second, third)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HasNewSubscriptionStatusesResponse> hasNewSubscriptionStatuses(String pageKey) {
        return getNetwork().hasNewSubscriptionStatuses(pageKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FollowsHashtagListResponse> getFollowsHashtagList() {
        // The follow and list calls pass a fixed service string as their first argument instead of
        // a caller-chosen one.
        return getNetwork().followsHashtagList("flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HashtagStatusesResponse> getHashtagStatuses(String hashtag, int count, String lastId) {
        return getNetwork().hashtagStatuses(hashtag, count, lastId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HashtagStatusesResponse> getHashtagStatusesAll(String hashtag, int count, String lastId) {
        return getNetwork().hashtagStatusesAll(hashtag, count, lastId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<StoreListResponse> getStoreFeedList(String partnerId, String channelId, String newsId, int count, boolean isRefresh, int module) {
        return getNetwork().storeFeedList(partnerId, channelId, newsId, count, isRefresh, module)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ListHashtagsResponse> listHashtags2(String count) {
        return getNetwork().listHashtags(count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ListAllHashtagsResponse> listAllHashtags2() {
        return getNetwork().listAllHashtags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ListAllCategoryHashtagsResponse> listAllCategoryHashtags() {
        return getNetwork().listAllHashtagsV2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<CreateKeywordResponse> createKeyword2(String keyword) {
        return getNetwork().createKeyword(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ListRelatedHashtagsResponse> listRelatedHashtags2(String feedName) {
        return getNetwork().listRelatedHashtags(feedName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<PublicationListResponse> getHashtagPublications(String feedName, String searchKey, int count) {
        return getNetwork().hashtagPublications(feedName, searchKey, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HashtagDetailResponse> getHashtagDetail(String feedName) {
        return getNetwork().hashtagDetail(feedName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<SharpTagStatusResponse> getSharpTagDetail(String feedName) {
        return getNetwork().sharptagDetail(feedName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<SharpTagStatusResponse> getSharpTagStatuses(String feedName, int count, String lastId) {
        return getNetwork().sharptagStatuses(feedName, count, lastId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> updateUserHashtagSwitch2(String hashTag, boolean follow) {
        return getNetwork().updateUserHashtagSwitch(hashTag, follow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<IsFollowingHashTagResponse> isFollowingHashtag2(String hashTag) {
        return getNetwork().isFollowingHashtag(hashTag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> superApplaudComment(
            String statusID, String commendId,
            String commentRaw, String parentRoot, String postType, String gAction) {
        // The last argument selects the superApplaud action; deleteStatusComment below makes the
        // same request but passes delete.
        return getNetwork().manageStatusComment(statusID, commendId, commentRaw, parentRoot, gAction, "superApplaud")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> deleteStatusComment(
            String statusID, String commendId,
            String commentRaw, String parentRoot, String postType, String gAction) {
        return getNetwork().manageStatusComment(statusID, commendId, commentRaw, parentRoot, gAction, "delete")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ListStatusLikeUserResponse> listStatusLikeUser2(String statusID, String type, int page) {
        return getNetwork().listStatusLikeUser(statusID, type, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> unlikeStatus2(String statusID) {
        // The event is posted when this method is called, before any request is sent, and whether
        // or not the request later succeeds.
        EventBus.getDefault().post(new LikeStatusEvent(statusID, false));
        return getNetwork().unlikeStatus(statusID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> likeStatus2(String statusID) {
        // As with unlike, listeners hear about the like at once, before the server replies.
        EventBus.getDefault().post(new LikeStatusEvent(statusID, true));
        return getNetwork().likeStatus(statusID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> updateCustomizedNotificationSettings2(CustomSetting customSetting) {
        return getNetwork().updateCustomizedNotificationSettings(customSetting)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> updateTotalNotificationSettings2(CustomTotalSetting customTotalSetting) {
        return getNetwork().updateTotalNotificationSettings(customTotalSetting)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<NotificationSettings> getNotificationSettings() {
        return getNetwork().getCustomizedNotificationSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<CommentCheck> checkComment(String activityId, String commentRaw, String firstCommentUUID) {
        return getNetwork().commentCheck(activityId, commentRaw, firstCommentUUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Lengthens a short url, counting a usage event when the request times out after 10 seconds.
     */
    public static Observable<LengthenURLResponse> lengthenUrl(String shortUrl) {
        // timeout comes after subscribeOn, so the 10-second limit covers the whole network call.
        // On a timeout the count is submitted first, and then the TimeoutException still reaches
        // the subscriber as an error.
        return getNetwork().lengthenURL(shortUrl)
                .subscribeOn(Schedulers.io())
                .timeout(10L, TimeUnit.SECONDS)
                .doOnError((Throwable e) -> {
                    if (e instanceof TimeoutException) {
                        FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "lengthen_url_timeout", 1);
                    }
                });
    }

    public static Observable<LinkedToVoteResponse> getRelatedDeeplink(String url) {
        return getNetwork().relatedDeeplink(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<UrlRelatedStatusResponse> getUrlRelatedStatus(String url) {
        return getNetwork().urlRelatedStatus(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FollowsListResponse> getFollowsList() {
        // Passes 200 as the count in one call; no paging value is sent.
        return getNetwork().followsList("flipboard",200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FollowsListResponse> getFollowedList(String lastItemId, String userId) {
        // Passes lastItemId and the user id with the same count of 200; getFollowerList below
        // differs only in the endpoint.
        return getNetwork().followedList("flipboard", lastItemId, userId, 200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Observable<FollowsListResponse> getFollowerList(String lastItemId, String userId) {
        return getNetwork().followerList("flipboard", lastItemId, userId, 200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FollowResponse> followFlipboard2(String userId, Boolean isFollowFromSearch) {
        // isFollowFromSearch is a boxed Boolean that is unboxed here, so it must not be null. The
        // circle-list refresh is posted only for follows started from search, and before the
        // request runs.
        if (isFollowFromSearch) {
            EventBus.getDefault().post(new RefreshCircleListEvent());
        }
        return getNetwork().followFlipboard(userId, "flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlapObjectResult> followHashtag2(String id) {
        // The refresh event is posted on every hashtag follow, before the request is sent.
        EventBus.getDefault().post(new RefreshCircleListEvent());
        return getNetwork().followHashtag(id, "flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlapObjectResult> unfollowHashtag2(String flipboardId) {
        return getNetwork().unfollowHashtag(flipboardId, "flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Observable<FollowResponse> unfollowFlipboard2(String flipboardId) {
        return getNetwork().unfollowFlipboard(flipboardId, "flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<KeywordSearchResponse> keywordSearch2(String startKeyword) {
        return getNetwork().keywordSearch(startKeyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> signContract2() {
        return getNetwork().signContract()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<CircleRankInfo> getRankingList() {
        return getNetwork().fetchRankingList("flipboard")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** One page of the comments on the item's article, keyed by its source URL. */
    public static Observable<ChinaCommentary> loadCommentaries(FeedItem item, int page) {
        // Pages through the comments by page number against the item's sourceURL.
        return getNetwork().articleCommentaries(item.sourceURL, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Loads a page into item.chinaCommentary and tells the item's commentary observers. */
    public static Observable<ChinaCommentary> getComments(FeedItem item, int page) {
        // Each page that loads replaces item.chinaCommentary rather than adding to it; the update
        // and notification run on the main thread, because loadCommentaries has already switched
        // there.
        return loadCommentaries(item, page).doOnNext(commentary -> {
            item.chinaCommentary = commentary;
            item.notifyCommentaryChanged(0);
        });
    }

    public static Observable<BigVCommentaries> getBigVCommentaries(String parentId,int flag,String flipboard) {
        // The last argument to bigVCommentaryV2 is always 0.
        return getNetwork().bigVCommentaryV2(parentId,flag,flipboard,0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<SearchResponse> search2(String query, String sortOption, String userTimeZone) {
        return getNetwork().search(query, sortOption, userTimeZone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> updateAccountTaglist2(List<String> requestItems) {
        // The tag list is serialized to a JSON array and sent as the request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                JsonSerializationWrapper.toJsonString(requestItems));

        return getNetwork().updateAccountTaglist(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches comment notifications and groups them off the main thread.
     */
    public static Observable<NotificationCommentSupportResponse> getCommentNotifications(String countLastNotificationID) {
        // Grouping runs on an io thread between the two observeOn calls, so groupData never runs
        // on the main thread; the grouped response is then delivered on the main thread.
        return getNetwork().notificationsComment(countLastNotificationID, "comment")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map((NotificationCommentSupportResponse response) -> {return groupNotificationResponse(response);})
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<NotificationCommentSupportResponse> getNotificationsComment(String id, String type) {
        return getNetwork().notificationsComment(id, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<NotificationResponse> getNotifications(String maxVal) {
        // getNotifications, deleteNotifications2 and getContentGuide deliver on an io thread;
        // callers switch threads themselves.
        return getNetwork().notifications(maxVal)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<NotificationResponse> deleteNotifications2() {
        return getNetwork().deleteNotifications()
                .subscribeOn(Schedulers.io());
    }

    public static Observable<ContentGuide> getContentGuide() {
        return getNetwork().contentGuide()
                .subscribeOn(Schedulers.io());
    }

    public static Observable<FlipboardBaseResponse> vote2(String activityID, String optionID) {
        return getNetwork().vote(activityID, optionID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Marks an item as viewed and posts the result on the event bus.
     */
    public static void markViewed(String activityID) {
        // The subscription is not kept, and the ViewedResult is posted from the io thread, so bus
        // subscribers decide which thread they handle it on.
        getNetwork().viewed(activityID)
                .subscribeOn(Schedulers.io())
                .subscribe(new ObserverAdapter<ViewedResult>() {
                    @Override
                    public void onNext(ViewedResult viewedResult) {
                        EventBus.getDefault().post(viewedResult);
                    }
                });
    }

    public static Observable<FlipboardBaseResponse> reportUser2(String targetItemId, String reason) {
        return getNetwork().reportUser(targetItemId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> reportComment2(String targetItemId, String parentPostId, String description, String flipboard, String uid) {
        return getNetwork().reportComment(
                targetItemId,
                parentPostId,
                description,
                flipboard,
                uid
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> reportUserStatus2(String statusId) {
        return getNetwork().reportUserStatus(statusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> reportUserStatusFlagged(String statusId, boolean global, String value) {
        return getNetwork().reportUserStatus(statusId,global,value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> deleteComment2(String targetItemId, String reason, String parentPostId, String postType) {
        return getNetwork().deleteComment(targetItemId, reason, parentPostId, postType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<FlipboardBaseResponse> likeCommentary2(String targetItemID, String parentItemID, String itemID, String blockType, boolean like, String type) {
        // like is sent as 1 for true and 0 for false.
        return getNetwork().likeCommentary(targetItemID, parentItemID, itemID, blockType, like ? 1 : 0, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts a {@link LikeCommentaryEvent} before sending the like request.
     */
    public static Observable<FlipboardBaseResponse> likeCommentaryAndNotify(String targetItemID, String parentItemID, String itemID, String blockType, boolean like, String type, LikeCommentaryFrom from) {
        // The event goes out before the request is sent, whatever its result.
        EventBus.getDefault().post(new LikeCommentaryEvent(targetItemID, parentItemID, like, from));
        return likeCommentary2(targetItemID, parentItemID, itemID, blockType, like, type);
    }

    /**
     * Clears the viewed history and posts a {@link ViewedResult} when it succeeds.
     */
    public static Observable<FlapObjectResult<String>> clearViewedHistory2() {
        return getNetwork().clearViewedHistory()
                .subscribeOn(Schedulers.io())
                .doOnNext((FlapObjectResult<String> flapObjectResult) -> {
                    // Only a successful clear posts a ViewedResult, built from the success flag,
                    // the code and the time cast to int, and it is posted from the io thread.
                    if (flapObjectResult.success) {
                        EventBus.getDefault().post(new ViewedResult(flapObjectResult.success, flapObjectResult.code, (int) flapObjectResult.time));
                    }
                });
    }

    public static Observable<FlipboardBaseResponse> unregisterAccount2() {
        return getNetwork().unregisterAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Searches people to mention, emitting only results that have items.
     */
    public static Observable<ProfileSearchResult> getPeopleToMention2(String keyword) {
        return getNetwork().getPeopleToMention(keyword)
                .subscribeOn(Schedulers.io())
                .map((ResponseBody responseBody) -> {
                    // The response body is read as a stream of ProfileSearchResult objects and
                    // collected into a list, all on the io thread.
                    Iterator<ProfileSearchResult> it = JsonSerializationWrapper.iterateStream(responseBody.byteStream(), ProfileSearchResult.class);
                    List<ProfileSearchResult> list = new ArrayList<>();
                    while (it.hasNext()) {
                        list.add(it.next());
                    }
                    // OneByOne splits the list into single results for the filter below, which
                    // drops null results and results whose searchResultItems are null or empty.
                    return list;
                })
                .lift(new OneByOne<>())
                .filter((ProfileSearchResult profileSearchResult) -> {
                    return profileSearchResult != null && profileSearchResult.searchResultItems != null && !profileSearchResult.searchResultItems.isEmpty();
                });
    }

    /**
     * Sets the shared flag and returns the value passed in, so the call can sit inside an
     * expression.
     */
    public static boolean setUidChecking(boolean uidChecking) {
        FlapClient.uidCheckInProgress = uidChecking;
        return uidChecking;
    }

    /**
     * Guard shared with syncUserUid: it is true from the start of a uid check until either of the
     * check's callbacks clears it.
     */
    public static boolean uidCheckInProgress = false;

    /**
     * Fetches the uid for a user that has none, at most one check at a time.
     */
    public static void syncUserUid() {
        User user = FlipboardManager.instance.getUser();
        // With no user there is nothing to check.
        if (null == user) {
            return;
        }

        if (!user.hasUid()) {
            // A call made while a check is running returns at once instead of starting a second
            // check.
            if (uidCheckInProgress) {
                return;
            }

            // The flag is set before checkUid runs, so even a callback that fires straight away
            // clears it afterwards rather than being overwritten.
            uidCheckInProgress = true;
            CheckUidServiceUtils.Companion.checkUid(onBoarding -> {
                // The uid is stored only on success, but both callbacks clear the flag, so a later
                // call can try again after a failure.
                if (onBoarding.getSuccess()) {
                    FlipboardManager.instance.getUser().setUid(String.valueOf(onBoarding.getUserid()));
                }

                setUidChecking(false);
                return Unit.INSTANCE;
            }, () -> {
                setUidChecking(false);
                return Unit.INSTANCE;
            });
        }
    }

    public static FlapNetwork getNetwork() {
        if (network == null) {
            // Starts from the shared NetworkManager client, so its settings and interceptors stay
            // in place and these three are appended after them in this order. The tracking
            // interceptor therefore sees the URL with every added parameter.
            OkHttpClient.Builder builder = NetworkManager.instance.client.newBuilder();
            builder.interceptors().add(commonParamsInterceptor);
            builder.interceptors().add(userParamsInterceptor);
            builder.interceptors().add(trackingInterceptor);
            // The base URL is read once here, so a later change to the server_baseurl setting
            // applies only after network is set back to null.
            Retrofit.Builder retrofitBuilder = createRetrofitBuilder(builder.build(), true);
            network = retrofitBuilder.build().create(FlapNetwork.class);
        }
        return network;
    }

    public static String getServerBaseUrl() {
        // Reads the stored base URL setting, with a built-in default when none is stored.
        return FlipboardManager.instance.settingsPrefs.getString("server_baseurl", "https://server.example");
    }

    public static Retrofit.Builder createRetrofitBuilder(OkHttpClient client, boolean addJsonConverter) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The RxJava call adapter lets FlapNetwork methods return Observables.
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        builder.client(client);

        String baseUrl = getServerBaseUrl();
        // Retrofit needs a base URL that ends in a slash, so one is added when it is missing: a
        // path ending in /api becomes /api/.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        builder.baseUrl(baseUrl);
        // Callbacks from calls that are not Rx-based run on the background executor rather than on
        // the main thread.
        builder.callbackExecutor(FlipboardManager.backgroundExecutor);

        // With false no converter is added here, and the caller must add its own before building.
        if (addJsonConverter) {
            builder.addConverterFactory(new JsonConverter());
        }

        return builder;
    }

    /**
     * Runs a conditional GET with the given ETag and Last-Modified values.
     */
    public static Observable<Response> fetchConditionally(String url, String eTag, String lastModified) {
        Request.Builder builder = new Request.Builder();
        // Each validator header is added only when given; with both null this becomes a plain GET.
        if (eTag != null) {
            builder.addHeader("If-None-Match", eTag);
        }
        if (lastModified != null) {
            builder.addHeader("If-Modified-Since", lastModified);
        }
        builder.url(url);

        // A new client is built from the shared one on every call, with the common and tracking
        // interceptors but not the user one.
        OkHttpClient.Builder okHttpClientBuilder = NetworkManager.instance.client.newBuilder();
        okHttpClientBuilder.interceptors().add(commonParamsInterceptor);
        okHttpClientBuilder.interceptors().add(trackingInterceptor);
        final Call call = okHttpClientBuilder.build().newCall(builder.build());

        // The call executes synchronously on the io thread when subscribed, and the raw Response,
        // including a 304, is handed to the caller, who must close its body. The Call is created
        // once, outside the chain, and an OkHttp Call can only execute once, so the Observable
        // should be subscribed to only once.
        return Observable.just(call)
                .subscribeOn(Schedulers.io())
                .map((Call callToExecute) -> {
                    // The IOException is wrapped in a RuntimeException so it can leave the lambda
                    // and reach subscribers through onError.
                    try {
                        return callToExecute.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                });
    }

    /**
     * Fetches a static file; responses without Flipboard headers are rejected.
     */
    public static Observable<retrofit2.Response<ResponseBody>> fetchStaticFile2(String format, String appearFlag, String freshness) {
        String lang = null;
        String locale = null;
        // Only the content guide file sends the stored language and locale settings; for any other
        // file both stay null.
        if ("contentGuide.json".equals(format)) {
            lang = FlipboardManager.instance.settingsPrefs.getString("content_guide_language", null);
            locale = FlipboardManager.instance.settingsPrefs.getString("content_guide_locale", null);
        }
        // The Retrofit call is created when this method runs, but it only executes on
        // subscription, on the io thread.
        return Observable.just(getNetwork().fetchStaticFile(format, appearFlag, freshness, lang, locale))
                .subscribeOn(Schedulers.io())
                .map((final retrofit2.Call<ResponseBody> call) -> {
                    try {
                        return call.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                })
                .doOnNext((retrofit2.Response<ResponseBody> response) -> {
                    // Either header name counts as proof that the response came from the server;
                    // without one the response is turned into an error instead of being delivered.
                    boolean flipboardHeaders = response.headers().names().contains("X-Flipboard-Server")
                            || response.headers().names().contains("x-amz-meta-flipboard");
                    if (!flipboardHeaders) {
                        throw new IllegalStateException("Response does not have Flipboard headers, must have been captured by a login screen on the network");
                    }
                });
    }

    public static Observable<PayInfoResponse> requestPayInfo2(String productCode, String paymentMethod, long productGroup, String idfa){
        return getNetwork().requestPayInfo(productCode, paymentMethod, productGroup, idfa)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<OSSVideoAuth> createUploadVideo(String fileName) {
        return getNetwork().createUploadVideo(fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uploads an image with its decoded width and height; the mime type defaults to image/jpeg.
     */
    public static Observable<String> uploadImage(ImageToUpload imageToUpload) {
        return Observable.just(imageToUpload)
                .subscribeOn(Schedulers.io())
                .flatMap((ImageToUpload upload) -> {
                    // inJustDecodeBounds reads only the image header, so the width and height are
                    // known without loading the pixels; Android sets them to -1 when decoding
                    // fails.
                    File file = new File(upload.path);
                    String absolutePath = file.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(absolutePath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    String mimeType = HttpUtil.getMimeType(absolutePath);
                    RequestBody body = RequestBody.create(MediaType.parse(mimeType == null ? "image/jpeg" : mimeType), file);
                    // flatMap chains the upload after the file has been read, and the final map
                    // keeps only the result string of the response.
                    return getNetwork().uploadImage(width, height, upload.type, body);
                })
                .map((FlapObjectResult<String> result) -> result.result);
    }

    public static Observable<DefaultUserTagListResponse> getDefaultUserTaglist(String type) {
        return getNetwork().defaultUserTaglist(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<DailyVideoResult> getDailyVideo(int page_num) {
        // The page number fills the query, and the page size is fixed at 10. The video service is
        // asked at the server base URL setting.
        String useUrl = String.format("%s/hintvideofeed?page=%d&page_size=10", getServerBaseUrl(), page_num);

        return getNetwork().dailyVideo(useUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public static Observable<FlipboardBaseResponse> upsertJpushRegistrationId2(String registrationId) {
        return getNetwork().upsertJpushRegistrationId(registrationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ShowLessResponse> showLess2(String postId, String parentType) {
        // showLess2 and showLessPersistent make the same call and differ only in the last flag,
        // false or true.
        return getNetwork().showLess(postId, parentType, false)
                .subscribeOn(Schedulers.io());
    }
    public static Observable<ShowLessResponse> showLessPersistent(String postId, String parentType) {
        return getNetwork().showLess(postId, parentType, true)
                .subscribeOn(Schedulers.io());
    }
    public static Observable<ShowLessListResponse> getShowLessList(String parentType) {
        return getNetwork().showLessList(parentType)
                .subscribeOn(Schedulers.io());
    }
    public static NotificationCommentSupportResponse groupNotificationResponse(NotificationCommentSupportResponse response) {
        // Groups the data in place and returns the same object, so the method can serve as a map
        // step.
        response.groupData();
        return response;
    }

    // Names the screens use for the requests above.

    public static FlapNetwork getClient() {
        // Every accessor name below returns the same lazily built FlapNetwork from getNetwork.
        return getNetwork();
    }

    public static FlapNetwork getService() {
        return getNetwork();
    }

    public static FlapNetwork getApi() {
        return getNetwork();
    }

    public static Observable<FlipboardBaseResponse> likeStatus(String statusID) {
        // Goes through likeStatus2, so the like event is still posted before the request.
        return likeStatus2(statusID);
    }

    public static Observable<FlipboardBaseResponse> unlikeStatus(String statusID) {
        return unlikeStatus2(statusID);
    }

    public static Observable<ListRelatedHashtagsResponse> listRelatedHashtags(String feedName) {
        return listRelatedHashtags2(feedName);
    }

    public static Observable<UserStatusDetailV2Response> getUserStatusDetail(String statusId) {
        return getUserStatusDetailV2(statusId);
    }

    public static Observable<LinkedToVoteResponse> getLinkedVote(String url) {
        return getRelatedDeeplink(url);
    }

    public static Observable<FlipboardBaseResponse> reportPayResult(String purchase) {
        return verifyPayResult2(purchase);
    }

    /** Called when the app comes to the foreground: a user without a uid gets one. */
    public static void refreshOnForeground() {
        syncUserUid();
    }

    public static FlapNetwork api() {
        return getNetwork();
    }

    public static FlapNetwork getFlapClient() {
        return getNetwork();
    }

    public static Observable<FlipboardBaseResponse> deleteStatus(String statusId) {
        return deleteUserStatus(statusId);
    }

    public static Observable<FlipboardBaseResponse> deleteUserStatus2(String statusId) {
        return deleteUserStatus(statusId);
    }

    public static Observable<ArticleInfo> fetchArticleInfo2(String url) {
        return fetchArticleInfo(url);
    }

    public static Observable<FlapObjectResult> followHashtag(String id) {
        return followHashtag2(id);
    }

    public static Observable<FlapObjectResult> unfollowHashtag(String id) {
        return unfollowHashtag2(id);
    }

    public static Observable<FollowResponse> followUser(String userId) {
        // Passes false, so no circle-list refresh event is posted.
        return followFlipboard2(userId, false);
    }

    public static Observable<FollowResponse> unfollowUser(String userId) {
        return unfollowFlipboard2(userId);
    }

    public static Observable<FollowsListResponse> getFollowings() {
        return getFollowsList();
    }

    public static Observable<NotificationCommentSupportResponse> getCommentSupportNotifications(String itemKey) {
        // Same request as getNotificationsComment with type comment, without the grouping step
        // that getCommentNotifications adds.
        return getNotificationsComment(itemKey, "comment");
    }

    public static Observable<UserStatusDetailQRResponse> getQrCodeByUrl(String url) {
        // Passes the url through as the id argument of getShareCardQr.
        return getShareCardQr(url);
    }

    public static Observable<UserStatusDetailQRResponse> getStatusQrCode(String statusId) {
        return getUserStatusDetailQr(statusId);
    }

    public static Observable<UserStatusDetailQRResponse> getPublicationQrCode(String publicationId) {
        return getHashtagPublicationQr(publicationId);
    }

    public static Observable<FlipboardBaseResponse> likeCommentary(String url, String commentaryId, boolean like) {
        // Empty strings fill the item id, block type and type, and no LikeCommentaryEvent is
        // posted, unlike in the overloads that take a LikeCommentaryFrom.
        return likeCommentary2(url, commentaryId, "", "", like, "");
    }

    public static Observable<FlipboardBaseResponse> likeCommentary(String url, String commentaryId, boolean like, LikeCommentaryFrom from) {
        return likeCommentaryAndNotify(url, commentaryId, "", "", like, "", from);
    }

    public static Observable<FlipboardBaseResponse> likeCommentary(String url, String commentaryId, String replyId, String rootId, boolean like, String type, LikeCommentaryFrom from) {
        return likeCommentaryAndNotify(url, commentaryId, replyId, rootId, like, type, from);
    }

    public static Observable<OSSVideoAuth> getOSSVideoAuth(String fileName) {
        return createUploadVideo(fileName);
    }

    public static Observable<SearchResponse> search(String query, String searchType, String nextPage) {
        return search2(query, searchType, nextPage);
    }

    public static Observable<FlipboardBaseResponse> setHashtagPush(String hashtagId, boolean enabled) {
        // Makes the same request as updateUserHashtagSwitch2, with enabled as the follow flag.
        return getNetwork().updateUserHashtagSwitch(hashtagId, enabled)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The client object some screens reach the static requests through. */
    public static FlapClient getInstance() {
        // Returns the one instance created when the class is initialized.
        return INSTANCE;
    }

    private static final FlapClient INSTANCE = new FlapClient();

    public void clearNotifications() {
        // Subscribes with an empty adapter, so the response is not used here.
        deleteNotifications2().subscribe(new ObserverAdapter<NotificationResponse>());
    }

    public void fetchOnBoarding(rx.Observer<OnBoarding> observer) {
        // The observer gets results on the main thread, and the uid side effect in getOnBoarding
        // still runs first.
        getOnBoarding().subscribe(observer);
    }
}
