package flipboard.service

import flipboard.testing.waitUntil
import flipboard.account.serverStateApplied
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import flipboard.toolbox.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The signed-in user's sections and state in the user database (users-v6.db), and the user's notifications. */
@RunWith(RobolectricTestRunner::class)
class UserDatabaseTest {
    @get:Rule val flap = FlapStandIn()

    @Test
    fun sectionsAndStateAreSavedAndReadBack_changesReachSubscribers() {
        var signedIn: FlipboardManager.LoginMessage? = null
        FlipboardManager.instance.loginService("chenmo", "pass5678", true, object : Observer<FlipboardManager, FlipboardManager.LoginMessage, Any> {
            override fun onChanged(target: FlipboardManager, message: FlipboardManager.LoginMessage, data: Any?) {
                signedIn = message
            }
        })
        assertEquals(FlipboardManager.LoginMessage.SUCCEEDED, poll("the sign-in") { signedIn })
        val user = FlipboardManager.instance.user
        assertEquals("1002", user.uid)
        // The server's state follows the sign-in; a change made before it arrives would race with it.
        waitUntil("the user's state", 40_000) { user.serverStateApplied() }

        val magazine = Section("flipboard/mag%2Fm1", "我的科技收藏", "flipboard", null, false)
        val posted = CopyOnWriteArrayList<User.Message>()
        // (only this magazine's SECTION_ADDED counts)
        user.userBus.events(User.Message.SECTION_ADDED, User.Message.PROFILE_SECTION_UPDATE)
            .subscribe { if (it.type != User.Message.SECTION_ADDED || it.section === magazine) posted += it.type }
        val observed = CopyOnWriteArrayList<Pair<User.Message, Any?>>()
        user.addObserver(object : Observer<User, User.Message, Any> {
            override fun onChanged(target: User, message: User.Message, data: Any?) {
                observed += message to data
            }
        })
        user.addSection(magazine)
        assertEquals(listOf(User.Message.SECTION_ADDED), posted)
        assertTrue(observed.contains(User.Message.SECTION_ADDED to magazine))

        // The change is put to the server a few seconds later; its new revision is saved with the state.
        poll("the state put", 15_000) { posted.takeIf { User.Message.PROFILE_SECTION_UPDATE in it } }
        assertEquals(listOf(User.Message.SECTION_ADDED, User.Message.PROFILE_SECTION_UPDATE), posted)
        assertTrue(observed.contains(User.Message.SYNC_SUCCEEDED to null))
        assertEquals(2, user.revision)

        // The program starts again with this user: a new User of the same uid reads the database.
        val again = User("1002")
        poll("the stored sections") { again.findSectionByRemoteId("flipboard/mag%2Fm1") }
        assertEquals(user.sections.map { it.remoteId }, again.sections.map { it.remoteId })
        assertEquals(2, again.revision)
    }
}
