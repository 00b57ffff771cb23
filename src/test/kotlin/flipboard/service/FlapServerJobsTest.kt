/*
 * Drives the app's server jobs (sign-in, home tabs and section items, likes and comments,
 * following) through FlapClient and FlipboardManager, answered by the FlapStandIn rule. Each test
 * after the first signs in with signIn first, because the later calls act as manager.user.
 * Callback and Rx answers are written into local vars, and poll waits for that var to be set, so
 * the asynchronous results are read in order.
 */
package flipboard.service

import flipboard.model.FeedItem
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import flipboard.toolbox.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older app's server jobs, through FlapClient/Flap as the screens call them, against FlapServer. */
@RunWith(RobolectricTestRunner::class)
class FlapServerJobsTest {
    @get:Rule val flap = FlapStandIn()

    /**
     * A getter rather than a stored value, so each use reads FlipboardManager.instance afresh.
     */
    private val manager get() = FlipboardManager.instance

    @Test
    fun signInWithStoredUser_wrongPasswordGetsServerError() {
        // The email screen first checks the account (LoginActivity.startLogin), then signs in through the manager.
        assertEquals("用户名或密码错误", await(emailLogin("linxiao", "wrong")).errormessage)
        // The same account with the right password answers with uid 1001, which the asserts on
        // manager.user below expect.
        assertEquals(1001L, await(emailLogin("linxiao", "pass1234")).userid.toLong())

        assertEquals("用户名或密码错误", signIn("linxiao", "wrong"))
        // A null from signIn means LoginMessage.SUCCEEDED, so the next lines can read the
        // signed-in user from the manager.
        assertEquals(null, signIn("linxiao", "pass1234"))
        assertEquals("1001", manager.user.uid)
        assertEquals("林晓", manager.user.getAccount("flipboard").name)
    }

    @Test
    fun homeTabsAndSectionItemsLoad() {
        signIn("linxiao", "pass1234")
        val tabs = await(FlapClient.getCustomizedHomefeedTabs())
        assertEquals(listOf("推荐", "科技", "生活", "财经"), tabs.tabs.map { it.name })

        // A tab opens its section, which loads its items.
        val tech = manager.user.getOrCreateSection(tabs.tabs[1].id, true)
        tech.fetchNew(true, null, null)
        // takeIf keeps poll waiting while items is null or still empty, so an empty first state is
        // not taken as the answer.
        val titles = poll("the section's items") { tech.items?.takeIf { it.isNotEmpty() } }.map { it.title }
        assertEquals(listOf("新一代电池技术进入量产阶段", "人工智能助手走进课堂", "手机影像的下一步"), titles)
    }

    @Test
    fun likeAndCommentOnItemThenReadThemBack() {
        signIn("linxiao", "pass1234")
        val item = FeedItem().apply { id = "i3"; service = "flipboard"; sourceURL = "https://news.example/articles/i3" }
        var liked: Map<String, Any>? = null
        // true asks for a like; the observer's notifySuccess stores the result so the test can
        // wait for it, and any failure fails the test.
        manager.likeOrUnlikeItem(manager.user, true, null, item, null, object : ServiceReloginObserver() {
            override fun getActivity(): flipboard.activities.FlipboardActivity? = null
            override fun notifySuccess(result: Map<String, Any>?) { liked = result }
            override fun notifyFailure(message: String?) = fail("like: $message")
        })
        // The like must be done before the commentary is read, or likeCount could still be 0.
        poll("the like") { liked }
        // The comment screen posts with the article's source URL (ArticleCommentActivity).
        val posted = await(FlapClient.getClient().commentV2(item.sourceURL, "咖啡地图收藏了", emptyList(), 0, null, null, null))
        assertTrue(posted.errormessage, posted.success)

        val commentary = await(FlapClient.fetchCommentaryForItems(item)).single()
        assertEquals(1, commentary.likeCount)
        assertEquals(listOf("咖啡地图收藏了"), commentary.commentary.filter { it.type == "comment" }.map { it.text })
        // takeIf turns false into null, so poll waits until the local item itself is marked liked,
        // not only the server's count.
        poll("the item shown liked") { item.isLiked.takeIf { it } }
        val comments = await(FlapClient.getBigVCommentaries(item.sourceURL, 0, "flipboard")).commentaries!!
        assertEquals(listOf("咖啡地图收藏了" to "林晓"), comments.map { it.text to it.authorDisplayName })
    }

    @Test
    fun followUserThenProfileShowsIt() {
        signIn("linxiao", "pass1234")
        // Checked before the follow, so the true read afterwards shows that followFlipboard2
        // changed it.
        assertEquals(false, await(FlapClient.getApi().userStatuses("1002", "", 20)).user.isFollowing)
        assertTrue(await(FlapClient.followFlipboard2("1002", false)).success)
        val profile = await(FlapClient.getApi().userStatuses("1002", "", 20)).user
        assertEquals(true to 1, profile.isFollowing to profile.followersCount)
        assertEquals(listOf("1002"), await(FlapClient.getFollowedList("1001", "")).items.map { it.userid })
    }

    /** Signs in as the email screen does (AccountHelper.loginWithSwitcharoo); the failure message, or null. */
    private fun signIn(account: String, password: String): String? {
        var outcome: Pair<FlipboardManager.LoginMessage, Any?>? = null
        manager.loginService(account, password, true, object : Observer<FlipboardManager, FlipboardManager.LoginMessage, Any> {
            override fun onChanged(target: FlipboardManager, message: FlipboardManager.LoginMessage, data: Any?) {
                outcome = message to data
            }
        })
        val (message, data) = poll("the sign-in") { outcome }
        // Any message other than SUCCEEDED counts as failure, and its data is cast to String as
        // the message; data of another type would throw here.
        return if (message == FlipboardManager.LoginMessage.SUCCEEDED) null else data as String
    }

    private fun <T> await(request: rx.Observable<T>): T {
        var value: Result<T>? = null
        // Both callbacks set value, so an error also ends the wait, and getOrThrow rethrows it
        // instead of returning.
        request.subscribe({ value = Result.success(it) }, { value = Result.failure(it) })
        return poll("the answer") { value }.getOrThrow()
    }
}
