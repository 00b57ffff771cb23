package flipboard.cn.ui.analytics

/**
 * Receives the app's analytics events. The view models and MainActivity hold one; AnalyticsModule
 * decides which implementation they get.
 */
interface AnalyticsHelper
