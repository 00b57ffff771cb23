/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each suspend function sends one
 * request and returns the parsed body. Paths that begin with a slash resolve against the host root
 * of the base URL. Paths without one resolve under the base URL's path. Absolute URLs and @Url
 * arguments bypass the base URL entirely. Most calls wrap their payload in ApiResponse, while the
 * config, cover, menu, bulletin and ad calls return their DTO or raw body directly. List endpoints
 * page with an after cursor. Retrofit drops a @Query whose value is null, so passing null for
 * after leaves the cursor out of the request.
 */
package flipboard.cn.data.remote

import flipboard.cn.data.remote.dto.ApiResponse
import flipboard.cn.data.remote.dto.AppCoverResponse
import flipboard.cn.data.remote.dto.BaseListResponseWrapper
import flipboard.cn.data.remote.dto.BulletinBoardResponse
import flipboard.cn.data.remote.dto.CommentRequest
import flipboard.cn.data.remote.dto.CommentResponse
import flipboard.cn.data.remote.dto.EmptyResponse
import flipboard.cn.data.remote.dto.FollowRequest
import flipboard.cn.data.remote.dto.FollowResponse
import flipboard.cn.data.remote.dto.InteractionCollectRequest
import flipboard.cn.data.remote.dto.InteractionCollectResponse
import flipboard.cn.data.remote.dto.InteractionLikeRequest
import flipboard.cn.data.remote.dto.InteractionLikeResponse
import flipboard.cn.data.remote.dto.LoginRequest
import flipboard.cn.data.remote.dto.LoginResponse
import flipboard.cn.data.remote.dto.MenuResponse
import flipboard.cn.data.remote.dto.NotificationResponse
import flipboard.cn.data.remote.dto.ProfileResponse
import flipboard.cn.data.remote.dto.RegisterRequest
import flipboard.cn.data.remote.dto.ReportRequest
import flipboard.cn.data.remote.dto.SearchResponse
import flipboard.cn.data.remote.dto.ShareRequest
import flipboard.cn.data.remote.dto.ShareResponse
import flipboard.cn.data.remote.dto.SmsCodeRequest
import flipboard.cn.data.remote.dto.SmsLoginRequest
import flipboard.cn.data.remote.dto.ThirdLoginRequest
import flipboard.cn.data.remote.dto.UploadAvatarResponse
import flipboard.cn.data.local.UserData
import flipboard.cn.data.remote.dto.VoteDetailResponse
import flipboard.cn.data.remote.dto.VoteRequest
import flipboard.cn.data.remote.dto.ad.AdRequest
import flipboard.cn.data.remote.dto.ad.AdResponse
import flipboard.cn.model.Article
import flipboard.cn.model.FeedResponseWrapper
import flipboard.cn.model.VideoItem

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit builds the implementation from these annotations. Call each method from a coroutine.
 * Because the declared return types are bodies rather than Response, a non-2xx status is thrown as
 * an HttpException instead of being returned.
 */
interface ApiService {
    /**
     * uid is URL-encoded into the path, and the follow target travels in the JSON body.
     */
    @POST("/v2/users/{uid}/follows")
    suspend fun followSection(
        @Path("uid") uid: String,
        @Body request: FollowRequest
    ): ApiResponse<FollowResponse>


    /**
     * Both queries are optional. A null feed or a null after is simply left out of the query
     * string.
     */
    @GET("/v2/items/articles")
    suspend fun getFeedData(
        @Query("feed") feed: String?,
        @Query("after") after: String?,
    ): ApiResponse<FeedResponseWrapper>


    @GET("/v2/items/articles/{id}")
    suspend fun getArticleDetail(
        @Path("id") id: String,
    ): ApiResponse<Article>

    /**
     * Paired with unlikeItem: both send the same request type and differ only in POST versus
     * DELETE.
     */
    @POST("/v2/items/likes")
    suspend fun likeItem(
        @Body request: InteractionLikeRequest,
    ): ApiResponse<InteractionLikeResponse>

    @HTTP(method = "DELETE", path = "/v2/items/likes", hasBody = true)
    suspend fun unlikeItem(
        @Body request: InteractionLikeRequest,
    ): ApiResponse<InteractionLikeResponse>

    @POST("/v2/items/collects")
    suspend fun collectItem(
        @Body request: InteractionCollectRequest,
    ): ApiResponse<InteractionCollectResponse>

    /**
     * Same DELETE-with-body arrangement as unlikeItem.
     */
    @HTTP(method = "DELETE", path = "/v2/items/collects", hasBody = true)
    suspend fun uncollectItem(
        @Body request: InteractionCollectRequest,
    ): ApiResponse<InteractionCollectResponse>

    @GET("/v2/items/polls/{id}")
    suspend fun getVoteDetail(
        @Path("id") id: String
    ): ApiResponse<VoteDetailResponse>

    /**
     * Polls use the same after-cursor paging as the article feed. A null after leaves the cursor
     * out.
     */
    @GET("/v2/items/polls")
    suspend fun getDebateFeedData(
        @Query("after") after: String?
    ): ApiResponse<BaseListResponseWrapper<VoteDetailResponse>>

    /**
     * Returns EmptyResponse, so the caller learns only whether the vote succeeded.
     */
    @POST("/v2/items/polls/{id}/vote")
    suspend fun vote(
        @Path("id") id: String,
        @Body request: VoteRequest
    ): ApiResponse<EmptyResponse>

