/*
 * Cancels the pager's sliding by translating each page back by its offset, and fades the page by
 * its distance from the center. For example, position 0.25 gives alpha 0.75, and a position of ±1
 * or beyond gives alpha 0.
 */
package flipboard.gui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CrossfadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float xTransform = page.getWidth() * -position;
        page.setTranslationX(xTransform);

        if (position <= -1.0f || position >= 1.0f) {
            page.setAlpha(0.0f);
        } else if (position == 0.0f) {
            page.setAlpha(1.0f);
        } else {
            page.setAlpha(1.0f - Math.abs(position));
        }
    }
}
