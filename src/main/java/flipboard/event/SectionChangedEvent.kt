/*
 * Data class event holding an optional category id, a ProfileSection and an Int action.
 */
package flipboard.event

import flipboard.model.ProfileSection

/**
 * #栏目选择发生变化: 已关注、取消关注 -> 通知栏目选择菜单
 * */
data class SectionChangedEvent(
        val categoryId: String?,
        val section: ProfileSection,
        val action: Int
) {
    /**
     * currentAction is one mutable value shared by every instance and every caller.
     */
    companion object {
        /**
         * 添加栏目
         * */
        val DEFAULT_ACTION = 0

        /**
         * 隐藏菜单
         * */
        var currentAction = 1
    }
}
