/*
 * Goes through the search entry points one after another: the media search screen with its grouped
 * results and recent suggestions, then the user list, then a partner-type result screen. A second
 * test opens the discovery search screen with a query already filled in. started() takes intents
 * off the application shadow's queue, so each call must come right after the start it pairs with.
 * Results come from the server and are polled with waitUntil, with the texts seen so far as the
 * status on timeout.
 */
package flipboard.account

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.SearchResultActivity
import flipboard.activities.SearchUserListActivity
import flipboard.cn.R
import flipboard.gui.discovery.SearchActivity
import flipboard.gui.discovery.SearchWithMediaActivity
import flipboard.social.clickText
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The intent is consumed here. The declared non-null return type makes Kotlin throw at once if
     * nothing was started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun searchShowsGroupedResultsThenRecentSuggestionsUsersAndMedia() {
        // An empty query opens the screen with no search run yet.
        ActivityUtil.openSearchWithMedia(app, "")
        val intent = started()
        assertEquals(SearchWithMediaActivity::class.java.name, intent.component!!.className)
        val search = Robolectric.buildActivity(SearchWithMediaActivity::class.java, intent).setup().get()
        // its tab bar (综合, 媒体) on the screen
        assertOnScreen(search.findViewById(R.id.tabLayout))

        search.findViewById<EditText>(R.id.et_search_text).setText("城市")
        // Tapping the control labelled add_more_search_title runs the query typed into the box.
        clickText(search.window.decorView, app.getString(R.string.add_more_search_title))
        val results = search.findViewById<RecyclerView>(R.id.rv_searched)
        // The group headings and their items must all be present; order is not checked.
        waitUntil("grouped results", status = { results.texts() }) { results.texts().containsAll(listOf("- 相关文章 -", "今日封面：城市的夜晚", "- 相关媒体 -", "城市生活")) }

        // Clearing the query shows the suggestions: the search just made is the first recent one.
        clickText(search.window.decorView, app.getString(R.string.clear_recent_searches))
        val suggestions = search.findViewById<RecyclerView>(R.id.rv_recent_trending)
        // The suggestions list can exist while hidden, so both its visibility and its content are
        // required.
        waitUntil("recent suggestions") { suggestions.visibility == View.VISIBLE && suggestions.texts().contains("城市") }

        // The user list is started from the application on its own, with its own query 林, apart
        // from the search screen above.
        ActivityUtil.openSearchUserList(app, "林")
        val users = Robolectric.buildActivity(SearchUserListActivity::class.java, started()).setup().get()
        waitUntil("the user list") { users.findViewById<RecyclerView>(R.id.rv_search_user).texts().contains("林晓") }
        clickText(users.window.decorView, app.getString(R.string.back_button))
        assertTrue(users.isFinishing)

        // The partner type is set explicitly, and extraQuery carries the same query as the earlier
        // search.
        val mediaIntent = Intent(app, SearchResultActivity::class.java)
            .putExtra(SearchResultActivity.extraQuery, "城市").putExtra(SearchResultActivity.extraType, SearchResultActivity.typePartner)
        val media = Robolectric.buildActivity(SearchResultActivity::class.java, mediaIntent).setup().get()
        waitUntil("the media list") { media.window.decorView.texts().contains("城市生活") }
        // A screen that is not finishing accepted these extras and stayed open.
        assertTrue(!media.isFinishing)
    }

    /** The discovery search screen started with a query lists the mixed results (articles, media) under its search box. */
    @Test
    fun discoverySearchListsMixedResults() {
        // key_search_text fills the search box at start, and the screen runs the search without a
        // tap.
        val search = Robolectric.buildActivity(SearchActivity::class.java,
            Intent(app, SearchActivity::class.java).putExtra("key_search_text", "城市")).setup().get()
        assertEquals("城市", search.searchBox.text.toString())
        val list: ListView = search.searchList
        fun shown() = shownTexts(search.window.decorView)
        // shownTexts counts only what is on screen, so the partner heading, the media row and the
        // article heading must be visible without scrolling.
        waitUntil("the results", status = { shown() }) { shown().containsAll(listOf("合作伙伴", "城市生活", "相关文章")) }
        // the article row is below the screen's end: the list is scrolled to it
        list.setSelection(list.adapter.count - 1)
        waitUntil("the article", status = { shown() }) { "今日封面：城市的夜晚" in shown() }
        // The list must still be shown after the scroll.
        assertTrue(list.isShown)
    }
}
