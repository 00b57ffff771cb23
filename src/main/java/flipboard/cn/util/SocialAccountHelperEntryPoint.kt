/*
 * Lets code that Hilt does not inject fetch the singleton SocialAccountHelper from the application
 * component.
 */
package flipboard.cn.util

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * 用于获取 SocialAccountHelper 的入口
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SocialAccountHelperEntryPoint {
    fun getSocialAccountHelper(): SocialAccountHelper
}
