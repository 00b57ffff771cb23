// Shim for the old Android support library (android.support, replaced by androidx here), for the
// served nispok snackbar 2.11.0 (see AccessibilityEventCompat): an accessibility record.
package android.support.v4.view.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private final AccessibilityRecord record;

    public AccessibilityRecordCompat(Object record) {
        this.record = (AccessibilityRecord) record;
    }

    public void setSource(View source) {
        record.setSource(source);
    }
}
