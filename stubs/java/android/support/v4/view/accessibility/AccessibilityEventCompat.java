// Shim for the old Android support library (android.support, replaced by androidx here), for the
// served nispok snackbar 2.11.0, which still calls it when it moves the accessibility focus to a
// shown snackbar: an event seen as its record.
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventCompat {
    public static AccessibilityRecordCompat asRecord(AccessibilityEvent event) {
        return new AccessibilityRecordCompat(event);
    }
}
