package flipboard.social

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import flipboard.activities.AllCircleActivity
import flipboard.activities.AllParticipatedStatusActivity
import flipboard.activities.CircleActivity
import flipboard.activities.CircleRankActivity
import flipboard.activities.HashtagFeedActivity
import flipboard.activities.MainActivity
import flipboard.activities.ListHashTagActivity
import flipboard.activities.PublicationActivity
import flipboard.activities.SearchTagActivity
import flipboard.activities.SharpTagComposeListActivity
import flipboard.activities.SharpTagsActivity
import flipboard.cn.R
import flipboard.gui.bigvprofile.BigVDynamicAdapter
import flipboard.gui.circle.CircleAdapter
import flipboard.gui.circle.CircleDetailListFragment
import flipboard.gui.circle.holder.ParticipatedStatusAdapter
import flipboard.gui.circle.holder.PhotoStatusesItemHolder
import flipboard.gui.home.FollowAdapter
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.service.FlapClient
import flipboard.testing.returningUser
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.idle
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
import org.robolectric.annotation.Config
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class CircleTest {
    @get:Rule val flap = FlapStandIn("/flipboard/social/publication-circle.json", signedInAs = "1001" to "林晓")

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun <T : Activity> started(type: Class<T>, intent: Intent = shadowOf(app).nextStartedActivity): T {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A finger put on the view and drawn 600 px down, as a user pulls a list, on the pager's page that holds it (the test's pagers do not scroll to their page). */
    private fun pullDown(view: View) {
        val page = generateSequence(view.parent) { it.parent }.first { it.parent is ViewPager } as ViewGroup
        page.rootView.requestLayout() // texts() laid the screen out at an open height
        idle()
        val at = Rect().also { view.getDrawingRect(it); page.offsetDescendantRectToMyCoords(view, it) }
        val start = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            page.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50L, action, at.exactCenterX(), at.top + i * 200f, 0))
    }

    private fun joined() = flap.get("v1/social/isFollowingHashtag/1001?hashtagId=h2").contains("\"isFollowing\":true")

    /** The reading circle shows its members' posts; join it, then leave it; the weekly rank lists the poster. */
    @Test
    fun openCircleJoinLeaveAndRank() {
        ActivityUtil.openCircle(app, "h2", "test")
        val circle = started(CircleActivity::class.java)
        circle.waitForText("读书会")
        circle.waitForText("今天读完了一本好书")
        // A pull on the posts starts their refresh.
        val posts = circle.findViewById<RecyclerView>(R.id.rv_circle)
        pullDown(posts.getChildAt(0))
        assertTrue("the posts refreshing", circle.findViewById<SwipeRefreshLayout>(R.id.circle_swipe_refresh).isRefreshing)

        circle.findViewById<View>(R.id.tv_follow_circle).performClick()
        waitUntil("joined") { joined() }
        circle.waitForText(app.getString(R.string.already_followed))
        circle.findViewById<View>(R.id.tv_follow_circle).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        clickText(latestDialog().window!!.decorView, app.getString(R.string.button_confirm))
        waitUntil("left") { !joined() }
        circle.waitForText(app.getString(R.string.add_follow))

        ActivityUtil.openCircleRank(app)
        val rank = started(CircleRankActivity::class.java)
        rank.waitForText("陈默")
        rank.waitForText("上周没有排名")
        clickText(rank.window.decorView, "返回")
        assertTrue(rank.isFinishing)
    }

    /** The list of all circles: the followed circles and the tabs show on the screen; a tap on 全部分类 turns to the page of categories, which follows a circle left on the 已关注 page. */
    @Test
    fun allCirclesTabsShowAndSwitch() {
        ActivityUtil.openAllCircles(app, "test")
        val all = started(AllCircleActivity::class.java)
        val followed = all.findViewById<RecyclerView>(R.id.rv_all_circle)
        waitUntil("the followed circles") { idle(); followed.childCount > 0 }
        assertOnScreen(followed.getChildAt(0))
        val tab = ArrayList<View>().also { all.window.decorView.findViewsWithText(it, "全部分类", View.FIND_VIEWS_WITH_TEXT) }.single()
        assertOnScreen(tab)
        (tab.parent.parent as View).performClick()
        waitUntil("the 全部分类 page") { all.findViewById<androidx.viewpager.widget.ViewPager>(R.id.VP).currentItem == 1 }
        // 摄影 left on the 已关注 page shows 关注 on this page too.
        val label = { rowWith(all.findViewById(R.id.rcy_circle), "摄影").findViewById<TextView>(R.id.tv_follow_circle).text.toString() }
        assertEquals(app.getString(R.string.already_followed), label())
        rowWith(followed, "摄影").findViewById<View>(R.id.lyt_follow_push_switch).performClick()
        idle()
        clickText(latestDialog().window!!.decorView, app.getString(R.string.button_confirm))
        waitUntil("摄影 not followed on the 全部分类 page", status = label) { label() == app.getString(R.string.follow) }
    }

    /** A hashtag's feed, the hashtag list offered when posting, and the tag search. */
    @Test
    fun hashtagFeedListAndTagSearch() {
        ActivityUtil.openHashtagFeed(app, "h2", "读书会")
        val feed = started(HashtagFeedActivity::class.java)
        feed.waitForText("今天读完了一本好书")
        clickText(feed.window.decorView, app.getString(R.string.back_button))
        assertTrue(feed.isFinishing)

        val list = started(ListHashTagActivity::class.java,
            ActivityUtil.createListHashTagIntent(app, false, false, "article", ""))
        list.waitForText("摄影")
        list.waitForText("读书会")

        ActivityUtil.startSearchTagForResult(list, 7)
        val search = started(SearchTagActivity::class.java, shadowOf(list).nextStartedActivity)
        search.waitForText("数码")
        // Meanwhile another user creates a tag: the trending list shown lacks it, a search finds it.
        flap.get("v1/social/createKeyword?q=" + Uri.encode("美术馆"))
        assertTrue(!search.findViewById<View>(R.id.iv_delete_edit).isShown)
        search.findViewById<EditText>(R.id.et_search_text).apply { assertEquals("搜索", hint.toString()) }.setText("美")
        search.waitForText("美术馆")
        assertOnScreen(search.findViewById(R.id.iv_delete_edit))
        clickText(list.window.decorView, app.getString(R.string.back_button))
        assertTrue(list.isFinishing)
    }

    /** A hashtag's feed recreated (as on a turn of the screen) holds one list, the one restored. */
    @Test
    fun hashtagFeedRecreatedHoldsOneList() {
        ActivityUtil.openHashtagFeed(app, "h2", "读书会")
        val feed = Robolectric.buildActivity(HashtagFeedActivity::class.java, shadowOf(app).nextStartedActivity).setup().recreate().get()
        assertEquals(1, feed.supportFragmentManager.fragments.count { it.id == R.id.fragment_container })
    }

    /** The sharp-tag list and the sharp-tag activity list show the reading club's tag. */
    @Test
    fun sharpTagListsList() {
        ActivityUtil.openSharpTags(app, "test", "")
        started(SharpTagsActivity::class.java).waitForText("读书会")
        ActivityUtil.openSharpTagComposeList(app, "活动", "test")
        val compose = started(SharpTagComposeListActivity::class.java)
        compose.waitForText("聊聊最近读的书")
        assertTrue(compose.texts().contains("活动"))
    }

    /** A circle laid out as a publication (layout v1) opens as one from its id: its name, introduction and tabs. */
    @Test
    fun publicationCircleOpensFromItsId() {
        ActivityUtil.openCircleById(app, "h3", "test")
        waitUntil("the publication started") { shadowOf(app).peekNextStartedActivity() != null }
        val publication = started(PublicationActivity::class.java)
        publication.waitForText("每周一期的书评合集")
        publication.waitForText("最新")
        assertTrue(publication.texts().contains("书评周刊"))
    }

    /**
     * The reading circle opened as a publication: a tap on its 出品Zine tab lists its issue, titled, in the
     * issue's theme (the list parses the theme's colours when it binds a row).
     */
    @Test
    fun publicationTabListsTheCirclesIssues() {
        ActivityUtil.openPublication(app, "h2", "", "", "test")
        val publication = started(PublicationActivity::class.java)
        publication.waitForText("出品Zine")
        clickText(publication.window.decorView, "出品Zine")
        val list = { shownTexts(publication.findViewById<RecyclerView>(R.id.rv_publication)) }
        waitUntil("the issue in the 出品Zine list", status = list) { list().contains("读书会 第一期") }
        // A pull on the list starts its refresh.
        val issues = publication.findViewById<RecyclerView>(R.id.rv_publication)
        pullDown(issues.getChildAt(0))
        assertTrue("the list refreshing", publication.findViewById<SwipeRefreshLayout>(R.id.publication_swipe_refresh).isRefreshing)
    }

    /**
     * The reading circle's first visit as a publication, on a 1080x1920 screen: its name, introduction and
     * 关注 word show above the sheet of tabs, the 发布 word over it (another circle joined meanwhile leaves it
     * 关注); tapping 关注 joins the circle.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun publicationHeaderShowsAboveItsTabsAndFollows() {
        ActivityUtil.openPublication(app, "h2", "", "", "test")
        val publication = started(PublicationActivity::class.java)
        publication.waitForText("每周一本书")
        FlapClient.followHashtag2("h3").subscribe({}, {})
        val root = publication.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val sheet = Rect().also { publication.findViewById<View>(R.id.ll_coordinator).getGlobalVisibleRect(it) }
        val shown = { id: Int -> publication.findViewById<TextView>(id).let { v -> Rect().takeIf { v.isShown && v.getGlobalVisibleRect(it) } } }
        for ((id, text) in listOf(R.id.tv_hashtag_name to "读书会", R.id.tv_introduction to "每周一本书",
                R.id.tv_follow_circle to app.getString(R.string.add_follow))) {
            val at = shown(id)
            assertTrue("$text shown above the sheet $sheet: $at", at != null && at.height() > 0 && at.bottom <= sheet.top)
            assertEquals(text, publication.findViewById<TextView>(id).text.toString())
        }
        assertTrue(shown(R.id.tv_publish).let { it != null && it.height() > 0 })
        assertEquals("发布", publication.findViewById<TextView>(R.id.tv_publish).text.toString())

        clickText(publication.findViewById<View>(R.id.tv_follow_circle).parent as View, app.getString(R.string.add_follow))
        waitUntil("joined") { joined() }
        publication.waitForText(app.getString(R.string.already_followed))
    }

    /** The list of posts the user took part in shows the user's own posts, not the others'. */
    @Test
    fun participatedListIsTheUsersOwn() {
        flap.get("v1/social/postUserStatus/1001?hashtags=h2&comments=" + java.net.URLEncoder.encode("周末读完两本诗集", "UTF-8"))
        ActivityUtil.openAllParticipatedStatus(app)
        val list = started(AllParticipatedStatusActivity::class.java)
        list.waitForText("周末读完两本诗集")
        assertTrue(list.texts().toString(), list.texts().none { it.contains("今天读完了一本好书") })
        clickText(list.window.decorView, app.getString(R.string.back_button))
        assertTrue(list.isFinishing)
    }

    /** Recreated, as on a rotation, the list screen keeps one list. */
    @Test
    fun participatedListRecreatedKeepsOneList() {
        val controller = Robolectric.buildActivity(AllParticipatedStatusActivity::class.java).setup().recreate()
        idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.id == R.id.fragment_container })
    }

    /** Started as users start, the home first: a tap on the circle tab (来辩) shows the circle's posts on its page, with their clap and share, which work. */
    @Test
    @Config(instrumentedPackages = ["flipboard.util.BootMarkManager", "flipboard.service.FlipboardManager"])
    fun circleTabFromTheHomeShowsItsPosts() {
        returningUser()
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(app, 0)).setup().get()
        val tabs = main.slidingTabLayout.getChildAt(0) as android.view.ViewGroup
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.single { shownTexts(it) == listOf("来辩") }.performClick()
        val circle = main.tabAdapter.getFragment(1).requireView()
        val post = { shownTexts(circle).firstOrNull { it.contains("今天读完了一本好书") } }
        waitUntil("the circle tab's posts", status = { shownTexts(circle) }) { post() != null }
        val shown = ArrayList<View>().also { circle.findViewsWithText(it, post(), View.FIND_VIEWS_WITH_TEXT) }
        assertOnScreen(shown.first())
        val row = rowWith(circle, post()!!)
        assertOnScreen(row.findViewById(R.id.iv_clap))
        assertOnScreen(row.findViewById(R.id.iv_share))
        // Its clap likes it (a text post: its shared article is liked with the post's id): the row shows it and the
        // server keeps it; its share opens the share sheet.
        row.findViewById<View>(R.id.lyt_clap).performClick()
        waitUntil("st1 liked", status = { flap.get("v1/social/listStatusLikeUser/1001?statusId=st1") }) {
            flap.get("v1/social/listStatusLikeUser/1001?statusId=st1").contains("\"userid\":\"1001\"")
        }
        assertTrue(rowWith(circle, post()!!).findViewById<View>(R.id.iv_clap).isSelected)
        rowWith(circle, post()!!).findViewById<View>(R.id.iv_share).performClick()
        waitUntil("the share sheet", status = { shownTexts(main.window.decorView) }) { "朋友圈" in shownTexts(main.window.decorView) }
        // The circle's list loaded again shows the like the server kept, with its count.
        ActivityUtil.openCircle(app, "h2", "test")
        val reopened = started(CircleActivity::class.java)
        reopened.waitForText("今天读完了一本好书")
        val again = rowWith(reopened.window.decorView, "今天读完了一本好书")
        assertTrue(again.findViewById<View>(R.id.iv_clap).isSelected)
        assertEquals("1", again.findViewById<TextView>(R.id.tv_clap_num).text.toString())
    }

    /** On the circle tab, an untitled picture post in no circle is shared: the share sheet opens (its text read the first of no circles and threw). */
    @Test
    @Config(instrumentedPackages = ["flipboard.util.BootMarkManager", "flipboard.service.FlipboardManager"])
    fun untitledPictureOutsideACircleShared() {
        flap.get("v1/social/postUserStatus/1002?comments=" + URLEncoder.encode("窗外的晚霞", "UTF-8") +
            "&mediaUrls=" + URLEncoder.encode(flap.server.baseUrl() + "/pic/sky.jpg", "UTF-8"))
        returningUser()
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(app, 0)).setup().get()
        val tabs = main.slidingTabLayout.getChildAt(0) as android.view.ViewGroup
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.single { shownTexts(it) == listOf("来辩") }.performClick()
        val circle = main.tabAdapter.getFragment(1).requireView()
        waitUntil("the picture post", status = { shownTexts(circle) }) { "窗外的晚霞" in shownTexts(circle) }
        rowWith(circle, "窗外的晚霞").findViewById<View>(R.id.iv_share).performClick()
        waitUntil("the share sheet", status = { shownTexts(main.window.decorView) }) { "朋友圈" in shownTexts(main.window.decorView) }
    }

    /** A row of the participated list that showed an untitled post, reused (as on a scroll) for a titled one, shows that title. */
    @Test
    fun participatedRowReusedShowsTheNextPostsTitle() {
        fun post(title: String) = com.google.gson.Gson().fromJson("""{"title":"$title","displayText":"周末读完两本诗集"}""",
            HashtagStatusesResponse.ItemX::class.java)
        val adapter = ParticipatedStatusAdapter().apply { items += post(""); items += post("读书会第一次线下活动回顾") }
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        val title = holder.itemView.findViewById<TextView>(R.id.tv_title)
        assertEquals(View.VISIBLE, title.visibility)
        assertEquals("读书会第一次线下活动回顾", title.text.toString())
    }

    /**
     * A poll the user voted in (st2, 纸质书), seen again in the circle's list: its options show their split, set
     * without animation (the option's title, given frame params, sat in a linear layout and threw at measure).
     */
    @Test
    fun votedPollInTheCircleShowsItsSplit() {
        flap.get("v1/social/vote/1001?statusId=st2&options=%5B%22v1%22%5D")
        ActivityUtil.openCircle(app, "h2", "test")
        val circle = started(CircleActivity::class.java)
        circle.waitForText("你更常读哪种书？")
        idle()
        val poll = rowWith(circle.window.decorView, "你更常读哪种书？").findViewById<View>(R.id.view_vote_options)
        assertTrue(shownTexts(poll).toString(), shownTexts(poll).containsAll(listOf("纸质书", "100%", "电子书", "0%")))
    }

    private fun status(json: String) = com.google.gson.Gson().fromJson(json, HashtagStatusesResponse.Item::class.java)

    /** One row of a circle's post list, bound to the posts in turn, as a scroll reuses it. */
    private fun rowReused(vararg posts: HashtagStatusesResponse.Item, onPreviewClick: ((HashtagStatusesResponse.Item, Hashtag?, PostPreview, Int) -> Unit)? = null): RecyclerView.ViewHolder {
        val adapter = CircleAdapter(CircleDetailListFragment.TAG, "", posts.toList(), onPreviewClick)
        val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(0))
        posts.indices.forEach { adapter.onBindViewHolder(holder, it) }
        return holder
    }

    /** A post with no previews in a circle's list, the follow feed or a big-V profile shows as a text post (its row type read the first of no previews and threw). */
    @Test
    fun postWithoutPreviewsShowsInTheCircleList() {
        val row = rowReused(status("""{"status":"published","displayText":"今天只写几句话"}"""))
        assertTrue(shownTexts(row.itemView).toString(), shownTexts(row.itemView).any { it.contains("今天只写几句话") })
        val follow = FollowAdapter("FollowFragment", "", listOf(status("""{"type":"status","status":"published"}""")))
        assertEquals(FollowAdapter.VIEW_TYPE_DEFAULT, follow.getItemViewType(0))
        val bigV = BigVDynamicAdapter(listOf(flipboard.model.userstatus.Item()), {}, {}, { _, _ -> }, {}, {}, {}, {}, {}, { _, _, _, _, _ -> })
        assertEquals(1, bigV.getItemViewType(0))
    }

    /** A video row that showed a video without a cover, reused (as on a scroll) for one with a cover, shows its length. */
    @Test
    fun videoRowReusedShowsTheNextVideosLength() {
        fun video(cover: String) = status("""{"status":"published","previews":[{"type":"video","coverImage":"$cover",
            "playInfoList":[{"duration":"75","width":16,"height":9}]}]}""")
        val row = rowReused(video(""), video("https://static.example/covers/v1.png"))
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.tv_video_time).visibility)
    }

    /** A video row that showed a VIP's post with a link, reused for someone else's plain post, drops the V mark and opens the new post on a tap of its text. */
    @Test
    fun videoRowReusedForAPlainPostOpensThatPost() {
        fun video(text: String, type: String) = status("""{"status":"published","displayText":"$text","user":{"verifiedType":"$type"},"previews":[{"type":"video"}]}""")
        val opened = ArrayList<Int>()
        val holder = rowReused(video("看 https://example.com/a", "vip"), video("周末读完两本诗集", "")) { _, _, _, at -> opened += at }
        holder.itemView.findViewById<View>(R.id.tv_comment).performClick()
        assertEquals(listOf(1), opened)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.iv_big_v_icon).visibility)
    }

    /** A poll row that showed a poll the user voted in, reused (as on a scroll) for one not voted in, drops the voted mark. */
    @Test
    fun pollRowReusedForAnUnvotedPollDropsTheVotedMark() {
        fun poll(voted: Boolean) = status("""{"status":"published","previews":[{"type":"vote","layout":"v2",
            "options":[{"title":"纸质书","number":1,"selected":$voted},{"title":"电子书"}]}]}""")
        val row = rowReused(poll(true), poll(false))
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.iv_already_participate).visibility)
    }

    /** A row of photo posts that showed one post, reused (as on a scroll) for a row of three, shows all three photos. */
    @Test
    fun photoRowReusedForThreePostsShowsAllThree() {
        fun row(vararg names: String) = HashtagStatusesResponse.SplitItemsData(names.map {
            status("""{"user":{"displayName":"$it"},"previews":[{}]}""") })
        val holder = PhotoStatusesItemHolder(View.inflate(app, R.layout.photo_status_holder_left, null))
        holder.bindPhotoStatuses(0, row("陈默"), null, null)
        holder.bindPhotoStatuses(1, row("陈默", "林晓", "周小雨"), null, null)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(holder.imageView2.visibility, holder.imageView3.visibility))
    }
}
