package flipboard.activities

import android.os.Bundle
import flipboard.cn.R
import flipboard.gui.hashtagmanager.HashtagsPushManagerFragment

class HashtagsPushManagerActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        // The fragment is added on first creation only; after a configuration change the
        // restored one is kept.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, HashtagsPushManagerFragment.newInstance("hashtags_push_manager_list"))
                    .commitAllowingStateLoss()
        }
    }

    override fun getPageName() = "HashtagsPushManagerActivity"
}
