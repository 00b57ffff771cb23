/*
 * Hosts one of three listing fragments, chosen by an integer type extra, under a toolbar that also
 * serves as the action bar. Each fragment receives onReceivedTitleCallback and calls it to put its
 * title on the toolbar. The user category list also gets the string data extra.
 */
package flipboard.activities

import android.os.Bundle

import butterknife.bindView

import flipboard.cn.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.contentguide.CategoryListFragment
import flipboard.gui.followings.UserCategoryListFragment
import flipboard.gui.settings.UserHistoryListFragment
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.showFragment

class FLListingActivity : FlipboardActivity() {
    override fun getPageName(): String {
        return "FLListingActivity"
    }

    private val log = Log.create("FLListingActivity", FlipboardUtil.isCdnLogEnabled())

    val toolbar: FLToolbar by bindView(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.listing_activity)
        setSupportActionBar(toolbar)


        val intent = intent
        // A missing type extra falls back to the category list. An unknown value yields null,
        // which leaves the fragment container empty.
        val type = intent.getIntExtra(extraTypeKey, categoryListType)
        val fragment: FlipboardPageFragment? = when (type) {
            categoryListType -> {
                CategoryListFragment.newInstance(onReceivedTitleCallback)
            }
            historyListType -> {
                UserHistoryListFragment.newInstance(onReceivedTitleCallback)
            }
            userCategoryListType -> {
                // getStringExtra gives null when the caller set no data extra, and that null is
                // passed straight to the fragment.
                UserCategoryListFragment.newInstance(intent.getStringExtra(extraDataKey), onReceivedTitleCallback)
            }
            else -> null
        }

        fragment?.let {
            supportFragmentManager.showFragment(it, R.id.fragment_container)
        }
    }


    /**
     * Property initializers run during construction, so this lambda already exists when onCreate
     * passes it on, even though it is declared below. It reads toolbar only at the moment it is
     * invoked.
     */
    private val onReceivedTitleCallback = { title: String -> toolbar.setTitle(title) }

    companion object {


        // Intent extra keys and the listing page types
        @JvmField
        var extraTypeKey = "extra.type"
        @JvmField
        var extraDataKey = "extra.data"

        const val categoryListType = 0
        @JvmField
        var historyListType = 1
        @JvmField
        var userCategoryListType = 2


    }
}