    @GET("/v2/users/{uid}/feeds")
    suspend fun getFollowFeedData(
        @Path("uid") uid: String,
        @Query("after") after: String?
    ): ApiResponse<FeedResponseWrapper>

    /**
     * type and after are both optional. The result reuses the feed wrapper type rather than a
     * separate follow-list type.
     */
    @GET("/v2/users/{uid}/follows")
    suspend fun getFollowList(
        @Path("uid") uid: String,
        @Query("type") type: String?,
        @Query("after") after: String?
    ): ApiResponse<FeedResponseWrapper>


//    登录
    @POST("auth/register")
    suspend fun postRegister(@Body request: RegisterRequest): ApiResponse<LoginResponse>

    /**
     * No leading slash, so this path resolves under the base URL's path rather than at the host
     * root, unlike the /v2 endpoints.
     */
    @POST("auth/login")
    suspend fun postLogin(@Body request: LoginRequest): ApiResponse<LoginResponse>

    /**
     * Unlike postLogin and postRegister, the SMS and third-party logins return UserData rather
     * than LoginResponse.
     */
    @POST("auth/{uid}/login")
    suspend fun postLoginWithSmsCode(
        @Path("uid") uid: String,
        @Body request: SmsLoginRequest
    ): ApiResponse<UserData>

    @POST("auth/{uid}/third-party-login")
    suspend fun postSocialLogin(
        @Path("uid") uid: String,
        @Body request: ThirdLoginRequest
    ): ApiResponse<UserData>

    @POST("auth/sms-code")
    suspend fun postSmsCode(@Body request: SmsCodeRequest): ApiResponse<EmptyResponse>

//    获取配置文件
    @GET("https://static.newsfeed.example/api/app/config.toml")
    suspend fun downloadConfig(): ResponseBody

//    获取启动动画配置
    @GET("https://static.newsfeed.example/api/app/app-cover.json")
    suspend fun getAppCover(): AppCoverResponse

    /**
     * The caller passes the whole URL, which replaces the base URL for this request.
     */
    @GET
    suspend fun getMenuItems(@Url url: String): MenuResponse

//  获取首页公告栏
    @GET
    suspend fun getBulletinBoardItems(@Url url: String): BulletinBoardResponse?
    
    @GET("/v2/items/videos")
    suspend fun getVideoFeedData(
        @Query("after") after: String?
    ): ApiResponse<BaseListResponseWrapper<VideoItem>>

    @GET("/v2/items/videos/{id}")
    suspend fun getVideoDetail(
        @Path("id") id: String
    ): ApiResponse<VideoItem>

    /**
     * A null q leaves the search term out of the query string.
     */
    @GET("/v2/search")
    suspend fun search(
        @Query("q") q: String?,
        @Query("after") after: String?
    ): ApiResponse<SearchResponse>

//   获取个人信息
    @GET("users/profile")
    suspend fun getProfile(
        @QueryMap request: Map<String, String> = emptyMap()
    ): ApiResponse<ProfileResponse>

    /**
     * DELETE with a body, as in unlikeItem. The map is serialized as the request body.
     */
    @HTTP(method = "DELETE", path = "users/social-accounts", hasBody = true)
    suspend fun unbindSocialAccount(@Body request: Map<String, String>): ApiResponse<Any>

    @POST("users/social-accounts")
    suspend fun bindSocialAccount(@Body request: Map<String, String>): ApiResponse<Any>

    /**
     * PATCH sends only the entries present in the map.
     */
    @PATCH("users/profile")
    suspend fun patchUpdateProfile(@Body request: Map<String, String>): ApiResponse<Any>

    @Multipart
    @POST("/v2/users/{uid}/avatar")
    suspend fun uploadAvatar(
        @Path("uid") uid: String,
        @Part file: MultipartBody.Part
        // Note: No other @Part parameters here
    ): ApiResponse<UploadAvatarResponse>



//    获取评论列表
    @GET("/v2/items/comments")
    suspend fun getComments(
        @Query("itemId") itemId: String?,
        @Query("itemType") itemType: String?,
        @Query("after") after: String?
    ): ApiResponse<BaseListResponseWrapper<CommentResponse>>

//    发布评论
    @POST("/v2/items/comments")
    suspend fun postComment(
        @Body request: CommentRequest
    ): ApiResponse<CommentResponse>

//    删除评论
    @DELETE("/v2/items/comments/{commentId}")
    suspend fun deleteCommentById(
        @Path("commentId") commentId: String
    ): ApiResponse<EmptyResponse>

//    获取广告
    @POST("https://ads.newsfeed.example/api/ads")
    suspend fun fetchAds(
        @Body request: AdRequest
    ): AdResponse

    @POST("/v2/items/report")
    suspend fun reportItem(
        @Body request: ReportRequest
    ): ApiResponse<EmptyResponse>

    /**
     * Takes no after cursor, unlike the other list endpoints.
     */
    @GET("/v2/users/{uid}/notifications")
    suspend fun getNotifications(
        @Path("uid") uid: String
    ): ApiResponse<BaseListResponseWrapper<NotificationResponse>>

    /**
     * Share info is fetched with POST so the request can travel as a body.
     */
    @POST("/v2/items/shareinfo")
    suspend fun getShareInfo(
        @Body request: ShareRequest
    ): ApiResponse<ShareResponse>
}
