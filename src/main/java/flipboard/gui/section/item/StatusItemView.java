/*
 * Lays out one status post card: an attribution row, the status text, a social attribution row and
 * an action bar at the bottom. bind stores the feed item and fills the children, and onMeasure
 * reads that item's original text, so bind must run before the first measure. onMeasure measures
 * the fixed rows first, gives the text whatever height is left, and picks large, normal or small
 * text from a rough area estimate. onLayout stacks the attribution, text and social rows centered
 * vertically and places the action bar against the bottom edge.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FLTextUtil;
import flipboard.util.Log;

public class StatusItemView extends ViewGroup implements SectionViewHolder {
    public FLTextView statusText;
    public Attribution attribution;
    public AttributionSocial attributionSocial;
    ItemActionBar itemActionBar;

    FeedItem feedItem;

    /**
     * Gap between the attribution row and the text, used in both onMeasure and onLayout so the
     * measured and placed heights agree.
     */
    private final int miniSpace = getResources().getDimensionPixelSize(R.dimen.item_space_mini);


    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        // Fills the four child fields through the generated binder; measure and layout use them,
        // so they are null until inflation finishes.
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own size comes from the default measurement; the rest of this method only
        // measures the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int contentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        attribution.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
        // Each fixed row's height is taken from the budget left for the text, which can go
        // negative here and is clamped below.
        contentHeight -= attribution.getMeasuredHeight() + miniSpace;

        // The action bar and social row take exactly the content width, while the attribution row
        // and text take at most that width.
        itemActionBar.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
        contentHeight -= itemActionBar.getMeasuredHeight();

        attributionSocial.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
        contentHeight -= attributionSocial.getMeasuredHeight();

        // Keeps the text's height spec from being negative when the fixed rows already use the
        // whole height.
        contentHeight = Math.max(contentHeight, 0);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float densityScale = displayMetrics.density;

        // Pixels are converted to dp so the area test does not depend on screen density, e.g. 1080
        // px at density 3 gives 360 dp.
        float containerWidth = contentWidth / densityScale;
        float containerHeight = contentHeight / densityScale;
        //Using area is not an ideal way to decide the text size.
        // We should try all to make the text fill the container.
        float containerArea = containerWidth * containerHeight;

        String statusTextString = feedItem.getOriginal().getPlainText();
        // With null text both required areas stay 0, so the choice depends only on the 160000
        // threshold.
        int requiredAreaForLargeText = 0;
        int requiredAreaForNormalText = 0;
        if (statusTextString != null) {
            int largeTextSize = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_status_text_large) / densityScale);
            int normalTextSize = (int) (FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.section_status_text_normal) / densityScale);
            // Assume the average character occupies 0.8 em
            int maxCharPerRowLargeText = (int) (containerWidth / largeTextSize / 0.8f);
            int neededLinesLargeText = (int) Math.ceil((float) statusTextString.length() / maxCharPerRowLargeText);
            int maxCharPerRowNormalText = (int) (containerWidth / normalTextSize / 0.8f);
            int neededLinesNormalText = (int) Math.ceil((float) statusTextString.length() / maxCharPerRowNormalText);

            // Line height is taken as the text size times the ratio of scaledDensity to density,
            // which follows the user's font scale; 6 lines × 360 × 24 at scale 1 need 51840 dp².
            requiredAreaForLargeText = (int) ((neededLinesLargeText * containerWidth) * largeTextSize * displayMetrics.scaledDensity / densityScale);
            requiredAreaForNormalText = (int) ((neededLinesNormalText * containerWidth) * normalTextSize * displayMetrics.scaledDensity / densityScale);
        }
        // Large text also needs a container above 160000 dp²: 360 × 450 = 162000 qualifies, but
        // 360 × 400 = 144000 does not. Small is used when even normal text is estimated not to
        // fit.
        if (containerArea >= requiredAreaForLargeText && containerArea > 160000) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_large));
        } else if (containerArea >= requiredAreaForNormalText) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_normal));
        } else {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.section_status_text_small));
        }
        // The text is measured only after its size is set, so its measured height reflects the
        // chosen size.
        statusText.measure(
                MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
    }

    void setTextSizes(int size) {
        // The dimension resources already give pixel values, so the unit is px.
        statusText.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The full view height, padding included, is the span the block is centered in.
        int contentHeight = b - t;
        // The action bar's height counts toward the centered block, although the bar itself is
        // placed at the bottom below.
        int totalBlockHeight = attribution.getMeasuredHeight() + miniSpace +
                statusText.getMeasuredHeight() +
                itemActionBar.getMeasuredHeight() +
                attributionSocial.getMeasuredHeight();
        // Example: an 800 px view with a 500 px block starts at 150. If the block is taller than
        // the view, this is negative and the top rows start above the view's top.
        int blockTop = (contentHeight - totalBlockHeight) / 2;
        int blockLeft = getPaddingLeft();
        attribution.layout(blockLeft, blockTop,
                blockLeft + attribution.getMeasuredWidth(),
                blockTop + attribution.getMeasuredHeight());
        blockTop += attribution.getMeasuredHeight() + miniSpace;

        statusText.layout(blockLeft, blockTop,
                blockLeft + statusText.getMeasuredWidth(),
                blockTop + statusText.getMeasuredHeight());
        blockTop += statusText.getMeasuredHeight();

        attributionSocial.layout(blockLeft, blockTop,
                blockLeft + attributionSocial.getMeasuredWidth(),
                blockTop + attributionSocial.getMeasuredHeight());


        // The action bar sits flush with the bottom edge, ignoring bottom padding, and starts at x
        // = 0 rather than at the left padding.
        blockTop = contentHeight - itemActionBar.getMeasuredHeight();
        itemActionBar.layout(0, blockTop,
                blockLeft + itemActionBar.getMeasuredWidth(),
                blockTop + itemActionBar.getMeasuredHeight());

    }

    /**
     * Action clicks are not handled by this card, and no index is selectable.
     */
    @Override
    public final void setActionClickListener(int index, View.OnClickListener listener) {

    }

    @Override
    public final boolean isItemSelectable(int index) {
        return false;
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        // The item is stored even if it is not a status, so onMeasure can still read its text.
        feedItem = item;

        // A non-status item is only logged, and the children keep whatever they showed before.
        if (!item.isStatus()) {
            Log.main.warning("StatusItemView got a FeedItem that is not a status: %s", item);
        } else {
            this.setTag(item);
            FeedItem original = item.getOriginal();

            String statusTextString = original.getPlainText();
            if (TextUtils.isEmpty(statusTextString) && original.urls != null && !original.urls.isEmpty()) {
                // Fall back to the first URL when the status has no text.
                statusTextString = original.urls.get(0);
            }
            // Link spans in the text use the link_blue color.
            statusText.setText(FLTextUtil.linkifyText(statusTextString, null, section, item.flintAd, null, getResources().getColor(R.color.link_blue)));

            attribution.bind(section, item);
            itemActionBar.bind(section, item);

            // Items with a double-chin attribution show the full social row; others show only its
            // buttons. The social row is bound to the original item, while the attribution and
            // action bar get the wrapping item.
            if (item.hasDoubleChinAttribution()) {
                attributionSocial.setOnlyShowSocialButtons(false);
            } else {
                attributionSocial.setOnlyShowSocialButtons(true);
            }
            attributionSocial.bind(section, original);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
