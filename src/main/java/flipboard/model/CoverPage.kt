/*
 * Shared string constants used as keys and markers for the cover page.
 */
package flipboard.model

// 启动屏 本地广告标识
const val EXTRA_AD = "extra.ad"
const val FAKE_REMOTE_ID = "fake_remote_id"
