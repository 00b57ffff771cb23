/*
 * Builds a search-box widget from its own layout and animates it wider: the right piece slides
 * right by a given width while the middle piece stretches by that same width from its left edge.
 * The pieces are found in onFinishInflate, which must run before expandSearchBox.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import flipboard.cn.R;
import flipboard.gui.FLRelativeLayout;

/** Defines a container for the search box and its expand animation. */
public class TOCSearchBoxContainer extends FLRelativeLayout {

    public ImageView middleImage;
    public ImageView rightImage;

    public TOCSearchBoxContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TOCSearchBoxContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.toc_page_search_box, this, true);
    }

    /**
     * Expand the search box for animation.
     *
     * @param duration Animation duration.
     */
    public void expandSearchBox(int handleWidth, long duration, TranslateAnimation.AnimationListener listener) {
        // Expand the search box.
        TranslateAnimation searchBoxSlideAnim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, handleWidth,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        searchBoxSlideAnim.setDuration(duration);
        rightImage.startAnimation(searchBoxSlideAnim);

        // Scaling the middle piece by (width + handleWidth) / width widens it by exactly
        // handleWidth. For example, 200 and 40 give 1.2, matching the right piece's 40 px slide. A
        // middle width of zero gives an infinite or NaN scale.
        float scaleRate = (float) (middleImage.getMeasuredWidth() + handleWidth) / (float) middleImage.getMeasuredWidth();
        Animation alphaAnim = new ScaleAnimation(1.0f,
                scaleRate,
                1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        alphaAnim.setDuration(duration);
        middleImage.startAnimation(alphaAnim);
        // Only the middle animation has a listener; both animations share one duration, so its end
        // marks the end of the whole expansion.
        alphaAnim.setAnimationListener(listener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        middleImage = (ImageView) findViewById(R.id.search_box_middle);
        rightImage = (ImageView) findViewById(R.id.search_box_right);
    }
}
