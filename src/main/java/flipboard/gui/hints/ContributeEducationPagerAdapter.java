/*
 * Supplies four pages to a ViewPager that introduce contributing to group magazines. Each page is
 * an EducationWithBackground with a message view over a background. On page 0 the background is
 * large bold text; on pages 1 to 3 it is a remotely loaded image. instantiateItem builds, fills
 * and attaches the page and returns the view itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem removes the key directly.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.util.Load;

public class ContributeEducationPagerAdapter extends PagerAdapter {

    public final Context context;

    public ContributeEducationPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        EducationWithBackground view;
        int messageId;
        switch (position) {
            case 0:
                // Page 0 uses the text layout, whose background child must be an FLTextView for
                // this cast to hold.
                view = (EducationWithBackground) inflater.inflate(
                        R.layout.education_contributor_with_text, container, false);
                TextView textView = (FLTextView) view.background;
                textView.setText(R.string.group_mag_edu_background_text);
                // The long background text then runs past the page edge rather than wrapping.
                textView.setHorizontallyScrolling(true); // single line
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                // A 0.8 multiplier packs lines tighter than the font's default spacing.
                textView.setLineSpacing(0F, 0.8F);
                messageId = R.string.group_mag_edu_text;
                break;
            case 1:
                view = (EducationWithBackground) inflater.inflate(
                        R.layout.education_contributor_with_image, container, false);
                // Pages 1 to 3 share the image layout and differ only in the image URL and the
                // message string.
                FLMediaView imageView1 = (FLMediaView) view.background;
                Load.with(inflater.getContext())
                        .load("http://cdn.media.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card02.jpg")
                        .into(imageView1);
                messageId = R.string.group_mag_inspiration1;
                break;
            case 2:
                view = (EducationWithBackground) inflater.inflate(
                        R.layout.education_contributor_with_image, container, false);
                FLMediaView imageView2 = (FLMediaView) view.background;
                Load.with(inflater.getContext())
                        .load("http://cdn.media.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card03.jpg")
                        .into(imageView2);
                messageId = R.string.group_mag_inspiration2;
                break;
            case 3:
                view = (EducationWithBackground) inflater.inflate(
                        R.layout.education_contributor_with_image, container, false);
                FLMediaView imageView3 = (FLMediaView) view.background;
                Load.with(inflater.getContext())
                        .load("http://cdn.media.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card04.jpg")
                        .into(imageView3);
                messageId = R.string.group_mag_inspiration3;
                break;
            // Positions outside 0 to 3, the range getCount allows, are rejected.
            default:
                throw new IllegalArgumentException("Trying to create view for non-existent position " + position);
        }

        // Each layout's main child must be a ContributorGetStartedView; its message view shows the
        // page's string.
        final ContributorGetStartedView getStartedView = (ContributorGetStartedView) view.main;
        getStartedView.message.setText(messageId);

        // A PagerAdapter must add the page to the container itself; the pager does not attach the
        // returned object.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        // Must match the cases handled in instantiateItem.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
