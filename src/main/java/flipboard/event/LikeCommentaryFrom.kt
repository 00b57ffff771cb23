package flipboard.event

/**
 * 标记当前LikeCommentaryEvent来自哪个页面
 */
enum class LikeCommentaryFrom {
    /**
     * Declaration order fixes each constant's ordinal; appending keeps existing ordinals
     * unchanged.
     */
    HOME_FEED,//首页
    DA_V_PROFILE,//大V个人详情页
    CIRCLE_DETAIL,//社区详情页
    COMMENT_DETAIL,//评论详情页
    NAV_FROM_COMMUNITY_TAB//社区Tab点赞
}
