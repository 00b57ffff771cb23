/*
 * Horizontal scroll view that reports each new horizontal scroll offset to one optional listener;
 * the vertical and previous offsets are not passed on.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    public OnScrollChangedListener scrollListener;
    public interface OnScrollChangedListener{
        void onScrolled(int x);
    }
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, scroll changes are only handled by the base class; the listener
        // receives only the new left offset.
        if(scrollListener!=null){
            scrollListener.onScrolled(l);
        }
    }
    public CustomHorizontalScrollView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        scrollListener=listener;
    }

}
