/*
 * Keeps the app configuration as a TOML file in the app's files directory and publishes its parsed
 * form through a state flow. At construction the cached file is parsed, and a default AppConfig is
 * used when the file is absent or unreadable. A refresh downloads new bytes, writes them over the
 * file, stores the time in shared preferences, then parses them. If that parse fails, the previous
 * file contents are restored or the file is deleted. When the download path fails, the existing
 * cached file is parsed and published instead.
 */
package flipboard.cn.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.akuleshov7.ktoml.Toml
import com.akuleshov7.ktoml.TomlInputConfig

import dagger.hilt.android.qualifiers.ApplicationContext

import flipboard.cn.data.config.AppConfig
import flipboard.cn.data.remote.ApiService

import java.io.File

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

@Singleton
class ConfigRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("configApiService") private val configApiService: ApiService
) : ConfigRepository {

    companion object {
        private const val TAG = "ConfigRepository"
        private const val CONFIG_FILE_NAME = "app_config.toml"
        private const val CONFIG_LAST_UPDATED_PREF = "config_last_updated"
        private const val CONFIG_PREF_NAME = "config_prefs"
    }

    /**
     * Must stay declared above _appConfig: property initializers run in declaration order, and
     * loadInitialConfig reads this during construction, so the lazy delegate has to exist first.
     */
    private val configFile: File by lazy {
        File(context.filesDir, CONFIG_FILE_NAME)
    }

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(CONFIG_PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Seeded synchronously while the repository is constructed, so a collector of appConfig always
     * gets a value at once: either the cached file's config or the defaults.
     */
    private val _appConfig = MutableStateFlow(loadInitialConfig())

    /**
     * Never throws: a missing file and any read or parse error both yield the default AppConfig().
     */
    private fun loadInitialConfig(): AppConfig {
        return try {
            if (configFile.exists()) {
                Log.d(TAG, "初始化时加载本地缓存配置")
                parseConfigFile()
            } else {
                Log.d(TAG, "本地缓存不存在，使用默认配置")
                AppConfig()
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载初始配置失败，使用默认配置", e)
            AppConfig()
        }
    }

    override val appConfig: Flow<AppConfig> = _appConfig.asStateFlow()

    /**
     * Tries the network first. On any download, save or parse failure it parses the existing cache
     * and publishes that, and it returns the original download failure only when no usable cache
     * remains.
     */
    override suspend fun downloadAndUpdateConfig(forceUpdate: Boolean): Result<AppConfig> = withContext(Dispatchers.IO) {
        return@withContext try {
            Log.d(TAG, "开始下载配置文件，强制更新: $forceUpdate")
            
            // 下载最新配置
            val downloadResult = downloadConfigFromNetwork()
            if (downloadResult.isSuccess) {
                return@withContext downloadResult
            }
            
            // 如果下载失败但本地缓存存在，使用本地缓存
            if (configFile.exists()) {
                Log.d(TAG, "网络下载失败，尝试使用本地缓存")
                try {
                    val localConfig = parseConfigFile()
                    _appConfig.value = localConfig
                    return@withContext Result.success(localConfig)
                } catch (e: Exception) {
                    // A corrupt cache is logged and swallowed, so the caller gets the download
                    // error rather than this parse error.
                    Log.e(TAG, "解析本地配置失败", e)
                }
            }
            
            downloadResult
        } catch (e: Exception) {
            // Catches anything thrown outside the inner handlers, such as from
            // configFile.exists().
            Log.e(TAG, "配置处理过程中发生异常", e)
            Result.failure(e)
        }
    }

    /**
     * Reports failures as Result values rather than throwing; network and file exceptions alike
     * are caught and wrapped.
     */
    private suspend fun downloadConfigFromNetwork(): Result<AppConfig> {
        try {
            Log.d(TAG, "开始使用Retrofit下载配置文件")
            
            // 使用Retrofit直接下载配置文件
            val responseBody = configApiService.downloadConfig()
            
            Log.d(TAG, "配置文件下载成功，Content-Type: ${responseBody.contentType()}")
            val bytes = responseBody.bytes()

            Log.d(TAG, "接收到配置数据，大小: ${bytes.size} 字节")

            // 检查文件大小
            if (bytes.isEmpty()) {
                Log.e(TAG, "配置文件内容为空")
                // An empty body is rejected before the cached file is touched, so the previous
                // cache stays as it was.
                return Result.failure(java.io.IOException("配置文件内容为空"))
            }

            try {
                // 预览配置文件前100个字符用于调试
                val preview = String(bytes, Charsets.UTF_8).take(100)
                Log.d(TAG, "配置文件预览: $preview...")

                // 保存配置文件
                val previousBytes = if (configFile.exists()) configFile.readBytes() else null
                configFile.writeBytes(bytes)
                Log.d(TAG, "配置文件成功保存至: ${configFile.absolutePath}")

                // 更新最后更新时间
                val editor = sharedPreferences.edit()
                // Stored as soon as the bytes are written, ahead of the parse below; apply()
                // persists the value asynchronously.
                editor.putLong(CONFIG_LAST_UPDATED_PREF, System.currentTimeMillis())
                editor.apply()

                // 解析配置文件
                val config = try {
                    parseConfigFile()
                } catch (e: Exception) {
                    // Rollback: with a prior file, its bytes are written back; without one, the
                    // new file is deleted, so configExists() reports false again. The exception is
                    // rethrown to the handler below, which returns it as a failure.
                    if (previousBytes != null) configFile.writeBytes(previousBytes) else configFile.delete()
                    throw e
                }

                // 更新StateFlow
                _appConfig.value = config

                Log.d(TAG, "配置加载成功，Feed数量: ${config.feeds.size}")
                return Result.success(config)
            } catch (e: Exception) {
                Log.e(TAG, "保存或解析配置文件时出错", e)
                return Result.failure(e)
            }
        } catch (e: Exception) {
            Log.e(TAG, "网络请求过程中发生异常", e)
            return Result.failure(e)
        }
    }

    override suspend fun configExists(): Boolean = withContext(Dispatchers.IO) {
        // Checks only that the file is present, not that it parses.
        val exists = configFile.exists()
        Log.d(TAG, "检查配置文件是否存在: $exists")
        exists
    }

    override suspend fun getConfigLastUpdatedTime(): Long = withContext(Dispatchers.IO) {
        // Returns 0L when no download has ever been saved, because this key is written only in
        // downloadConfigFromNetwork.
        val lastUpdated = sharedPreferences.getLong(CONFIG_LAST_UPDATED_PREF, 0L)
        Log.d(TAG, "配置文件最后更新时间: $lastUpdated")
        lastUpdated
    }

    /**
     * Logs and rethrows read or decode errors, so each caller picks its own fallback.
     */
    private fun parseConfigFile(): AppConfig {
        return try {
            val tomlContent = configFile.readText()
            Log.d(TAG, "开始解析TOML配置文件，内容长度: ${tomlContent.length}")
            
            // Lenient input: unknown keys are ignored and empty or null values are accepted, so
            // extra fields in the file do not make decoding fail.
            val toml = Toml(
                inputConfig = TomlInputConfig(
                    ignoreUnknownNames = true,
                    allowEmptyValues = true,
                    allowNullValues = true
                )
            )

            val parsedToml = toml.decodeFromString(AppConfig.serializer(), tomlContent)
            Log.d(TAG, "TOML配置解析成功，Feed数: ${parsedToml.feeds.size}")
            parsedToml
        } catch (e: Exception) {
            Log.e(TAG, "解析TOML文件失败", e)
            throw e
        }
    }
}
