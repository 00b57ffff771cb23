/*
 * Shows search results for a query in a single fragment picked by type. onCreate reads the query
 * and type extras and finishes at once if the query is missing or empty or the type is unknown.
 * Otherwise it adds the article or partner result fragment to fragment_container.
 */
package flipboard.activities

import android.os.Bundle
import butterknife.bindView
import flipboard.cn.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.discovery.ArticleSearchResultFragment
import flipboard.gui.discovery.PartnerSearchResultFragment
import flipboard.util.addFragment

class SearchResultActivity : FlipboardActivity() {
    companion object {
        val extraQuery = "query"
        val extraType = "type"
        val typeArticle = "type.article"
        val typePartner = "type.partner"

        /**
         * The only accepted values of extraType; a missing or different value makes onCreate
         * finish.
         */
        private val validTypes = setOf(typeArticle, typePartner)
    }

    val toolbar: FLToolbar by bindView(R.id.toolbar)

    override fun getPageName(): String {
        return "SearchResultActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_result_activity)

        setSupportActionBar(toolbar)
        toolbar.setTitle("搜索结果")

        val query = intent.getStringExtra(extraQuery)
        val type = intent.getStringExtra(extraType)
        if (query.isNullOrEmpty() || !validTypes.contains(type)) {
            finish()
            return
        }

        // The validTypes check above guarantees that one of the two branches matches.
        val targetFragment: FlipboardPageFragment? = when {
            type == typeArticle -> ArticleSearchResultFragment.newInstance(query)
            type == typePartner -> PartnerSearchResultFragment.newInstance(query)
            else -> null
        }
        targetFragment?.let {
            supportFragmentManager.addFragment(it, R.id.fragment_container)
        }
    }
}
