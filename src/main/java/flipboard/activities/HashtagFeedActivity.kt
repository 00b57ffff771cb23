/*
 * Opens a screen for one hashtag: the name and id come from the "intent_name" and "intent_id"
 * extras, the name becomes the toolbar title, and a MyCircleListFragment for the signed-in user's
 * uid is placed in the container with that id and name.
 */
package flipboard.activities

import android.os.Bundle
import flipboard.cn.R
import flipboard.gui.circle.MyCircleListFragment
import flipboard.service.FlipboardManager

class HashtagFeedActivity : FlipboardActivity() {
    private val tv_tool_name: android.widget.TextView get() = findViewById(R.id.tv_tool_name)
    private val titlebar_back_button: android.view.View get() = findViewById(R.id.titlebar_back_button)

    override fun getPageName(): String {
        return "HashtagFeedActivity"
    }

    override fun getBackgroundColor(): Int {
        return resources.getColor(R.color.color_F7F7F7)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hashtag_feed)

        // A missing extra becomes an empty string, and that empty value is still passed to the
        // fragment.
        val hashTagName = intent.getStringExtra("intent_name") ?: ""
        val hashTagId = intent.getStringExtra("intent_id") ?: ""

        tv_tool_name.text = hashTagName


        titlebar_back_button.setOnClickListener {
            finish()

        }

        // The fragment is added only on first creation, so a recreated activity keeps the restored
        // fragment instead of stacking a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, MyCircleListFragment.newInstance(FlipboardManager.instance.user.uid,"hashtagFragment",hashTagId, hashTagName))
                .commitAllowingStateLoss()
        }
    }

    companion object {

    }

}
