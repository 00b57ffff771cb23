/*
 * Shows a settings screen whose top switch mirrors whether the system allows this app's
 * notifications, with notification groups fetched from the server listed below it. Clicking the
 * switch does not toggle it directly. When notifications are on, a confirmation dialog appears
 * first; otherwise the user goes straight to the system settings, opened with
 * startActivityForResult under requestCode. On return, onActivityResult re-reads the system state,
 * updates the switch, sends that state to the server and reloads the groups.
 */
package flipboard.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.adapter.PushSettingGroupAdapter
import flipboard.cn.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.CustomTotalSetting
import flipboard.service.FlapClient
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.util.isNotificationEnabled

class PushNotificationSettingActivity : FlipboardActivity() {
    private var notificationsEnabled = false
    /**
     * Shared by both startActivityForResult calls in openSystemNotificationSettings; results with
     * any other code are only passed to super.
     */
    val requestCode = 100
    private val groupAdapter = PushSettingGroupAdapter()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            //从系统设置返回时的处理逻辑
            findViewById<SimpleSwichPreferenceView>(flipboard.app.R.id.push_notification_switch).setChecked(isNotificationEnabled(this))
            // Reports the new system state to the server as the overall setting; the result is
            // ignored and a failure is only logged.
            updateTotalSetting(CustomTotalSetting(isNotificationEnabled(this)))
            // Refetches the groups so the list is refreshed after returning from system settings.
            loadNotificationSettings()
        }
    }

    override fun getPageName(): String {
        return "PushNotificationSettingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_notification_setting)
        val toolbar = findViewById<FLToolbar>(flipboard.app.R.id.toolbar)
        toolbar.setTitle("推送通知设置")
        // The initial switch state comes from the system check, not from a stored preference.
        findViewById<SimpleSwichPreferenceView>(flipboard.app.R.id.push_notification_switch).setChecked(isNotificationEnabled(this))
        findViewById<RecyclerView>(flipboard.app.R.id.recycler_view).adapter = groupAdapter
        findViewById<RecyclerView>(flipboard.app.R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        loadNotificationSettings()
        // When notifications are on, a dialog is shown before leaving the screen; when they are
        // off, system settings open with no dialog.
        findViewById<SimpleSwichPreferenceView>(flipboard.app.R.id.push_notification_switch).setOnClickListener {
            if (isNotificationEnabled(this)) {
                val builder: FLAlertDialog.Builder = FLAlertDialog.Builder(this)
                    .setTitle("关闭推送通知")
                    .setMessage("关闭系统通知您将无法接收到官方的互动话题和有奖活动等信息")
                    .setNegativeButton(getString(R.string.button_confirm), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dismissDialog(dialog)
                            notificationsEnabled = isNotificationEnabled(this@PushNotificationSettingActivity)
                            openSystemNotificationSettings()
                        }
                    })
                    .setPositiveButton("再想想", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dismissDialog(dialog)
                        }
                    })
                showAlertDialog(builder)
            } else {
                notificationsEnabled = isNotificationEnabled(this@PushNotificationSettingActivity)
                openSystemNotificationSettings()
            }
        }
    }

    private fun loadNotificationSettings() {
        // Runs asynchronously; on success the adapter's items are replaced wholesale, and on error
        // the list keeps whatever it showed before.
        FlapClient.getNotificationSettings().subscribe({
            groupAdapter.replaceItems(it.groups)
        }, {
            it.printStackTrace()
        })
    }

    private fun openSystemNotificationSettings() {
        try {
            val intent = Intent()
            // From Android O, the intent targets the app's notification page; older versions get
            // no action here, only the package and uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)
            } else {
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            // On this model the intent is redirected to the app details page at any SDK level,
            // overriding the action set above.
            if (Build.MODEL == "MI 6") {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
            }

            startActivityForResult(intent, requestCode)

        } catch (e: Exception) {
            e.printStackTrace()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivityForResult(intent, requestCode)
        }
    }

    private fun updateTotalSetting(settings: CustomTotalSetting) {
        FlapClient.updateTotalNotificationSettings2(settings).subscribe({

        }, {
            it.printStackTrace()
        })
    }
}
