package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import flipboard.cn.R
import flipboard.gui.FLScreenEventChangedListener
import flipboard.model.Worldhot
import flipboard.util.ShareCardUtils

/**
 * Shows a world-hot item as a card (ShareCardFragment) and shares the card to WeChat as an image.
 * Tapping the card opens EditCardActivity, whose text the fragment shows as the user's thought.
 */
class ShareCardActivity : FlipboardActivity() {
    companion object {
        private const val EXTRA_ITEM = "extra_worldhot_item"

        fun start(activity: Activity, item: Worldhot.Item, sourceUrl: String?) {
            // The card links to the item's own source (ShareCardFragment.getSourceUrl); sourceUrl is
            // the list page the item was shown on.
            activity.startActivity(Intent(activity, ShareCardActivity::class.java).putExtra(EXTRA_ITEM, item))
        }
    }

    override fun getPageName(): String = "share_card"

    private val fragment: ShareCardFragment?
        get() = supportFragmentManager.findFragmentByTag("share_card") as ShareCardFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getParcelableExtra<Worldhot.Item>(EXTRA_ITEM)
        if (item == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_share_card)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.share_card_container, ShareCardFragment.newInstance(item), "share_card")
                .commitNow()
        }
        fragment?.listener = object : FLScreenEventChangedListener {
            override fun toggle() {
                // Started from the fragment so its onActivityResult gets the text.
                fragment?.startActivityForResult(EditCardActivity.createIntent(this@ShareCardActivity, null, fragment?.comment), 0)
            }
        }
        findViewById<View>(R.id.share_card_wechat_friends).setOnClickListener { share(false) }
        findViewById<View>(R.id.share_card_wechat_moments).setOnClickListener { share(true) }
    }

    private fun share(toTimeline: Boolean) {
        fragment?.view?.findViewById<View>(R.id.card_view)?.let { ShareCardUtils.shareToWeChat(this, it, toTimeline) }
    }
}
