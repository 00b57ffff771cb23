package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Platform alert dialog builder with the light device-default dialog theme, so dialogs opened from
 * screens without an app dialog theme (e.g. the widget configuration) still look alike.
 */
public class ThemedDialogBuilder extends AlertDialog.Builder {

    public ThemedDialogBuilder(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
