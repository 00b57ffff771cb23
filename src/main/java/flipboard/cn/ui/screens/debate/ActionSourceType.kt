/*
 * Tells whether an action comes from a poll or from a comment.
 */
package flipboard.cn.ui.screens.debate

// ── 操作来源（投票 / 评论） ─────────────────────────────────────────────────────
enum class ActionSourceType {
    POLL,
    COMMENT,
}
