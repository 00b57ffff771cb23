package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A hint bubble laid over a screen element. Offsets move it from its laid-out place; dismiss
 * fades it out.
 */
public class FLHintView extends FrameLayout {
    /** The hint's text, created on the first setContent. */
    public TextView contentView;

    public FLHintView(Context context) {
        this(context, null);
    }

    public FLHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves the hint by offsets[0] dp sideways and offsets[1] dp down. */
    public void setOffsets(float[] offsets) {
        float density = getResources().getDisplayMetrics().density;
        setTranslationX(offsets.length > 0 ? offsets[0] * density : 0f);
        setTranslationY(offsets.length > 1 ? offsets[1] * density : 0f);
    }

    public void setContent(CharSequence content) {
        if (contentView == null) {
            contentView = new TextView(getContext());
            addView(contentView);
        }
        contentView.setText(content);
    }

    /** Moves the hint by x dp sideways and y dp down. */
    public void setUplift(float x, float y) {
        setOffsets(new float[]{x, y});
    }

    /** Shows the hint, moved by x dp sideways and y dp down. */
    public void show(float x, float y) {
        setUplift(x, y);
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        dismiss(this);
    }

    /** Fades the hint out and then removes it from the layout (GONE). */
    public static void dismiss(final View hintView) {
        hintView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hintView.setVisibility(View.GONE);
                hintView.setAlpha(1f);
            }
        });
    }
}
