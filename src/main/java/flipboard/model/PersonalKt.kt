@file:JvmName("PersonalKt")

package flipboard.model

/**
 * 统一卡片类型
 */
const val TYPE_HASHTAG_FEED = "HASHTAG_FEED" //话题流

/**
 * 统一卡片类型
 */
const val TYPE_UPDATE_FEED = "UPDATE_FEED" //消息更新

/**
 * 统一卡片类型
 */
const val TYPE_HOME_TAB_AD_FEED = "home_tab" //首页tab广告
