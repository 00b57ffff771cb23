/*
 * Shows a read-only device screen with a back button that closes the activity, a label with a
 * brand name taken from the device manufacturer, and a label with the count returned by
 * deviceInfoAccessCounter. Every value is read once in onCreate, so nothing refreshes while the
 * screen stays open.
 */
package flipboard.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import flipboard.cn.R
import flipboard.service.deviceInfoAccessCounter

class DeviceInformationActivity : FlipboardActivity() {

    override fun getPageName(): String {
        return "deviceInformation"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_information)

        // Each lookup uses a safe call, so if the layout lacks one of these views, that part is
        // skipped instead of crashing.
        findViewById<View>(R.id.btn_back_click_wrapper)?.setOnClickListener {
            finish()
        }

        // Set device brand
        val brandTextView: TextView? = findViewById(R.id.tv_device_brand)
        val brandName = getBrandName()
        brandTextView?.text = brandName

        // Set access count
        val accessCountTextView: TextView? = findViewById(R.id.tv_access_count)
        val accessCount = deviceInfoAccessCounter.getAccessCount()
        accessCountTextView?.text = "获取${accessCount}次"
    }

    /**
     * Compares the manufacturer case-insensitively against a fixed list and returns a normalized
     * label. Two different manufacturer strings share one label, and any unmatched manufacturer is
     * returned unchanged.
     */
    private fun getBrandName(): String {
        val manufacturer = Build.MANUFACTURER
        return when {
            manufacturer.equals("Apple", ignoreCase = true) -> "iPhone"
            manufacturer.equals("Samsung", ignoreCase = true) -> "Samsung"
            manufacturer.equals("Huawei", ignoreCase = true) -> "Huawei"
            manufacturer.equals("HONOR", ignoreCase = true) -> "Huawei"
            manufacturer.equals("Xiaomi", ignoreCase = true) -> "Xiaomi"
            manufacturer.equals("OPPO", ignoreCase = true) -> "OPPO"
            manufacturer.equals("vivo", ignoreCase = true) -> "vivo"
            manufacturer.equals("OnePlus", ignoreCase = true) -> "OnePlus"
            manufacturer.equals("Meizu", ignoreCase = true) -> "Meizu"
            manufacturer.equals("Google", ignoreCase = true) -> "Google"
            else -> manufacturer
        }
    }
}
