/*
 * Maps each repository interface, plus NetworkMonitor, to its implementation class in the app-wide
 * component. Every binding is @Singleton, so all injection sites share one instance per interface.
 * Callers depend only on the interface, so swapping an implementation means changing the parameter
 * type here.
 */
package flipboard.cn.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import flipboard.cn.data.repository.AdRepository
import flipboard.cn.data.repository.AdRepositoryImpl
import flipboard.cn.data.repository.ConfigRepository
import flipboard.cn.data.repository.ConfigRepositoryImpl
import flipboard.cn.data.repository.DebateRepository
import flipboard.cn.data.repository.DebateRepositoryImpl
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.data.repository.FeedRepositoryImpl
import flipboard.cn.data.repository.SearchRepository
import flipboard.cn.data.repository.SearchRepositoryImpl
import flipboard.cn.data.repository.UserInteractionRepository
import flipboard.cn.data.repository.UserInteractionRepositoryImpl
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.data.repository.UserRepositoryImpl
import flipboard.cn.util.ConnectivityManagerNetworkMonitor
import flipboard.cn.util.NetworkMonitor
import javax.inject.Singleton

/**
 * 仓库
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindFeedRepository(
        feedRepositoryImpl: FeedRepositoryImpl
    ): FeedRepository

    @Binds
    @Singleton
    abstract fun bindAdRepository(
        adRepositoryImpl: AdRepositoryImpl
    ): AdRepository

    @Binds
    @Singleton
    abstract fun bindUserRepository(
        userRepositoryImpl: UserRepositoryImpl
    ): UserRepository

    @Binds
    @Singleton
    abstract fun bindUserInteractionRepository(
        userInteractionRepositoryImpl: UserInteractionRepositoryImpl
    ): UserInteractionRepository

    @Binds
    @Singleton
    abstract fun bindSearchRepository(
        searchRepositoryImpl: SearchRepositoryImpl
    ): SearchRepository

    @Binds
    @Singleton
    abstract fun bindConfigRepository(
        configRepositoryImpl: ConfigRepositoryImpl
    ): ConfigRepository

    /**
     * NetworkMonitor is bound in this module even though it is not a repository, and
     * ConnectivityManagerNetworkMonitor is the class created for it.
     */
    @Binds
    @Singleton
    abstract fun bindNetworkMonitor(
        networkMonitor: ConnectivityManagerNetworkMonitor
    ): NetworkMonitor

    /**
     * Dagger ignores method names, so this binds DebateRepository despite the Feed in its name.
     */
    @Binds
    @Singleton
    abstract fun bindDebateFeedRepository(
        debateRepositoryImpl: DebateRepositoryImpl
    ): DebateRepository
}
