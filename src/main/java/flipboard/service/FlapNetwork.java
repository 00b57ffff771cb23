/*
 * Declares the app's HTTP API as a Retrofit service interface. Each abstract method describes one
 * request: its HTTP method, relative path, query parameters, form fields, headers or raw body, and
 * the model that the configured converter fills from the reply. The interface holds no state. A
 * Retrofit instance builds the implementation, so the base URL, converters, call adapter and
 * interceptors all come from wherever that instance is set up. Every method except fetchStaticFile
 * returns an RxJava 1 Observable, which needs a matching call adapter registered on that instance.
 * Several endpoints are declared more than once, with different parameters or different response
 * models.
 */
package flipboard.service;

import flipboard.model.ArticleInfo;
import flipboard.model.BigVCommentaries;
import flipboard.model.CheckMobileResponse;
import flipboard.model.ChinaCommentary;
import flipboard.model.CircleRankInfo;
import flipboard.model.CommentCheck;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentsCount;
import flipboard.model.ContentGuide;
import flipboard.model.CoverPageItem;
import flipboard.model.CreateKeywordResponse;
import flipboard.model.CustomSetting;
import flipboard.model.CustomTotalSetting;
import flipboard.model.CustomizedHomefeedTabsResponse;
import flipboard.model.DailyVideoResponse;
import flipboard.model.DailyVideoResult;
import flipboard.model.DefaultUserTagListResponse;
import flipboard.model.FScoreIncr;
import flipboard.model.FlapObjectResult;
import flipboard.model.FlipboardAdResponse;
import flipboard.model.FollowResponse;
import flipboard.model.FollowsHashtagListResponse;
import flipboard.model.FollowsListResponse;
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
import flipboard.model.MagazineListResult;
import flipboard.model.MentionLink;
import flipboard.model.NotificationCommentSupportResponse;
import flipboard.model.NotificationResponse;
import flipboard.model.NotificationSettings;
import flipboard.model.OSSVideo;
import flipboard.model.OSSVideoAuth;
import flipboard.model.OnBoarding;
import flipboard.model.OnboardingData;
import flipboard.model.PayInfoResponse;
import flipboard.model.PermissionResponse;
import flipboard.model.PreviewStatusResponse;
import flipboard.model.PreviewUri;
import flipboard.model.ProfileSectionResult;
import flipboard.model.PublicationListResponse;
import flipboard.model.PublisherInfoResponse;
import flipboard.model.PurchasedResponse;
import flipboard.model.InfluencerCircleResponse;
import flipboard.model.PushNumResponse;
import flipboard.model.RecommendSectionResult;
import flipboard.model.RelatedItemsResponse;
import flipboard.model.Response;
import flipboard.model.SearchResponse;
import flipboard.model.SectionInfoResponse;
import flipboard.model.SectionList;
import flipboard.model.SharpTagStatusResponse;
import flipboard.model.SharpTags;
import flipboard.model.SharptagsComposeResponse;
import flipboard.model.SplashAdResult;
import flipboard.model.StoreListResponse;
import flipboard.model.TocClusterResponse;
import flipboard.model.UpdateCustomizedTabsSetting;
import flipboard.model.UpdatePublisherInfoResponse;
import flipboard.model.UrlRelatedStatusResponse;
import flipboard.model.UserInfo;
import flipboard.model.UserStatusDetailQRResponse;
import flipboard.model.UserStatusDetailV2Response;
import flipboard.model.ViewedResult;
import flipboard.model.bigvprofile.BigVProFileResponse;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.ShowLessListResponse;
import flipboard.model.flapresponse.ShowLessResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;
import flipboard.model.userstatus.UserStatusResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface FlapNetwork {
    @GET("v1/social/activity/{uid}")
    rx.Observable<CommentaryResult> activity(@Query("oid") String oid);

    @GET("v1/flipboard/authorizeToken/{uid}")
    rx.Observable<FlapObjectResult> authorizeToken(@Query("token") String token);

    /**
     * articleCommentaries and bigVCommentaryV2 call the same path. The second adds statusId and
     * filterVip and parses the reply as BigVCommentaries, so one endpoint feeds two models. pageID
     * is a primitive int and is always sent, even when it is 0.
     */
    @GET("v2/article/commentaries/{uid}")
    rx.Observable<ChinaCommentary> articleCommentaries(@Query("articleID") String articleID, @Query("pageID") int pageID);

    @GET("v2/article/commentaries/{uid}")
    rx.Observable<BigVCommentaries> bigVCommentaryV2(@Query("articleID") String articleID, @Query("pageID") int pageID, @Query("statusId") String statusId, @Query("filterVip") int filterVip);

    /**
     * mobile and code travel in the query string. forceBind is primitive, so every request carries
     * either forceBind=true or forceBind=false.
     */
    @GET("v1/flipboard/bindMobile/{uid}")
    rx.Observable<Response> bindMobile(@Query("mobile") String mobile, @Query("code") String code, @Query("forceBind") boolean forceBind);

    @GET("v1/flipboard/bindSsoService/{uid}")
    rx.Observable<Response> bindSsoService(@Query("service") String service, @Query("serviceId") String serviceId, @Query("unionId") String unionId, @Query("access_token") String access_token, @Query("forceBind") boolean forceBind);

    /**
     * Each element of serviceUserid becomes its own repeated query parameter, so ["a","b"] yields
     * serviceUserid=a&serviceUserid=b. A null or empty list sends no serviceUserid at all. unblock
     * follows the same pattern.
     */
    @GET("v1/social/block/{uid}")
    rx.Observable<FlapObjectResult> block(@Query("serviceUserid") List<String> serviceUserid, @Query("service") String service);

    @GET("v1/social/blocks/{uid}")
    rx.Observable<BlockedUsersResponse> blocks(@Query("service") String service);

    @GET("v1/flipboard/checkMobile/{uid}")
    rx.Observable<CheckMobileResponse> checkMobile(@Query("mobile") String mobile);

    @GET("v1/flipboard/checkUsername/{uid}")
    rx.Observable<CheckUsernameResponse> checkUsernameAvailability(@Query("username") String username);

    @GET("v1/users/clearDisplayed/{uid}")
    rx.Observable<Response> clearDisplayed();

    @GET("v1/social/clearViewedHistorys/{uid}")
    rx.Observable<FlapObjectResult<String>> clearViewedHistory();

    /**
     * The form body carries oid and text. Each MentionLink is converted to a string and sent as a
     * separate link field, so two mentions produce two link entries, and a null or empty list adds
     * none.
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    rx.Observable<FlapObjectResult<Map<String, Object>>> comment(@Field("oid") String oid, @Field("text") String text, @Field("link") List<MentionLink> links);

    @FormUrlEncoded
    @POST("v2/article/commentCheck/{uid}")
    rx.Observable<CommentCheck> commentCheck(@Query("rootId") String rootId, @Query("commentaryID") String commentaryId, @Field("articleID") String articleId);

    /**
     * articleID, comments, statusId and voteData go in the form body, and link is repeated once
     * per mention. pushToStatus and hashtags go in the query string, and pushToStatus is
     * primitive, so it is always present. replyBigVComment posts to this same path with toUid,
     * replyId and rootId as query values in place of links and hashtags.
     */
    @FormUrlEncoded
    @POST("v2/article/comments/{uid}")
    rx.Observable<FlapObjectResult<Map<String, Object>>> commentV2(@Field("articleID") String articleId, @Field("comments") String comments, @Field("link") List<MentionLink> links, @Query("pushToStatus") int pushToStatus, @Query("hashtags") String hashtags, @Field("statusId") String statusId, @Field("voteData") String voteData);

    /**
     * Each id in oids is sent as its own oid parameter, so several objects are asked for in one
     * request. global is primitive and is always included.
     */
    @GET("v1/social/commentary/{uid}")
    rx.Observable<CommentaryResult> commentary(@Query("oid") List<String> oids, @Query("global") boolean global);

    /**
     * This path is root-relative, unlike commentCheck and commentsCount beside it. Each of the
     * four values is a form field, and isSticky is always present as true or false.
     */
    @FormUrlEncoded
    @POST("/v2/article/commentarySticky/{uid}")
    rx.Observable<FlipboardBaseResponse> commentarySticky(@Field("articleID") String articleId, @Field("statusId") String statusId, @Field("commentaryID") String commentaryId, @Field("isSticky") boolean isSticky);

    @GET("v2/article/commentsCount/{uid}")
    rx.Observable<CommentsCount> commentsCount(@Query("articleID") String articleId, @Query("filterVip") int filterVip);

    /**
     * Both targets and links repeat once per element. A null message, url or sectionid is left out
     * of the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("v1/social/compose/{uid}")
    rx.Observable<FlapObjectResult<String>> compose(@Field("message") String message, @Field("service") String service, @Field("url") String url, @Field("sectionid") String sectionId, @Field("target") List<String> targets, @Field("link") List<MentionLink> links);

    @GET("v2/cg/contentGuide/{uid}")
    rx.Observable<ContentGuide> contentGuide();

    @GET("v3/tile/home/{uid}")
    rx.Observable<CoverPageItem> coverPageV3(@Query("pageKey") String pageKey);

    @FormUrlEncoded
    @POST("/v1/social/createKeyword/{uid}")
    rx.Observable<CreateKeywordResponse> createKeyword(@Field("q") String query);

    @GET("/v1/users/createUploadVideo/{uid}")
    rx.Observable<OSSVideoAuth> createUploadVideo(@Query("filename") String filename);

    @GET("/v1/social/customizedHomefeedtabs/{uid}")
    rx.Observable<CustomizedHomefeedTabsResponse> customizedHomefeedtabs();

    /**
     * The caller's string is the whole address. An absolute URL replaces the base URL entirely,
     * while a relative one resolves against the base URL the same way an annotation path does.
     */
    @GET
    rx.Observable<DailyVideoResult> dailyVideo(@Url String url);

    /**
     * The like, like-count, play-report and unlike calls share this shape: the caller supplies the
     * target URL and both x-flvideo headers for each request. A null header argument omits that
     * header instead of sending an empty one.
     */
    @GET
    rx.Observable<DailyVideoResponse> dailyVideoLike(@Url String url, @Header("x-flvideo-version") String flVideoVersion, @Header("x-flvideo-auth") String flVideoAuth);

    @GET
    rx.Observable<DailyVideoResponse> dailyVideoLikeCount(@Url String url, @Header("x-flvideo-version") String flVideoVersion, @Header("x-flvideo-auth") String flVideoAuth);

    @GET
    rx.Observable<DailyVideoResponse> dailyVideoReportPlay(@Url String url, @Header("x-flvideo-version") String flVideoVersion, @Header("x-flvideo-auth") String flVideoAuth);

    @GET
    rx.Observable<DailyVideoResponse> dailyVideoUnlike(@Url String url, @Header("x-flvideo-version") String flVideoVersion, @Header("x-flvideo-auth") String flVideoAuth);

    @GET("/v1/flipboard/defaultUserTaglist/{uid}")
    rx.Observable<DefaultUserTagListResponse> defaultUserTaglist(@Query("pageKey") String pageKey);

    /**
     * articleID goes in the body, while commentaryID, replyId and rootId go in the query.
     * removeComment posts to the same path with only articleID and commentaryID and reads a
     * FlapObjectResult map instead of FlipboardBaseResponse.
     */
    @FormUrlEncoded
    @POST("v2/article/deleteComment/{uid}")
    rx.Observable<FlipboardBaseResponse> deleteComment(@Field("articleID") String articleId, @Query("commentaryID") String commentaryId, @Query("replyId") String replyId, @Query("rootId") String rootId);

    @FormUrlEncoded
    @POST("/v1/social/deleteHotStatusHistory/{uid}")
    rx.Observable<FlipboardBaseResponse> deleteHotStatusHistory(@Field("userid") String userId);

    /**
     * This overload shares its path with deleteNotificationsComment. Without notiType the request
     * carries no arguments and the reply is read as NotificationResponse. The other overload adds
     * notiType and reads NotificationCommentSupportResponse.
     */
    @GET("v2/notification/delete/{uid}")
    rx.Observable<NotificationResponse> deleteNotifications();

    @GET("v2/notification/delete/{uid}")
    rx.Observable<NotificationCommentSupportResponse> deleteNotificationsComment(@Query("notiType") String notiType);

    @FormUrlEncoded
    @POST("v1/social/deleteUserStatus/{uid}")
    rx.Observable<FlipboardBaseResponse> deleteUserStatus(@Field("statusId") String statusId);

    /**
     * reset is primitive and always sent, so the request cannot leave the choice to a server
     * default.
     */
    @GET("/v1/social/fScoreWithIncr/{uid}")
    rx.Observable<FScoreIncr> fScoreWithIncr(@Query("reset") boolean reset);

    @GET("v1/content/lookupUrl/{uid}")
    rx.Observable<ArticleInfo> fetchArticleInfo(@Query("url") String url);

    @GET("v1/social/flank/{uid}")
    rx.Observable<CircleRankInfo> fetchRankingList(@Query("service") String service);

    /**
     * This is the only method returning a plain Call, so the caller runs it with execute or
     * enqueue and must close the ResponseBody it gets. fileName is placed into the path, and
     * Retrofit throws if it is null. The If-None-Match and If-Modified-Since headers let the
     * server answer 304 Not Modified when the caller's cached copy is current. Passing null for
     * either header omits it and makes the request unconditional. lang and locale are ordinary
     * query values.
     */
    @GET("v1/static/{fileName}")
    Call<ResponseBody> fetchStaticFile(@Path("fileName") String fileName, @Header("If-None-Match") String eTag, @Header("If-Modified-Since") String lastModified, @Query("lang") String language, @Query("locale") String country);

    /**
     * All five values are query parameters, and any that are null are left out of the URL.
     */
    @GET("v1/social/flagItem/{uid}")
    rx.Observable<FlipboardBaseResponse> flagComment(@Query("oid") String oid, @Query("section") String section, @Query("url") String url, @Query("type") String type, @Query("commentid") String commentId);

    /**
     * flipboardAds, flipboardSplashAds and queryAd all hit v2/ad/query and differ only in
     * parameters and response model: flipboardSplashAds adds channel, and queryAd drops ratio.
     * Screen width, height, orientation and connection type are primitive ints and always sent. A
     * null string such as device_mac is omitted.
     */
    @GET("v2/ad/query/{uid}")
    rx.Observable<FlipboardAdResponse> flipboardAds(@Query("feedId") String feedId, @Query("adOverrideId") String adOverrideId, @Query("adSlots") String adSlots, @Query("width") String width, @Query("height") String height, @Query("ratio") String ratio, @Query("device_adid") String device_adid, @Query("device_mac") String device_mac, @Query("device_density") String device_density, @Query("screen_width") int screen_width, @Query("screen_height") int screen_height, @Query("screen_orientation") int screen_orientation, @Query("operator_type") String operator_type, @Query("connection_type") int connection_type, @Query("ua") String ua, @Query("osv") String osv, @Query("boot_mark") String boot_mark, @Query("update_mark") String update_mark);

    @GET("v2/ad/query/{uid}")
    rx.Observable<SplashAdResult> flipboardSplashAds(@Query("feedId") String feedId, @Query("adOverrideId") String adOverrideId, @Query("adSlots") String adSlots, @Query("width") String width, @Query("height") String height, @Query("ratio") String ratio, @Query("channel") String channel, @Query("device_adid") String device_adid, @Query("device_mac") String device_mac, @Query("device_density") String device_density, @Query("screen_width") int screen_width, @Query("screen_height") int screen_height, @Query("screen_orientation") int screen_orientation, @Query("operator_type") String operator_type, @Query("connection_type") int connection_type, @Query("ua") String ua, @Query("osv") String osv, @Query("boot_mark") String boot_mark, @Query("update_mark") String update_mark);

    @GET("v1/content/flipus/{uid}")
    rx.Observable<FlipusResponse> flipus(@Query("url") String url);

    /**
     * follow and followFlipboard share this path. follow sends a list of ids, repeated as
     * serviceUserid, plus username, and parses FlapObjectResult. followFlipboard sends one id and
     * parses FollowResponse. unfollow and unfollowFlipboard mirror this pair on the unfollow path.
     */
    @GET("v1/social/follow/{uid}")
    rx.Observable<FlapObjectResult> follow(@Query("serviceUserid") List<String> serviceUserids, @Query("service") String service, @Query("username") String username);

    @GET("v1/social/follow/{uid}")
    rx.Observable<FollowResponse> followFlipboard(@Query("serviceUserid") String serviceUserid, @Query("service") String service);

    @GET("v1/social/followHashtag/{uid}")
    rx.Observable<FlapObjectResult> followHashtag(@Query("hashtagId") String hashtagId, @Query("service") String service);

    /**
     * followedList and followsList both call v1/social/follows. followedList adds serviceUserid
     * and pageKey, and limit is primitive and always sent in both. followerList uses the followers
     * path with the same four parameters.
     */
    @GET("v1/social/follows/{uid}")
    rx.Observable<FollowsListResponse> followedList(@Query("service") String service, @Query("serviceUserid") String serviceUserid, @Query("pageKey") String pageKey, @Query("limit") int limit);

    @GET("v1/social/followers/{uid}")
    rx.Observable<FollowsListResponse> followerList(@Query("service") String service, @Query("serviceUserid") String serviceUserid, @Query("pageKey") String pageKey, @Query("limit") int limit);

    /**
     * followsHashtag and followsHashtagList send identical requests and differ only in the model
     * the reply is parsed into.
     */
    @GET("v1/social/followsHashtag/{uid}")
    rx.Observable<ListHashtagsResponse> followsHashtag(@Query("service") String service);

    @GET("v1/social/followsHashtag/{uid}")
    rx.Observable<FollowsHashtagListResponse> followsHashtagList(@Query("service") String service);

    @GET("v1/social/follows/{uid}")
    rx.Observable<FollowsListResponse> followsList(@Query("service") String service, @Query("limit") int limit);

    /**
     * type fills the path segment after v1/social/, so one method reaches several endpoints. For
     * example, type "comments" yields v1/social/comments/{uid}. Retrofit throws when type is null,
     * and each id in oids becomes its own oid parameter.
     */
    @GET("v1/social/{type}/{uid}")
    rx.Observable<CommentaryResult> fullCommentary(@Path("type") String type, @Query("pageKey") String pageKey, @Query("oid") List<String> oids);

    @GET("v1/social/comments/{uid}")
    rx.Observable<CommentaryResult> getComments(@Query("oid") String url);

    @GET("v1/curator/contributorMagazines/{uid}")
    rx.Observable<MagazineListResult> getContributorMagazines(@Query("contributorid") String contributorId);

    @GET("/v1/social/getCustomizedNotificationSettings/{uid}")
    rx.Observable<NotificationSettings> getCustomizedNotificationSettings();

    @GET("/v1/social/getHashtagPublicationQR/{uid}")
    rx.Observable<UserStatusDetailQRResponse> getHashtagPublicationQR(@Query("publicationId") String publicationId);

    @POST
    @FormUrlEncoded
    rx.Observable<ResponseBody> getMiniCodeImage(@Url String url, @Field("url") String targetUrl);

    @GET("v1/flipboard/sendCode/{uid}")
    rx.Observable<FlapObjectResult<String>> getMobileCode(@Query("mobile") String mobile, @Query("key") String key);

    @GET("v1/users/onBoardingKeywordsV2/{uid}")
    rx.Observable<OnboardingData> getOnBoardingData();

    @GET("/v1/users/getOssSts/{uid}")
    rx.Observable<OSSVideo> getOssSts(@Query("type") String type, @Query("count") int count);

    /**
     * The path already carries two fixed query parameters, and q is appended after them. For
     * example, q "abc" gives ...?categories=medium2&see_more=profile&q=abc. The reply is a raw
     * body that the caller parses and closes.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&see_more=profile")
    rx.Observable<ResponseBody> getPeopleToMention(@Query("q") String query);

    @GET("v2/notification/getPushNum/{uid}")
    rx.Observable<PushNumResponse> getPushNum();

    /**
     * Each remote id is repeated as a remoteIds parameter. count is primitive and always sent.
     */
    @GET("v1/social/multiRecommendedMagazines/{uid}")
    rx.Observable<RecommendedMagazinesResponse> getRecommendedMagazinesForTopics(@Query("count") int count, @Query("remoteIds") List<String> remoteIds);

    /**
     * The two getRecommendedTopics overloads differ. This POST form sends each package name as a
     * repeated packageNames field, and its path has no {uid} segment. The GET form below takes
     * picker and limit as query values.
     */
    @FormUrlEncoded
    @POST("v1/social/recommendedTopics")
    rx.Observable<ServerTopicPickerResponse> getRecommendedTopics(@Field("packageNames") List<String> packageNames);

    @GET("v1/social/recommendedTopics/{uid}")
    rx.Observable<ServerTopicPickerResponse> getRecommendedTopics(@Query("picker") boolean picker, @Query("limit") int limit);

    @GET("v1/social/getQR/{uid}")
    rx.Observable<UserStatusDetailQRResponse> getShareCardQR(@Query("url") String url);

    @GET("v1/flipboard/tocClusters/{uid}")
    rx.Observable<TocClusterResponse> getTocClusters();

    /**
     * This is a POST even though it only reads a count. service travels in the form body, so a
     * null service sends an empty form.
     */
    @FormUrlEncoded
    @POST("v1/social/unreadCount/{uid}")
    rx.Observable<UnreadNotificationsResponse> getUnreadCount(@Field("service") String service);

    @GET("v1/curator/magazines/{uid}")
    rx.Observable<MagazineListResult> getUserMagazines(@Query("ownerid") String ownerId);

    @GET("/v1/social/getUserStatusDetailQR/{uid}")
    rx.Observable<UserStatusDetailQRResponse> getUserStatusDetailQR(@Query("statusId") String statusId);

    @GET("/v1/social/getUserStatusDetailV2/{uid}")
    rx.Observable<UserStatusDetailV2Response> getUserStatusDetailV2(@Query("statusId") String statusId);

    @GET("/v1/social/hashtagDetail/{uid}")
    rx.Observable<HashtagDetailResponse> hashtagDetail(@Query("hashtagId") String hashtagId);

    @GET("/v1/social/hashtagPublications/{uid}")
    rx.Observable<PublicationListResponse> hashtagPublications(@Query("hashtagId") String hashtagId, @Query("pageKey") String pageKey, @Query("limit") int limit);

    /**
     * hashtagStatuses and hashtagStatusesAll take the same pageKey, limit and hashtagId and parse
     * the same model. Only the path differs.
     */
    @GET("v1/social/hashtagStatuses/{uid}")
    rx.Observable<HashtagStatusesResponse> hashtagStatuses(@Query("pageKey") String pageKey, @Query("limit") int limit, @Query("hashtagId") String hashtagId);

    @GET("v1/social/hashtagStatusesAll/{uid}")
    rx.Observable<HashtagStatusesResponse> hashtagStatusesAll(@Query("pageKey") String pageKey, @Query("limit") int limit, @Query("hashtagId") String hashtagId);

    @GET("/v1/social/homefeedtabs/{uid}")
    rx.Observable<HomefeedTab> homeFeedTabs(@Query("pageKey") String pageKey);

    /**
     * forceRefresh and itemsCount are primitives and always sent. otherStatuses and storeFeedList
     * end with the same pair and parse their own models.
     */
    @GET("v1/social/hotStatusesV3/{uid}")
    rx.Observable<HashtagStatusesResponse> hotStatuses(@Query("pageKey") String pageKey, @Query("limit") int limit, @Query("forceRefresh") boolean forceRefresh, @Query("itemsCount") int itemsCount);

    @GET("/v1/social/isFollowingHashtag/{uid}")
    rx.Observable<IsFollowingHashTagResponse> isFollowingHashtag(@Query("hashtagId") String hashtagId);

    @FormUrlEncoded
    @POST("/v1/social/keywordSearch/{uid}")
    rx.Observable<KeywordSearchResponse> keywordSearch(@Field("q") String query);

    @FormUrlEncoded
    @POST("v1/social/lengthenURL/{uid}")
    rx.Observable<LengthenURLResponse> lengthenURL(@Field("url") String shortenUrl);

    /**
     * like is an int form field and always sent, and statusId also rides in the body.
     * commentaryID, replyId and rootId go in the query string, following deleteComment's split.
     */
    @FormUrlEncoded
    @POST("v2/article/like/{uid}")
    rx.Observable<FlipboardBaseResponse> likeCommentary(@Field("articleID") String articleId, @Query("commentaryID") String commentaryId, @Query("replyId") String replyId, @Query("rootId") String rootId, @Field("like") int like, @Field("statusId") String statusId);

    @FormUrlEncoded
    @POST("/v1/social/likeStatus/{uid}")
    rx.Observable<FlipboardBaseResponse> likeStatus(@Field("statusId") String statusId);

    @GET("/v1/social/listAllHashtags/{uid}")
    rx.Observable<ListAllHashtagsResponse> listAllHashtags();

    @GET("/v1/social/listAllHashtagsV2/{uid}")
    rx.Observable<ListAllCategoryHashtagsResponse> listAllHashtagsV2();

    @GET("/v1/social/listHashtags/{uid}")
    rx.Observable<ListHashtagsResponse> listHashtags(@Query("from") String from);

    @FormUrlEncoded
    @POST("/v1/social/listRelatedHashtags/{uid}")
    rx.Observable<ListRelatedHashtagsResponse> listRelatedHashtags(@Field("url") String url);

    @GET("/v1/social/listStatusLikeUser/{uid}")
    rx.Observable<ListStatusLikeUserResponse> listStatusLikeUser(@Query("statusId") String statusId, @Query("pageKey") String pageKey, @Query("limit") int limit);

    @GET("v1/flipboard/quickLogin/{uid}")
    rx.Observable<UserInfo> loginWithMobile(@Query("mobile") String mobile, @Query("code") String code, @Query("inviteCode") String inviteCode);

    @GET("v1/curator/magazineContributors/{uid}")
    rx.Observable<ContributorsResponse> magazineContributors(@Query("sectionid") String sectionId);

    /**
     * The action is sent as query parameter a, next to commentaryID and rootId. The ids of the
     * article, status and target user go in the body. manageUser and manageUserStatus reuse the
     * same a parameter.
     */
    @FormUrlEncoded
    @POST("v2/article/manageStatusComment/{uid}")
    rx.Observable<FlipboardBaseResponse> manageStatusComment(@Field("articleID") String articleId, @Field("statusId") String statusId, @Field("toUid") String toUid, @Query("commentaryID") String commentaryId, @Query("rootId") String rootId, @Query("a") String action);

    @GET("/v1/social/manageUser/{uid}")
    rx.Observable<FlipboardBaseResponse> manageUser(@Query("serviceUserid") String serviceUserid, @Query("a") String action);

    @GET("/v1/social/manageUserStatus/{uid}")
    rx.Observable<FlipboardBaseResponse> manageUserStatus(@Query("statusId") String statusId, @Query("a") String action);

    /**
     * negativePreferences and positivePreferences have the same shape. ts is a long sent as a
     * decimal number and undo is always true or false. Two otherwise identical calls can differ
     * only in the undo flag.
     */
    @GET("v1/flipboard/negativePreferences/{uid}")
    rx.Observable<FlapObjectResult> negativePreferences(@Query("type") String type, @Query("entity") String entity, @Query("context") String context, @Query("ts") long timestamp, @Query("undo") boolean undo);

    /**
     * This overload shares its path with notificationsComment. This one sends only itemKey and
     * parses NotificationResponse. The other adds notiType and parses
     * NotificationCommentSupportResponse.
     */
    @GET("v2/notification/list/{uid}")
    rx.Observable<NotificationResponse> notifications(@Query("itemKey") String itemKey);

    @GET("v2/notification/list/{uid}")
    rx.Observable<NotificationCommentSupportResponse> notificationsComment(@Query("itemKey") String itemKey, @Query("notiType") String notiType);

    /**
     * The path ends in a fixed 0 segment instead of the {uid} placeholder the other endpoints use,
     * and the method takes no arguments.
     */
    @GET("v1/users/onBoarding/0")
    rx.Observable<OnBoarding> onBoarding();

    @GET("v1/social/hashtagFeed/{uid}")
    rx.Observable<HashtagStatusesResponse> otherStatuses(@Query("feedId") String feedId, @Query("filter") String filter, @Query("pageKey") String pageKey, @Query("limit") int limit, @Query("forceRefresh") boolean forceRefresh, @Query("itemsCount") int itemsCount);

    @GET("/v1/flipboard/permission/{uid}")
    rx.Observable<PermissionResponse> permission();

    @GET("v1/flipboard/positivePreferences/{uid}")
    rx.Observable<FlapObjectResult> positivePreferences(@Query("type") String type, @Query("entity") String entity, @Query("context") String context, @Query("ts") long timestamp, @Query("undo") boolean undo);

    /**
     * Both postUserStatus overloads post to the same path with hashtags in the query string. This
     * one sends attachments. The one below instead sends videoId and videoCoverImage after
     * isOriginal, and Java picks between them by argument order and types. isOriginal is always
     * present, and a null attachments is omitted.
     */
    @FormUrlEncoded
    @POST("v1/social/postUserStatus/{uid}")
    rx.Observable<FlipboardBaseResponse> postUserStatus(@Field("articleID") String articleId, @Field("comments") String comments, @Query("hashtags") String hashtags, @Field("mediaUrls") String mediaUrls, @Field("keywords") String keywords, @Field("title") String title, @Field("attachments") String attachments, @Field("isOriginal") boolean isOriginal);

    @FormUrlEncoded
    @POST("v1/social/postUserStatus/{uid}")
    rx.Observable<FlipboardBaseResponse> postUserStatus(@Field("articleID") String articleId, @Field("comments") String comments, @Query("hashtags") String hashtags, @Field("mediaUrls") String mediaUrls, @Field("keywords") String keywords, @Field("title") String title, @Field("isOriginal") boolean isOriginal, @Field("videoId") String videoId, @Field("videoCoverImage") String videoCoverImage);

    /**
     * username goes in the URL query while password stays in the form body. publisherLogin and
     * publisherRegister split email and password the same way.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/login/{uid}")
    rx.Observable<UserInfo> preLogin(@Query("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("/v1/social/previewStatus/{uid}")
    rx.Observable<PreviewStatusResponse> previewStatus(@Field("url") String url);

    @GET("/v1/social/previewUri/{uid}")
    rx.Observable<PreviewUri> previewUri(@Query("uri") String uri);

    @GET("v1/social/influencerCircle/{uid}")
    rx.Observable<InfluencerCircleResponse> influencerCircle(@Query("pageKey") String pageKey, @Query("limit") int limit, @Query("circleId") String circleId);

    @GET("v1/social/influencerProfile/{uid}")
    rx.Observable<BigVProFileResponse> profile(@Query("influencerId") String influencerId, @Query("pageKey") String pageKey, @Query("limit") int limit);

    /**
     * A fixed query parameter is embedded in the path, and the method takes no arguments.
     */
    @GET("v2/sections/profile/{uid}?fluserversion=2.0.1")
    rx.Observable<ProfileSectionResult> profileSections();

    @FormUrlEncoded
    @POST("v1/publisher/signin/{uid}")
    rx.Observable<UserInfo> publisherLogin(@Query("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/publisher/signup/{uid}")
    rx.Observable<FlipboardBaseResponse> publisherRegister(@Query("email") String email, @Field("password") String password);

    @GET("/pay/app/purchased/post/{uid}")
    rx.Observable<PurchasedResponse> purchased(@Query("productId") String productId, @Query("token") String token);

    /**
     * Query names come from the annotations, not the Java parameter names, so updata_mark is still
     * sent as update_mark. Compared with flipboardAds, this request has no ratio parameter.
     */
    @GET("v2/ad/query/{uid}")
    rx.Observable<FlipboardAdResponse> queryAd(@Query("feedId") String feedId, @Query("adOverrideId") String adOverrideId, @Query("adSlots") String adSlots, @Query("width") String width, @Query("height") String height, @Query("device_adid") String device_adid, @Query("device_mac") String device_mac, @Query("device_density") String device_density, @Query("screen_width") int screen_width, @Query("screen_height") int screen_height, @Query("screen_orientation") int screen_orientation, @Query("operator_type") String operator_type, @Query("connection_type") int connection_type, @Query("ua") String ua, @Query("osv") String osv, @Query("boot_mark") String boot_mark, @Query("update_mark") String updata_mark);

    @GET("v1/publisher/queryPublisherInfo/{uid}")
    rx.Observable<PublisherInfoResponse> queryPublisherInfo();

    @GET("v1/users/recommendHashtags/{uid}")
    rx.Observable<ListHashtagsResponse> recommendHashtags();

    @GET("v1/users/sectionRecommend/{uid}")
    rx.Observable<RecommendSectionResult> recommendSection(@Query("page") int page, @Query("categoryId") String categoryId);

    @GET("v1/social/registerNotification/{uid}")
    rx.Observable<FlapObjectResult> registerNotificationToken(@Query("registrationId") String registrationId);

    @GET("/v1/content/relatedDeeplink/{uid}")
    rx.Observable<LinkedToVoteResponse> relatedDeeplink(@Query("url") String url);

    @GET("v1/content/relatedItems/{uid}")
    rx.Observable<RelatedItemsResponse> relatedItems(@Query("url") String url, @Query("sectionId") String sectionId);

    /**
     * This shares its path with deleteComment but sends only articleID and commentaryID. It reads
     * the reply as a generic map result.
     */
    @FormUrlEncoded
    @POST("v2/article/deleteComment/{uid}")
    rx.Observable<FlapObjectResult<Map<String, Object>>> removeComment(@Field("articleID") String articleId, @Query("commentaryID") String commentaryId);

    /**
     * This posts to the same path as commentV2. The reply target goes in the query through toUid,
     * replyId and rootId, while the text, statusId and voteData go in the body.
     */
    @FormUrlEncoded
    @POST("v2/article/comments/{uid}")
    rx.Observable<FlapObjectResult<Map<String, Object>>> replyBigVComment(@Field("articleID") String articleId, @Field("comments") String comments, @Query("toUid") String toUid, @Query("replyId") String replyId, @Query("rootId") String rootId, @Field("statusId") String statusId, @Field("voteData") String voteData);

    /**
     * This two-argument overload uses a root-relative path and the query name commentaryId. The
     * five-argument overload below uses a relative path with commentaryID, replyId and rootId,
     * plus a reportType form field.
     */
    @POST("/v2/article/report/{uid}")
    @FormUrlEncoded
    rx.Observable<FlipboardBaseResponse> reportComment(@Field("articleID") String articleID, @Query("commentaryId") String commentaryId);

    @POST("v2/article/report/{uid}")
    @FormUrlEncoded
    rx.Observable<FlipboardBaseResponse> reportComment(@Field("articleID") String articleID, @Query("commentaryID") String commentaryId, @Query("replyId") String replyId, @Query("rootId") String rootId, @Field("reportType") String reportType);

    @FormUrlEncoded
    @POST("v1/social/reportUser/{uid}")
    rx.Observable<FlipboardBaseResponse> reportUser(@Field("serviceUserid") String serviceUserid, @Field("reportType") String reportType);

    @FormUrlEncoded
    @POST("v1/social/reportUserStatus/{uid}")
    rx.Observable<FlipboardBaseResponse> reportUserStatus(@Field("statusId") String statusId);

    /**
     * This overload adds qo and reason to the single-field form. qo is primitive and always
     * present, while a null reason is dropped.
     */
    @FormUrlEncoded
    @POST("v1/social/reportUserStatus/{uid}")
    rx.Observable<FlipboardBaseResponse> reportUserStatus(@Field("statusId") String statusId, @Field("qo") boolean qo, @Field("reason") String reason);

    /**
     * The pay endpoints use root-relative paths. timestamp is a long and always sent, and
     * productId, token and signature go in the query string.
     */
    @GET("/pay/alipay/app/request/post/{uid}")
    rx.Observable<PayInfoResponse> requestPayInfo(@Query("productId") String productId, @Query("token") String token, @Query("timestamp") long timestamp, @Query("signature") String signature);

    /**
     * q and nextpage are form fields and searchtype is a query value. A null nextpage is omitted,
     * so a first-page search can pass null.
     */
    @POST("/v2/social/search/{uid}")
    @FormUrlEncoded
    rx.Observable<SearchResponse> search(@Field("q") String query, @Query("searchtype") String searchType, @Field("nextpage") String nextPage);

    @GET("v1/flipboard/sectionInfo/{uid}")
    rx.Observable<SectionInfoResponse> sectionInfo(@Query("sections") String sections);

    @FormUrlEncoded
    @POST("v1/flipboard/getSectionInfoByArticle/{uid}")
    rx.Observable<SectionInfoResponse> sectionInfoByUrl(@Field("url") String url, @Field("sectionName") String sectionName);

    @GET("v1/flipboard/sectionList/{uid}")
    rx.Observable<SectionList> sectionList(@Query("latest") int latest);

    @GET("v1/publisher/sendActivationEmail/{uid}")
    rx.Observable<FlipboardBaseResponse> sendActivationEmail(@Query("email") String email);

    @GET("v1/publisher/forgetPassword/{uid}")
    rx.Observable<FlipboardBaseResponse> sendResetPasswordEmail(@Query("email") String email);

    @GET("v2/notification/setPushNum/{uid}")
    rx.Observable<PushNumResponse> setPushNum(@Query("notiType") String notiType, @Query("amount") int amount);

    @GET("v2/notification/decrPushNum/{uid}")
    rx.Observable<PushNumResponse> decrPushNum(@Query("notiType") String notiType, @Query("amount") int amount);

    @GET("/v1/social/sharptags/{uid}")
    rx.Observable<SharpTags> sharpTagsList(@Query("type") String type, @Query("pageKey") String pageKey, @Query("limit") int limit);

    /**
     * The sharptag endpoints send every value as a form field, including pageKey and limit. The
     * GET list endpoints instead put their paging values in the query string.
     */
    @POST("v1/social/sharptagDetail/{uid}")
    @FormUrlEncoded
    rx.Observable<SharpTagStatusResponse> sharptagDetail(@Field("sharptag") String sharptag);

    @POST("v1/social/sharptagStatuses/{uid}")
    @FormUrlEncoded
    rx.Observable<SharpTagStatusResponse> sharptagStatuses(@Field("pageKey") String pageKey, @Field("limit") int limit, @Field("sharptag") String sharptag);

    @POST("v1/social/getActivities/{uid}")
    @FormUrlEncoded
    rx.Observable<SharptagsComposeResponse> sharptagsComposeList(@Field("pageKey") String pageKey, @Field("limit") int limit);

    @POST("v1/social/shortenSection/{uid}")
    @FormUrlEncoded
    rx.Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String sectionId, @Field("title") String title, @Field("imageUrl") String imageURL, @Field("createAction") String createAction);

    @FormUrlEncoded
    @POST("v1/social/shortenURL/{uid}")
    rx.Observable<ShortenURLResponse> shortenURL(@Field("url") String url);

    @FormUrlEncoded
    @POST("/v1/social/shortenWithIntent/{uid}")
    rx.Observable<ShortenURLResponse> shortenWithIntent(@Field("intent") String intent, @Field("remoteid") String remoteId, @Field("url") String url, @Field("oid") String oid, @QueryMap Map<String, String> additionalFields);

    @POST("v1/flipboard/showLess/{uid}")
    rx.Observable<ShowLessResponse> showLess(@Query("type") String type, @Query("entities") String entities, @Query("undo") boolean undo);

    @GET("v1/flipboard/showLessList/{uid}")
    rx.Observable<ShowLessListResponse> showLessList(@Query("type") String type);

    @GET("v1/publisher/signContract/{uid}")
    rx.Observable<FlipboardBaseResponse> signContract();

    @GET("v1/member/feed/{uid}")
    rx.Observable<StoreListResponse> storeFeedList(@Query("feedId") String feedId, @Query("filter") String filter, @Query("pageKey") String pageKey, @Query("limit") int limit, @Query("forceRefresh") boolean forceRefresh, @Query("itemsCount") int itemsCount);

    @GET("/v1/social/subsFeedCard/{uid}")
    rx.Observable<HashtagStatusesResponse> subFeedCard(@Query("sectionId") String sectionId, @Query("groupId") String groupId, @Query("pageKey") String pageKey);

    @GET("v1/social/hasNewSubscriptionStatuses/{uid}")
    rx.Observable<HasNewSubscriptionStatusesResponse> hasNewSubscriptionStatuses(@Query("pageKey") String pageKey);

    /**
     * latestReadTimestamp is a long and always sent, so passing 0 still adds latestReadTimestamp=0
     * to the query.
     */
    @GET("v1/social/subsFeed/{uid}")
    rx.Observable<HashtagStatusesResponse> subFeedList(@Query("filterType") String filterType, @Query("latestReadTimestamp") long latestReadTimestamp, @Query("pageKey") String pageKey, @Query("limit") int limit);

    @GET("v1/users/topNSubscribe/{uid}")
    rx.Observable<SectionInfoResponse> topSections();

    @GET("v1/flipboard/unbindSsoService/{uid}")
    rx.Observable<Response> unbindSsoService(@Query("service") String service, @Query("serviceId") String serviceId);

    @GET("v1/social/unblock/{uid}")
    rx.Observable<FlapObjectResult> unblock(@Query("serviceUserid") List<String> serviceUserid, @Query("service") String service);

    @GET("v1/social/unfollow/{uid}")
    rx.Observable<FlapObjectResult> unfollow(@Query("serviceUserid") List<String> serviceUserids, @Query("service") String service, @Query("username") String username);

    @GET("v1/social/unfollow/{uid}")
    rx.Observable<FollowResponse> unfollowFlipboard(@Query("serviceUserid") String serviceUserid, @Query("service") String service);

    @GET("v1/social/unfollowHashtag/{uid}")
    rx.Observable<FlapObjectResult> unfollowHashtag(@Query("hashtagId") String hashtagId, @Query("service") String service);

    @POST("/v1/social/unlikeStatus/{uid}")
    @FormUrlEncoded
    rx.Observable<FlipboardBaseResponse> unlikeStatus(@Field("statusId") String statusId);

    @GET("/v1/flipboard/unregisterAccount/{uid}")
    rx.Observable<FlipboardBaseResponse> unregisterAccount();

    @GET("v1/social/unregisterNotification/{uid}")
    rx.Observable<FlapObjectResult> unregisterNotificationToken(@Query("registrationId") String registrationId);

    /**
     * The RequestBody is sent unchanged, so the caller chooses its media type and content.
     * updatePublisherInfo and verifyPayResult take their bodies the same way.
     */
    @POST("/v1/flipboard/updateAccountTaglist/{uid}")
    rx.Observable<FlipboardBaseResponse> updateAccountTaglist(@Body RequestBody requestBody);

    /**
     * settings is a model object, and Retrofit's string conversion turns it into the text of a
     * single settings form field.
     */
    @POST("/v1/social/updateCustomizedHomefeedtabs/{uid}")
    @FormUrlEncoded
    rx.Observable<FlipboardBaseResponse> updateCustomizedHomefeedtabs(@Field("settings") UpdateCustomizedTabsSetting settings);

    /**
     * updateCustomizedNotificationSettings and updateTotalNotificationSettings post to the same
     * path. They differ only in which settings type is converted into the settings field.
     */
    @FormUrlEncoded
    @POST("/v1/social/updateCustomizedNotificationSettings/{uid}")
    rx.Observable<FlipboardBaseResponse> updateCustomizedNotificationSettings(@Field("settings") CustomSetting settings);

    @FormUrlEncoded
    @POST("v1/flipboard/updateEmail/{uid}")
    rx.Observable<FlapObjectResult<String>> updateEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST("v1/users/onBoardingUpdateKeywordsV2/{uid}")
    rx.Observable<FlipboardBaseResponse> updateOnboardingData(@Field("gender") int gender, @Field("keywords") String keywords, @Field("hashtagIds") String hashtagIds, @Field("sections") String sections);

    @POST("v1/publisher/updatePublisherInfo/{uid}")
    rx.Observable<UpdatePublisherInfoResponse> updatePublisherInfo(@Body RequestBody requestBody);

    @FormUrlEncoded
    @POST("/v1/social/updateCustomizedNotificationSettings/{uid}")
    rx.Observable<FlipboardBaseResponse> updateTotalNotificationSettings(@Field("settings") CustomTotalSetting settings);

    /**
     * switchBoolean is a boxed Boolean. null leaves notificationSwitch out of the form, while true
     * or false sends it.
     */
    @FormUrlEncoded
    @POST("/v1/social/updateUserHashtagSwitch/{uid}")
    rx.Observable<FlipboardBaseResponse> updateUserHashtagSwitch(@Field("hashtagId") String hashtagId, @Field("notificationSwitch") Boolean switchBoolean);

    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    rx.Observable<UserInfo> updateUserProfilePrivacy(@Field("privateProfile") boolean privateProfile);

    @POST("v1/social/imageURL/{uid}")
    rx.Observable<FlapObjectResult<String>> uploadImage(@Query("width") int width, @Query("height") int height, @Query("reserved") String reserved, @Body RequestBody requestBody);

    @GET("/v1/social/upsertJpushRegistrationId/{uid}")
    rx.Observable<FlipboardBaseResponse> upsertJpushRegistrationId(@Query("registrationId") String registrationId);

    @FormUrlEncoded
    @POST("/v1/social/urlRelatedStatus/{uid}")
    rx.Observable<UrlRelatedStatusResponse> urlRelatedStatus(@Field("url") String url);

    /**
     * The path already carries states=user, and revisions is appended after it. For example,
     * revisions 3 gives ...?states=user&revisions=3.
     */
    @GET("v1/flipboard/userInfo/{uid}?states=user")
    rx.Observable<UserInfo> userInfo(@Query("revisions") int revisions);

    @GET("v1/social/userStatuses/{uid}")
    rx.Observable<UserStatusResponse> userStatuses(@Query("serviceUserid") String serviceUserid, @Query("pageKey") String pageKey, @Query("limit") int limit);

    @POST("/pay/alipay/app/verify/{uid}")
    rx.Observable<FlipboardBaseResponse> verifyPayResult(@Body RequestBody requestBody);

    @GET("v1/social/viewed/{uid}")
    rx.Observable<ViewedResult> viewed(@Query("oid") String oid);

    /**
     * options is one string, not a list, so any multiple option ids must already be joined into
     * that single value.
     */
    @GET("v1/social/vote/{uid}")
    rx.Observable<FlipboardBaseResponse> vote(@Query("statusId") String statusId, @Query("options") String optionIds);
}
