// Shim for the old Android support library (android.support, replaced by androidx here), for the
// served material-dialogs 0.8.6.2, which still calls it: the library only checks whether a dialog's scrolling child is one of these (it
// never makes one), so this is androidx's RecyclerView under the old name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
