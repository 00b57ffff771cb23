package flipboard.cn.ui.analytics

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementation bound by AnalyticsModule; it sends nothing to any backend.
 */
@Singleton
class StubAnalyticsHelper @Inject constructor() : AnalyticsHelper
