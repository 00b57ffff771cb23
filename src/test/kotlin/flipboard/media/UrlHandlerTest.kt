/*
 * Builds FlipboardUrlHandler with an ACTION_VIEW intent for each link, checks that it finishes,
 * and reads the screen it started. Section links, web links and short links give a SectionActivity
 * with a section id. A storyitem link gives a DetailActivity with the item id.
 */
package flipboard.media

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.DetailActivity
import flipboard.activities.SectionActivity
import flipboard.service.FlipboardUrlHandler
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import flipboard.toolbox.HttpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Links handed to FlipboardUrlHandler (as a browser or another app hands them) open the screen they name. */
@RunWith(RobolectricTestRunner::class)
class UrlHandlerTest {
    @get:Rule val flap = FlapStandIn()

    private fun open(link: String): Intent {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val handler = Robolectric.buildActivity(FlipboardUrlHandler::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // The handler only routes: it must finish during setup, so the screen it opens is the one
        // left in the application's started-activity queue.
        assertTrue("the handler closes itself", handler.isFinishing)
        return poll("the screen $link opens") { shadowOf(app).nextStartedActivity }
    }

    @Test
    fun flipboardcnLink_httpLink_andShortLinkResolvedByTheServer_openTheirSections() {
        // %252F decodes once to %2F, so remoteid yields the section id flipboard/topic%2Ftech as
        // the sid extra.
        val section = open("flipboardcn://open/section?remoteid=flipboard%2Ftopic%252Ftech")
        assertEquals(SectionActivity::class.java.name, section.component?.className)
        assertEquals("flipboard/topic%2Ftech", section.getStringExtra("sid"))

        val web = open("https://flipboard.com/@linxiao/city-life")
        assertEquals(SectionActivity::class.java.name, web.component?.className)
        // An https profile address becomes a section id made of resolve/flipboard/url/ followed by
        // the whole address URL-encoded.
        assertEquals("resolve/flipboard/url/" + HttpUtil.urlEncodeUtf8("https://flipboard.com/@linxiao/city-life"), web.getStringExtra("sid"))

        // flip.it links are lengthened by the server into a flipboard://showSection link
        val short = open("https://flip.it/finance")
        assertEquals(SectionActivity::class.java.name, short.component?.className)
        // The server's answer for the short link names the finance topic, which lands as sid
        // flipboard/topic%2Ffinance.
        assertEquals("flipboard/topic%2Ffinance", short.getStringExtra("sid"))
    }

    /** A storyitem link from sstream that names no section (no source, no item_section_id) opens the item. */
    @Test
    fun storyitemLinkWithoutSection_opensTheItem() {
        val item = open("sstream://storyitem/item-1")
        assertEquals(DetailActivity::class.java.name, item.component?.className)
        assertEquals("item-1", item.getStringExtra("extra_current_item"))
    }
}
