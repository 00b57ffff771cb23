/*
 * Acts as a hub for the personal-information screens: each card opens the activity for one
 * category, and the back control finishes the screen. Each time the screen is created, it
 * increments a stored device-info access counter.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import flipboard.cn.R
import flipboard.service.getDeviceInfoAccessCount
import flipboard.service.setDeviceInfoAccessCount

class PersonalInformationCollectionActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_information_collection)
        // Runs on every onCreate, so the count also increases when the activity is recreated, not
        // only on explicit visits.
        setDeviceInfoAccessCount(getDeviceInfoAccessCount() + 1)
        // Safe calls mean a view missing from the layout simply gets no listener instead of
        // crashing.
        findViewById<View>(R.id.btn_back_click_wrapper)?.setOnClickListener{
            finish()
        }
        findViewById<View>(R.id.card_basic_info)?.setOnClickListener{
            startActivity(Intent(this, UserBasicInformationActivity::class.java))
        }
        findViewById<View>(R.id.card_usage_process)?.setOnClickListener{
            startActivity(Intent(this, UsageProcessInformationActivity::class.java))
        }
        findViewById<View>(R.id.card_device_info)?.setOnClickListener{
            startActivity(Intent(this, DeviceInformationActivity::class.java))
        }
    }

    override fun getPageName(): String {
        return "personalInformationCollection"
    }
}
