package flipboard.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import flipboard.app.FlipboardApplication
import flipboard.app.R as AppR
import flipboard.app.UserInfoManager
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialog
import flipboard.service.FlipboardManager
import flipboard.settings.SimplePreferenceBlackView
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.toolbox.Format
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.isFliptester
import flipboard.util.isNotificationEnabled

/**
 * Settings page; which rows are shown depends on login state, publisher status and tester status.
 */
class FlipboardSettingActivity : FlipboardActivity() {
    override fun getPageName(): String = "FlipboardSettingActivity"

    private var viewCache: MutableMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // The switch starts from the stored dark-mode flag, which defaults to off when nothing has
        // been saved.
        if (SharePreferencesUtils.getBoolean(
                        this,
                        "key_dark_mode_setting", false)) {
            (getViewById(AppR.id.setting_item_dark_mode_switch) as SimpleSwichPreferenceView).setChecked(true)
        } else {
            (getViewById(AppR.id.setting_item_dark_mode_switch) as SimpleSwichPreferenceView).setChecked(false)
        }
        getViewById(AppR.id.tv_logout)
                .setVisibility(
                        if (isNotLoggedIn()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        })
        //如果未登录隐藏掉编辑资料按钮
        getViewById(AppR.id.edit_info)
                .setVisibility(
                        if (isNotLoggedIn()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        })
        getViewById(AppR.id.test_setting)
                .setVisibility(if (isFliptester) View.VISIBLE else View.GONE)
        getViewById(AppR.id.imgbtn_back_click_wrapper)
                .setOnClickListener { finish() }
        getViewById(AppR.id.edit_info)
                .setOnClickListener {
                    // The edit row is hidden when logged out, so this branch runs only if login
                    // state changes while the page stays open.
                    if (isNotLoggedIn()) {
                        ActivityUtil.openPersonalCenter(
                                this@FlipboardSettingActivity,
                                "personal_center", true)
                    } else {
                        ActivityUtil.openUpdateAccount(this@FlipboardSettingActivity)
                    }
                }
        // Account settings are hidden for publishers as well as for users who are not logged in.
        getViewById(AppR.id.account_setting)
                .setVisibility(
                        if (UserInfoManager.isPublisher || isNotLoggedIn()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        })
        getViewById(AppR.id.account_setting)
                .setOnClickListener(
                        View.OnClickListener {
                            startActivity(
                                    Intent(
                                            this@FlipboardSettingActivity,
                                            AccountSettingActivity::class.java))
                        })
        getViewById(AppR.id.setting_item_setting_mute_user_btn)
                .setOnClickListener { startActivity(Intent(
                        this@FlipboardSettingActivity,
                        MuteActivity::class.java)) }

        getViewById(AppR.id.setting_item_cache_file_btn)
                .setOnClickListener {
                    FLAlertDialog.Builder(
                            this@FlipboardSettingActivity)
                            .setMessageRes(R.string.settings_content_cache)
                            .setTitleRes(R.string.settings_content_cache_confirm)
                            .setNegativeButtonRes(R.string.cancel_button, null)
                            .setPositiveButtonRes(
                                    R.string.ok_button,
                                    DialogInterface.OnClickListener { _, _ ->
                                        FlipboardUtil.resetLoadAndDownload()
                                        showRestartDialog()
                                    })
                            .show()
                }
        getViewById(AppR.id.tv_logout)
                .setOnClickListener {
                    FLAlertDialog.Builder(
                            this@FlipboardSettingActivity)
                            .setMessage(Format.format(getString(R.string.confirm_sign_out_title_format), "Flipboard"))
                            .setPositiveButtonRes(
                                    R.string.sign_out,
                                    DialogInterface.OnClickListener { _, _ ->
                                        FlipboardManager.instance.resetAppWithRestart(this)
                                    })
                            .setNegativeButtonRes(R.string.cancel_button, null)
                            .setTitleRes(R.string.confirm_sign_out_msg_flipboard)
                            .show()
                }
        getViewById(AppR.id.setting_item_push_btn)
                .setOnClickListener { ActivityUtil.openPushNotificationSettings(this@FlipboardSettingActivity) }

        getViewById(AppR.id.test_setting).setOnClickListener { ActivityUtil.openTestSettings(this@FlipboardSettingActivity) }

        getViewById(AppR.id.setting_item_dark_mode_switch).setOnClickListener { toggleDarkMode() }
    }

    /**
     * Rechecked on every resume because the user may change notification permission in system
     * settings and come back.
     */
    override fun onResume() {
        super.onResume()
        if (!isNotificationEnabled(this)) {
            (getViewById(AppR.id.setting_item_push_btn) as SimplePreferenceBlackView).setDisplaySubTitle("你可能错过重要信息，点击设置")
        } else {
            (getViewById(AppR.id.setting_item_push_btn) as SimplePreferenceBlackView).hideSubTitle()
        }
    }

    /**
     * Flips the switch and stores the new flag together, then offers a restart, since the theme is
     * not applied to the running screens.
     */
    private fun toggleDarkMode() {
        if ((getViewById(AppR.id.setting_item_dark_mode_switch) as SimpleSwichPreferenceView).isChecked()) {
            (getViewById(AppR.id.setting_item_dark_mode_switch) as SimpleSwichPreferenceView).setChecked(false)
            SharePreferencesUtils.putBoolean(this, "key_dark_mode_setting", false)
        } else {
            (getViewById(AppR.id.setting_item_dark_mode_switch) as SimpleSwichPreferenceView).setChecked(true)
            SharePreferencesUtils.putBoolean(this, "key_dark_mode_setting", true)
        }
        showRestartDialog()
    }

    private fun showRestartDialog() {
        FLAlertDialog.Builder(this).setTitleRes(R.string.restart_dialog_text).setNegativeButtonRes(
                R.string.restart_dialog_button_later, null
        )
                .setPositiveButtonRes(R.string.restart_dialog_button_ok, DialogInterface.OnClickListener { _, _ ->
                    FlipboardApplication.restartApp(
                            this,
                            Intent(this, LaunchActivity::class.java))
                })
                .show()
    }

    /**
     * Caches findViewById results by id for the life of the activity; a failed lookup is stored as
     * null, retried on the next call, and the null is asserted here, so an id not in this layout
     * throws.
     */
    protected fun getViewById(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = this@FlipboardSettingActivity.findViewById(id)
            viewCache!![id] = view
        }
        return view!!
    }

    /**
     * Logged in means the user has an account registered under the "flipboard" service.
     */
    private fun isNotLoggedIn(): Boolean{
        return FlipboardManager.instance.user.getAccount(
            "flipboard") == null
    }
}
