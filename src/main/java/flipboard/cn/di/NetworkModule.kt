package flipboard.cn.di

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.adapter.ApiResponseAdapterFactory
import flipboard.cn.data.remote.interceptor.AuthInterceptor
import flipboard.cn.data.remote.interceptor.CommonParamsInterceptor
import flipboard.cn.data.remote.interceptor.LoggingInterceptor
import flipboard.cn.util.AppInfo
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 网络
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * The system property api.baseUrl (e.g. http://127.0.0.1:8080/ for the stand-in server) replaces
     * the API base URL, and then every request, including the absolute static and ad URLs, goes to
     * its host; unset, the fixed hosts are used. Read each time the graph is built.
     */
    private val serverOverride get() = System.getProperty("api.baseUrl")?.toHttpUrl()

    private fun OkHttpClient.Builder.redirectToServerOverride() = apply {
        serverOverride?.let { base ->
            addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
    }

    @Provides
    @Singleton
    fun provideCommonParamsInterceptor(appInfo: AppInfo): CommonParamsInterceptor {
        return CommonParamsInterceptor(appInfo)
    }

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): LoggingInterceptor {
        return LoggingInterceptor()
    }

    /**
     * Interceptors run in the order added: common params first, then the auth token, on every
     * request.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        commonParamsInterceptor: CommonParamsInterceptor,
        loggingInterceptor: LoggingInterceptor,
        authInterceptor: AuthInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder().apply {
            addInterceptor(commonParamsInterceptor) // 添加通用参数拦截器
            addInterceptor(authInterceptor) // 添加登录信息token拦截器
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            redirectToServerOverride()
        }.build()
    }

    /**
     * 用于获取配置的特殊 OkHttpClient（较长超时）
     */
    @Provides
    @Singleton
    @Named("configClient")
    fun provideConfigOkHttpClient(
        loggingInterceptor: LoggingInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder().apply {
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            // Retrying on connection failure can resend a request, which suits only idempotent
            // config fetches.
            retryOnConnectionFailure(true)
            redirectToServerOverride()
        }.build()
    }

    /**
     * Date fields are parsed as RFC 3339 strings; ApiResponseAdapterFactory handles the API
     * response wrapper.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder()
        // 自定义日期解析 (RFC3339格式)
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .add(ApiResponseAdapterFactory())
        .build()

    /**
     * The unqualified Retrofit and ApiService go to the main API host; anything marked
     * configRetrofit goes to the static host.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(serverOverride ?: "https://api.example/".toHttpUrl())
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    /**
     * 用于获取配置的特殊 Retrofit
     */
    @Provides
    @Singleton
    @Named("configRetrofit")
    fun provideConfigRetrofit(
        @Named("configClient") okHttpClient: OkHttpClient
    ): Retrofit = Retrofit.Builder()
        .baseUrl("https://static.example/")
        .client(okHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create()) // 返回 String
        .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService =
        retrofit.create(ApiService::class.java)

    /**
     * 用于加载配置的 ApiService（使用 configRetrofit）
     */
    @Provides
    @Singleton
    @Named("configApiService")
    fun provideConfigApiService(
        @Named("configRetrofit") retrofit: Retrofit
    ): ApiService = retrofit.create(ApiService::class.java)
}
