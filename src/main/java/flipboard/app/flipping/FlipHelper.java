/*
 * Returns the full physical display height in pixels, read with getRealMetrics so system bars are
 * counted.
 */
package flipboard.app.flipping;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class FlipHelper {
    public static int getRealScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        return realMetrics.heightPixels;
    }
}
