/*
 * Shows whether the app holds each of four permission groups and sends the user to the system
 * app-details page to change them. Every row opens the same settings page, since permissions are
 * granted or revoked there rather than in the app. The check marks are recomputed in onStart, so
 * they reflect any change made in system settings once the user comes back.
 */
package flipboard.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import flipboard.app.R
import flipboard.settings.SimplePreferencePermissionView

class PermissionManagementActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_system_permission_management)
        findViewById<SimplePreferencePermissionView>(R.id.permission_camera).setOnClickListener {
            openAppSettings()
        }
        findViewById<SimplePreferencePermissionView>(R.id.permission_storage).setOnClickListener {
            openAppSettings()
        }
        findViewById<SimplePreferencePermissionView>(R.id.permission_contacts).setOnClickListener {
            openAppSettings()
        }
        findViewById<SimplePreferencePermissionView>(R.id.permission_phone_state).setOnClickListener {
            openAppSettings()
        }
        findViewById<FrameLayout>(R.id.back_button).setOnClickListener { finish() }
    }

    /**
     * Done in onStart rather than onCreate so the states refresh each time the screen becomes
     * visible again, such as after returning from the settings page.
     */
    override fun onStart() {
        super.onStart()
        findViewById<SimplePreferencePermissionView>(R.id.permission_camera).setCheck(hasPermissions((Manifest.permission.CAMERA)))
        // The storage row is checked only when both the read and the write permissions are
        // granted.
        findViewById<SimplePreferencePermissionView>(R.id.permission_storage).setCheck(hasPermissions((Manifest.permission.READ_EXTERNAL_STORAGE), (Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        findViewById<SimplePreferencePermissionView>(R.id.permission_contacts).setCheck(hasPermissions((Manifest.permission.READ_CONTACTS)))
        findViewById<SimplePreferencePermissionView>(R.id.permission_phone_state).setCheck(hasPermissions((Manifest.permission.READ_PHONE_STATE)))
    }

    /**
     * Returns false at the first permission that is not granted and true only if all are granted;
     * with no arguments it returns true.
     */
    private fun hasPermissions(vararg permissions: String): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun openAppSettings() {
        val intent = Intent()
        val packageName = getPackageName()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A package-scheme URI naming this app's own package makes the settings page open on this
        // app's details.
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    override fun getPageName(): String = "systemPermissionManagement"
}
