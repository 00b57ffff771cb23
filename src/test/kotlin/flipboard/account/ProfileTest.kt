/*
 * Checks EditCardActivity's round trip. The screen is started through createIntent for a plain
 * caller and shows its close control. Tapping ok after typing finishes it with RESULT_OK, and the
 * typed text is stored under the key that getInputExtraKey returns.
 */
package flipboard.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import flipboard.activities.EditCardActivity
import flipboard.cn.R
import flipboard.testing.assertOnScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Test
    fun cardTextIsHandedBackToItsCaller() {
        // A bare Activity only supplies the context that createIntent needs; the result is read
        // from the card's shadow, not delivered to the caller.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = Robolectric.buildActivity(EditCardActivity::class.java, EditCardActivity.createIntent(caller, "写点什么", null)).setup().get()
        assertOnScreen(card.findViewById(R.id.close))
        card.findViewById<EditText>(R.id.edit).setText("值得一读")
        card.findViewById<View>(R.id.ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(card).resultCode)
        assertEquals("值得一读", shadowOf(card).resultIntent.getStringExtra(EditCardActivity.getInputExtraKey()))
        assertTrue(card.isFinishing)
    }
}
