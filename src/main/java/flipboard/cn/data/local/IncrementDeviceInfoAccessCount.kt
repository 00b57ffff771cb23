package flipboard.cn.data.local

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.incrementDeviceInfoAccessCount() {
    // A missing count is treated as 0, so the first call stores 1.
    this[UserPreferences.DEVICE_INFO_ACCESS_COUNT] =
        (this[UserPreferences.DEVICE_INFO_ACCESS_COUNT] ?: 0) + 1
}
