package flipboard.gui.hints;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A hint bubble laid over a screen element. Offsets move it from its laid-out place; dismiss
 * fades it out.
 */
public class FLHintView extends FrameLayout {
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
