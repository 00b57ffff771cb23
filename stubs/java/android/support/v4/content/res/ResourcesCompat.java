// Shim for the old Android support library (android.support, replaced by androidx here), for the
// served material-dialogs 0.8.6.2, which still calls it: androidx's ResourcesCompat under the old name.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
