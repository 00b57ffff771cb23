/*
 * Contract for app configuration: a stream of the current config, a call that downloads and
 * refreshes it, and queries for whether the cache exists and when it was last written.
 */
package flipboard.cn.data.repository

import flipboard.cn.data.config.AppConfig
import kotlinx.coroutines.flow.Flow

interface ConfigRepository {
    val appConfig: Flow<AppConfig>
    suspend fun downloadAndUpdateConfig(forceUpdate: Boolean = true): Result<AppConfig>
    suspend fun configExists(): Boolean
    suspend fun getConfigLastUpdatedTime(): Long
}
