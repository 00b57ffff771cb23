package flipboard.cn.ui.navigation

/**
 * 定义导航图，这是一个基于 sealed class 的路由方案。
 *
 * 每个密封类的实例都代表了应用中的一个主要屏幕组或图。
 *
 * 示例:
 * ```
 * // 导航到“社区”图
 * navController.navigateToCommunity(navOptions)
 * ```
 */
sealed class NavGraph(val route: String) {
    /**
     * Each route string must stay unique across the navigation graph, because the controller
     * resolves destinations by matching these strings.
     */
    object Home : NavGraph("home_graph")
    object Community : NavGraph("community_graph")
    object Profile : NavGraph("profile_graph")
    object Main : NavGraph("main_graph") // 主应用图
}
