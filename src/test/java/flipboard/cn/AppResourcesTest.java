/*
 * Under Robolectric, checks that a color, a string and a drawable resolve through R in the
 * application context; the color's id must also equal a fixed constant.
 */
package flipboard.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource pipeline: src/main/res linked by aapt, read through R with the ids of the checked-in R.java. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void resourcesLoadThroughRWithTheirFixedIds() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals(0x7f060021, R.color.black);
        assertEquals(0xFF000000, context.getColor(R.color.black));
        assertEquals("Flip", context.getString(R.string.app_name));
        // The cast throws ClassCastException unless the drawable is bitmap-backed, so any other
        // drawable type fails the test here.
        BitmapDrawable icon = (BitmapDrawable) context.getDrawable(R.drawable.ic_share);
        assertNotNull(icon.getBitmap());
    }
}
