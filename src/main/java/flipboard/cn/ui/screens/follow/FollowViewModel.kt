package flipboard.cn.ui.screens.follow

import flipboard.cn.data.remote.dto.FollowResponse
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull

/**
 * 关注 ViewModel
 * 负责处理用户关注/取消关注版块和话题的逻辑
 *
 * @param feedRepository 信息流仓库，提供关注相关的数据操作
 * @param userRepository 用户仓库，提供用户数据
 * @param analytics 分析助手，用于埋点追踪
 */
class FollowViewModel @Inject constructor(
    private val feedRepository: FeedRepository,
    private val userRepository: UserRepository,
    analytics: AnalyticsHelper
) : BaseViewModel<FollowResponse>(analytics) {

    /**
     * These strings are passed unchanged as the type argument of toggleFollowSection, so they must
     * match the values the server accepts.
     */
    companion object {
        // 版块类型标识
        const val ITEM_TYPE_SECTION = "section"

        // 话题类型标识
        const val ITEM_TYPE_TOPIC = "topic"
    }

    /**
     * 关注/取消关注版块
     * 
     * @param sectionId 版块 ID
     */
    fun toggleSectionFollow(sectionId: String) {
        toggleFollow(sectionId, ITEM_TYPE_SECTION)
    }

    /**
     * 关注/取消关注话题
     * 
     * @param topicId 话题 ID
     */
    fun toggleTopicFollow(topicId: String) {
        toggleFollow(topicId, ITEM_TYPE_TOPIC)
    }

    /**
     * 关注/取消关注状态切换
     * 调用服务器接口切换关注状态
     * 
     * @param sectionId 版块/话题 ID
     * @param itemType 类型标识（section 或 topic）
     */
    private fun toggleFollow(sectionId: String, itemType: String) {
        // Each call starts its own request. Two quick taps send two toggles, and the server's
        // answer decides the final state.
        launchRequest {
            // 从用户仓库获取当前用户 ID
            val userId = userRepository.getUserData().firstOrNull()?.id
            // The check is done before any network call. A null user and a blank or empty id both
            // count as not logged in.
            if (userId.isNullOrBlank()) {
                throw Exception("用户未登录")
            }

            // 调用服务器 API 切换关注状态
            val result = feedRepository.toggleFollowSection(
                uid = userId,
                sectionId = sectionId,
                itemType = itemType
            )

            // 检查 API 调用结果，失败时以原错误信息抛出
            if (result.isFailure) {
                // The repository's error message is kept so the caller sees it. The generic text
                // is used only when that message is null.
                throw Exception(result.exceptionOrNull()?.message ?: "关注失败")
            }

            // 获取 API 响应数据，若无数据则抛出异常
            val followData = result.getOrNull()
                ?: throw Exception("关注失败：数据为空")

            // 返回服务器返回的最新关注状态
            followData
        }
    }
}
