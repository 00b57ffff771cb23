/*
 * A tappable first-run picker tile that shows a magazine's cover image, a darkening mask, its
 * title and a check mark. Its views and colours are filled in by ButterKnife in onFinishInflate,
 * so bindMagazine, setSelected and onTouchEvent rely on inflation having finished. Selection lives
 * in two places: the view's selected flag and the bound magazine's isSelected, which setSelected
 * keeps in step.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.gui.FLMediaView;
import flipboard.model.Magazine;
import flipboard.util.Load;
import flipboard.util.TouchFeedbackHelper;

public class TopicPickerMagazineTile extends FrameLayout {
    public FLMediaView backgroundImageView;
    public View backgroundImageMaskView;
    public TextView titleView;
    public View checkedView;

    public int colorDarkeningMaskGray40;
    public int colorGrayMedium;

    public TouchFeedbackHelper touchFeedbackHelper;
    public Magazine magazine;

    public TopicPickerMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindMagazine(Magazine magazine, boolean isPlaceholder) {
        this.magazine = magazine;

        backgroundImageView.reset();

        if (magazine.image != null) {
            final int[] dominantColors = magazine.image.getDominantColors();
            // The image's first dominant colour fills the tile while the large image loads; if it
            // reports no colours, medium gray is used instead.
            final ColorDrawable placeholder = new ColorDrawable(dominantColors.length > 0 ? dominantColors[0] : colorGrayMedium);

            Load.with(getContext())
                    .placeholder(placeholder)
                    .load(magazine.image.getLargestAvailableUrl())
                    .into(backgroundImageView);

            Load.with(getContext())
                    .load(magazine.image.getSmallestAvailableUrl())
                    .into(backgroundImageView);
        }

        // Placeholder tiles keep the image but drop the mask background and the title; real tiles
        // get the darkening mask colour and the magazine title.
        if (isPlaceholder) {
            backgroundImageMaskView.setBackgroundResource(0);
            titleView.setText(null);
        } else {
            backgroundImageMaskView.setBackgroundColor(colorDarkeningMaskGray40);
            titleView.setText(magazine.title);
        }
        // Restores the check mark from the magazine's stored state, which setSelected then writes
        // back unchanged.
        setSelected(magazine.isSelected);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // onTouchEvent forwards every event to this helper, so it must be created here alongside
        // binding.
        touchFeedbackHelper = new TouchFeedbackHelper(this, 0.95f, 100L);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchFeedbackHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // magazine is null until bindMagazine runs, so selecting before that changes only the view
        // and check mark.
        if (this.magazine != null) this.magazine.isSelected = selected;
        checkedView.setVisibility(selected ? VISIBLE : GONE);
    }
}
