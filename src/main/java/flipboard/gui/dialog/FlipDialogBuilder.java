package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Themed alert dialog builder whose custom view sits in a container the caller can style (for
 * example give a background) before or after setView.
 */
public class FlipDialogBuilder extends ThemedDialogBuilder {
    private final FrameLayout container;

    public FlipDialogBuilder(Context context) {
        super(context);
        container = new FrameLayout(context);
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * The view replaces any earlier custom view inside the container.
     */
    @Override
    public AlertDialog.Builder setView(View view) {
        container.removeAllViews();
        container.addView(view);
        return super.setView(container);
    }
}
