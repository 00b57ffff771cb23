/*
 * Shows the background-limit preferences from the XML resource, storing their values in default
 * shared preferences.
 */
package flipboard.activities

import android.os.Bundle
import android.preference.PreferenceFragment
import flipboard.cn.R

class SettingFragment : PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.background_limit_settings)

    }

}
