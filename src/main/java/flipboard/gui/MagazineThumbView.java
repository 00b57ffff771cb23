/*
 * Thumbnail container whose checkmark child is shown or hidden with its selected flag, and whose
 * subtitle child can show an author byline.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.cn.R;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

/**
 * A view that shows a checkmark when selected.
 */
public class MagazineThumbView extends FLRelativeLayout {

    public MagazineThumbView(Context context) {
        super(context);
    }

    public MagazineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean selected;

    @Override
    public void setSelected(boolean isSelected) {
        // Only a change of the flag touches the view tree. A missing checkmark child is ignored,
        // but the flag is still stored.
        if (this.selected != isSelected) {
            this.selected = isSelected;
            View v = findViewById(R.id.checkmark);
            if (v != null) {
                AndroidUtil.setVisibility(v, isSelected ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setAuthor(String name) {
        // A null name leaves the subtitle as it was. Otherwise the subtitle is made visible and
        // filled with the localized byline built from the name.
        if (name != null) {
            FLTextIntf author = (FLTextIntf) findViewById(R.id.subtitle);
            author.setVisibility(View.VISIBLE);

            author.setText(Format.format(getResources().getString(R.string.toc_magazine_byline), name));
        }
    }
}
