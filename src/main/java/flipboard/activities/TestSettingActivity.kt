/*
 * Test screen with developer tools: open a typed deep link, clear two kinds of history on the
 * server, toggle a stored UI-controller flag, and open the settings screen. Both network calls run
 * on the computation scheduler and report back on the main thread. They show a toast only when the
 * response's success flag is set.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.app.R
import flipboard.model.ActionURL
import flipboard.model.Response
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.SharePreferencesUtils
import flipboard.util.showToast
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TestSettingActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_test_setting)
        // The deep link is read from the field when the button is pressed.
        findViewById<Button>(R.id.btn_deeplink).setOnClickListener {
            Tracker.onClick(it)
            // Blank input is ignored. Otherwise the text becomes an ActionURL with its other three
            // fields empty and is routed with the source "test".
            if (!findViewById<EditText>(R.id.edt_deeplink).text.isNullOrBlank()) {
                val actionURL = findViewById<EditText>(R.id.edt_deeplink).text.toString()
                DeepLinkRouter.openActionURL(
                    ActionURL(actionURL, "", "", ""),
                    "test"
                )
            }
        }
        findViewById<TextView>(R.id.tv_clear_displayed).setOnClickListener {
            Tracker.onClick(it)
            FlapClient.getNetwork().clearDisplayed()
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<Response>() {
                    // A response whose success flag is false is dropped without any message.
                    override fun onNext(t: Response) {
                        if (t.success) {
                            showToast(this@TestSettingActivity,"清除记录成功")
                        }
                    }

                    // Errors are only printed; the screen does not change.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                })
        }

        findViewById<TextView>(R.id.tv_clear_hot_status).setOnClickListener {
            Tracker.onClick(it)
            // Uses the current user's id, read from the manager at the moment of the click.
            FlapClient.getNetwork().deleteHotStatusHistory(FlipboardManager.instance.user.userId)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<FlipboardBaseResponse>() {
                    override fun onNext(t: FlipboardBaseResponse) {
                        if(t.success){
                            showToast(this@TestSettingActivity,"清除记录成功")
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                })
        }

        // The switch starts from the stored key_ui_controller value, which is false when it was
        // never set. Every toggle writes the new state back under the same key.
        findViewById<SimpleSwichPreferenceView>(R.id.switch_ui_controller).setChecked(SharePreferencesUtils.getBoolean2(this,"key_ui_controller",false))
        findViewById<SimpleSwichPreferenceView>(R.id.switch_ui_controller).onCheckedCallBack={
            if (it){
                SharePreferencesUtils.putBoolean(this,"key_ui_controller",true)
            }else{
                SharePreferencesUtils.putBoolean(this,"key_ui_controller",false)
            }
        }

        findViewById<Button>(R.id.btn_settings).setOnClickListener {
            Tracker.onClick(it)
            startActivity(Intent(this,SettingsActivity::class.java))
        }
    }

    override fun getPageName(): String {
        return "TestSettingActivity"
    }
}
