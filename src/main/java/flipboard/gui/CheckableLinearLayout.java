package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

/**
 * A row that is checkable as a whole: its checked state is the state of the checkbox child
 * (R.id.checkbox) that ButterKnife binds to {@link #checkable}, so a list in choice mode can check
 * the row.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    public Checkable checkable;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void setChecked(boolean checked) {
        checkable.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkable.isChecked();
    }

    @Override
    public void toggle() {
        checkable.toggle();
    }
}
