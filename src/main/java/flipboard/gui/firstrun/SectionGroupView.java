/*
 * A LinearLayout row for one first-run section group: after inflation its child views are bound
 * through ButterKnife, and its measured height grows by a fixed dimension scaled by
 * expandFraction. The group image comes either from an http URL through Load or from a bundled
 * drawable through Glide, whose resource name is derived from the image path. Selection state
 * lives in the package-private selected field, which the generated binder's click handler flips.
 * Expansion state is held in expanded and expandFraction; setExpanded jumps the fraction straight
 * to 0 or 1 and cancels any running expand animation.
 */
package flipboard.gui.firstrun;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import androidx.annotation.FloatRange;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ApplicationVersionSignature;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.FirstRunSectionGroup;
import flipboard.util.Load;

public class SectionGroupView extends LinearLayout {
    ImageView sectionGroupImage;
    TextView sectionGroupTitle;
    ImageView foldImage;
    ImageView checkImage;
    View checkBox;

    /**
     * Package-private so the generated binder's click handler can read and flip it.
     */
    boolean selected;
    private OnStateChangeListener stateChangeListener;

    private boolean expanded;

    /**
     * 0 means collapsed and 1 fully expanded; onMeasure multiplies the extra height by this value.
     */
    @FloatRange(from = 0.0, to = 1.0)
    private float expandFraction;
    /**
     * Animates the property named "expandFraction" from 0 to 1 over 200 ms.
     */
    private ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(this, "expandFraction", 0f, 1f).setDuration(200);
    /**
     * Overshoot tension 1; the binder uses it for the check-mark pop animation.
     */
    Interpolator overshootInterpolator = new OvershootInterpolator(1f);

    public SectionGroupView(Context context) {
        super(context);
    }

    public SectionGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public SectionGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must happen before the title is touched; until then every bound field is null.
        ButterKnife.bind(this);
        sectionGroupTitle.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The extra height is the dimension scaled by the fraction and truncated to int: with a
        // 120 px dimension and fraction 0.5, 60 px is added to the measured height.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.first_run_section_content_provider_section_height) * expandFraction));
    }

    private void setSectionImage(FirstRunSectionGroup section) {
        String localName = null;
        // A non-http value is treated as the file name of a bundled drawable.
        if (section.imageURL != null && !section.imageURL.startsWith("http")) {
            int suffixStartPosition = section.imageURL.lastIndexOf(".");
            // Hyphens become underscores and the extension is cut off, so "travel-guides.png"
            // gives "travel_guides"; the cut index was taken before the replace, which is still
            // valid because each replacement keeps the string length.
            localName = section.imageURL.replaceAll("-", "_").substring(0, suffixStartPosition);
        }

        if (section.imageURL != null && (localName != null || section.imageURL.startsWith("http"))) {
            if (section.imageURL.startsWith("http")) {
                Load.with(getContext()).load(section.imageURL).into(sectionGroupImage);
            } else {
                // getIdentifier returns 0 when no drawable has that name.
                int id = getContext().getResources().getIdentifier(localName, "drawable", getContext().getPackageName());
                RequestManager manager = Glide.with(getContext());
                Integer resourceId = id;
                // The signature is tied to the app version, so Glide's cached copy of a bundled
                // drawable is not reused after the app is updated.
                manager.load(resourceId)
                        .apply(RequestOptions.signatureOf(ApplicationVersionSignature.obtain(getContext()))).into(sectionGroupImage);
            }
        }
    }

    private Runnable noOpRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private void setExpandFraction(@FloatRange(from = 0.0, to = 1.0) float expandFraction) {
        this.expandFraction = expandFraction;
        // requestLayout makes onMeasure run again with the new fraction.
        requestLayout();
        if (expanded && stateChangeListener != null) {
            post(noOpRunnable);
        }
    }

    private void setExpanded(boolean expanded) {
        // Acts only on an actual change, so repeated calls with the same value keep the current
        // state and arrow icon.
        if (this.expanded != expanded) {
            this.expanded = expanded;

            if (expandAnimator.isStarted()) {
                // A running animation is cancelled first so it cannot overwrite the fraction set
                // below.
                expandAnimator.cancel();
            }

            if (expanded) {
                foldImage.setImageResource(R.drawable.arrowup);
                // The field is assigned directly rather than through setExpandFraction, so no
                // layout is requested here and the height changes at the next measure pass.
                expandFraction = 1f;
            } else {
                foldImage.setImageResource(R.drawable.arrowdown);
                expandFraction = 0f;
            }
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public interface OnStateChangeListener {
    }

    class ProviderItemViewHolder extends RecyclerView.ViewHolder {
        FLMediaView publisherIcon;
        FLTextView publisherName;

        protected ProviderItemViewHolder() {
            super(null);
        }
    }
}
