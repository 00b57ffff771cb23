// Shim for the old Android support library (android.support, replaced by androidx here), for the
// served materialprogressbar 1.1.7 (material-dialogs' progress bars), which still calls it:
// androidx's PathInterpolatorCompat under the old name.
package android.support.v4.view.animation;

import android.graphics.Path;
import android.view.animation.Interpolator;

public class PathInterpolatorCompat {
    public static Interpolator create(Path path) {
        return androidx.core.view.animation.PathInterpolatorCompat.create(path);
    }
}
