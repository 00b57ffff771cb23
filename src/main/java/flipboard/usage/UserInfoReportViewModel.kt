/*
 * Five seconds after scheduling, refreshes the push topics for gender, user id, device id and app
 * version. For each prefix, the old topics are removed before the new value is registered.
 */
package flipboard.usage

import androidx.lifecycle.ViewModel

import flipboard.app.FlipboardApplication
import flipboard.service.FlipboardManager
import flipboard.service.deviceInfo
import flipboard.util.baseOptions
import flipboard.util.runDelayed

class UserInfoReportViewModel : ViewModel() {
    fun scheduleReportUserInfo() {
        // The update runs after a 5000 ms delay, not at once.
        5000L.runDelayed { updateUserTags() }
    }

    private fun updateUserTags() {
        val pushManager = FlipboardManager.instance.pushManager
        val userState = FlipboardManager.instance.user
        val flipboardAccount = userState.getAccount("flipboard")
        if (flipboardAccount != null) {
            flipboardAccount.userService?.gender?.let { userGen ->
                val userGenTxt = when (userGen) {
                    1 -> "男"
                    2 -> "女"
                    else -> "未知"
                }
                val oldGenTags = pushManager.allTopics.filter { it.startsWith("gen_") }
                pushManager.removeTags(baseOptions, oldGenTags.toMutableList())

                pushManager.initPush(baseOptions, "gen_$userGenTxt")
            }
        }

        val userId = FlipboardManager.instance.user.uid
        // A null uid or the uid "0" leaves the uid_ topics untouched.
        if (userId != null && userId != "0") {
            val oldUidTags = pushManager.allTopics.filter { it.startsWith("uid_") }
            pushManager.removeTags(baseOptions, oldUidTags.toMutableList())

            pushManager.initPush(baseOptions, "uid_${userId.trim()}")
        }

        val oldBndTags = pushManager.allTopics.filter { it?.startsWith("bnd_") == true }
        pushManager.removeTags(baseOptions, oldBndTags)
        val devId = deviceInfo.getDeviceId()

        // The bnd_ topic is rebuilt on every run from the current device id.
        pushManager.initPush(baseOptions, "bnd_$devId")

        pushManager.allTopics?.let { oldTags ->
            val oldVerTags = oldTags.filter { it?.startsWith("ver_") == true }
            pushManager.removeTags(baseOptions, oldVerTags)

            // Example: "4.2.1-debug" becomes "4.2.1", giving tags ver_4.2.1 and ver_4. A name with
            // no dot makes indexOf return -1, and substring then throws.
            val versionName = FlipboardApplication.getOriginalVersionName().replace("-debug", "")
            val mainVersion = versionName.substring(0, versionName.indexOf("."))
            val newTags = listOf(
                    "ver_${versionName}",
                    "ver_$mainVersion"
            )
            pushManager.setTags(baseOptions, newTags)
        }
    }
}
