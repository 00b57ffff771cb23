/*
 * A scrubber bar for paging through a section: an audio button on the left, a seek bar between two
 * labels centred in the middle, a loading spinner after the right label and a compose button on
 * the right. The seek bar's range is fixed at 10000 in onFinishInflate, and setPosition maps a
 * page index linearly into that range while onProgressChanged maps user drags back to an index and
 * reports changes to the ScrubberListener. onMeasure sizes the seek bar from a dot drawable's
 * width times the page count, and onLayout places every child bottom-aligned in a band as tall as
 * the tallest child. drawForPage paints the whole bar for any page onto a given canvas by moving
 * the seek bar there for the duration of the draw.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLStaticTextView;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FlipboardUtil;

public class SectionScrubber extends ViewGroup implements SeekBar.OnSeekBarChangeListener {
    public FLBusyView spinner;
    public SeekBar seekBar;
    public FLStaticTextView leftLabel;
    public FLStaticTextView rightLabel;
    public View composeButton;
    public View audioButton;
    /**
     * Page count used in the index-to-progress mapping and, in onMeasure, to size the seek bar.
     */
    public int numberOfPages = 5;
    /**
     * Current page index, kept in step with the seek bar's progress by setPosition and
     * onProgressChanged.
     */
    public int position;
    /**
     * Filled in by onMeasure with the tallest child height that it computes there.
     */
    public int maxChildHeight;
    public ScrubberListener listener;

    public SectionScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Includes every child, so it reflects whatever measured heights the last measure pass left.
     */
    public final int computeMaxChildHeight() {
        int max = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            max = Math.max(getChildAt(i).getMeasuredHeight(), max);
        }
        return max;
    }

    /**
     * Draws the children straight onto the given canvas, each translated to its own layout
     * position, so it relies on a completed layout pass. It is used to render the bar for pages
     * other than the current one.
     */
    public void drawForPage(Canvas canvas, int pageNumber) {
        FlipboardUtil.assertUiThread("SectionScrubber:drawForPage");

        if (audioButton.getVisibility() == View.VISIBLE) {
            canvas.save();
            canvas.translate(audioButton.getLeft(), audioButton.getTop());
            audioButton.draw(canvas);
            canvas.restore();
        }
        if (leftLabel.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate(leftLabel.getLeft(), leftLabel.getTop());
            leftLabel.draw(canvas);
            canvas.restore();
        }
        if (rightLabel.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate(rightLabel.getLeft(), rightLabel.getTop());
            rightLabel.draw(canvas);
            canvas.restore();
        }
        if (composeButton.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate(composeButton.getLeft(), composeButton.getTop());
            composeButton.draw(canvas);
            canvas.restore();
        }
        int oldPosition = position;
        // Moves the thumb to the requested page for this draw only. setProgress may call
        // onProgressChanged, but with fromUser false, so the listener is not told.
        setPosition(pageNumber);
        canvas.save();
        canvas.translate(seekBar.getLeft(), seekBar.getTop());
        seekBar.draw(canvas);
        // Restores the real page so the live scrubber is unchanged after drawing.
        setPosition(oldPosition);
        canvas.restore();
    }


    // Centers the child vertically within maxHeight, aligned to the bottom of this view.
    public final int[] computeTopAndBottom(View child, int maxHeight, int thisHeight) {
        // Example: maxHeight 40, child height 20, thisHeight 100 gives heightDifference 20, top
        // 100 - 10 - 20 = 70 and bottom 90, centring the child in the 40px band from 60 to 100.
        int heightDifference = maxHeight - child.getMeasuredHeight();
        int top = (thisHeight - (heightDifference / 2)) - child.getMeasuredHeight();
        int bottom = top + child.getMeasuredHeight();
        return new int[]{top, bottom};
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        leftLabel = (FLStaticTextView) findViewById(R.id.section_scrubber_left_label);
        rightLabel = (FLStaticTextView) findViewById(R.id.section_scrubber_right_label);
        seekBar = (SeekBar) findViewById(R.id.section_scrubber);
        seekBar.setOnSeekBarChangeListener(this);
        // 10000 steps are the progress scale shared by setPosition and onProgressChanged.
        seekBar.setMax(10000);
        spinner = (FLBusyView) findViewById(R.id.section_scrubber_spinner);
        composeButton = findViewById(R.id.section_scrubber_compose);
        audioButton = findViewById(R.id.section_scrubber_audio);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxHeight = computeMaxChildHeight();
        int thisHeight = b - t;
        // The combined width of the compose button and spinner is reserved on both sides so the
        // middle group stays centred.
        int spinnersWidth = composeButton.getMeasuredWidth() + spinner.getMeasuredWidth();

        int[] topBottom = computeTopAndBottom(audioButton, maxHeight, thisHeight);
        audioButton.layout(l, topBottom[0], l + audioButton.getMeasuredWidth(), topBottom[1]);

        // Width left over after the reserved side widths, both labels, the seek bar and two
        // item_space gaps; half of it goes before the left label.
        int extraSpace = (r - l) - (spinnersWidth * 2) - (leftLabel.getMeasuredWidth() + seekBar.getMeasuredWidth() + rightLabel.getMeasuredWidth() + (2 * getResources().getDimensionPixelSize(R.dimen.item_space)));
        int offset = l + spinnersWidth + (extraSpace / 2);
        if (leftLabel.getVisibility() != GONE) {
            topBottom = computeTopAndBottom(leftLabel, maxHeight, thisHeight);
            leftLabel.layout(offset, topBottom[0], offset + leftLabel.getMeasuredWidth(), topBottom[1]);
        }
        // The offset advances past the left label's width even when the label is GONE.
        offset += leftLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);

        topBottom = computeTopAndBottom(seekBar, maxHeight, thisHeight);
        seekBar.layout(offset, topBottom[0], offset + seekBar.getMeasuredWidth(), topBottom[1]);
        offset += seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);

        if (rightLabel.getVisibility() != GONE) {
            topBottom = computeTopAndBottom(rightLabel, maxHeight, thisHeight);
            rightLabel.layout(offset, topBottom[0], offset + rightLabel.getMeasuredWidth(), topBottom[1]);
        }
        // The spinner sits after the right label with the smaller item_space_mini gap.
        offset += rightLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space_mini);

        topBottom = computeTopAndBottom(spinner, maxHeight, thisHeight);
        spinner.layout(offset, topBottom[0], offset + spinner.getMeasuredWidth(), topBottom[1]);

        if (composeButton.getVisibility() != GONE) {
            topBottom = computeTopAndBottom(composeButton, maxHeight, thisHeight);
            // The compose button is pinned to the right edge instead of following the offset.
            offset = r - composeButton.getMeasuredWidth();
            composeButton.layout(offset, topBottom[0], offset + composeButton.getMeasuredWidth(), topBottom[1]);
        }
    }

    /**
     * Valid only after onMeasure, which recomputes it.
     */
    public int getMeasuredChildHeight() {
        return maxChildHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width comes from the spec; the height is used as given at the end.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Reset so a shrinking child lowers the value on remeasure.
        maxChildHeight = 0;

        int anySpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Both labels are measured only when the left one is visible, since hideLabels hides them
        // together.
        if (leftLabel.getVisibility() != View.GONE) {
            leftLabel.measure(anySpec, anySpec);
            rightLabel.measure(anySpec, anySpec);
        }

        if (composeButton.getVisibility() != View.GONE) {
            composeButton.measure(anySpec, anySpec);
        }

        // The spinner is measured as a square whose side is the compose button's measured height.
        int squareSpec = MeasureSpec.makeMeasureSpec(composeButton.getMeasuredHeight(), MeasureSpec.EXACTLY);
        spinner.measure(squareSpec, squareSpec);

        int spinnersWidth = composeButton.getMeasuredWidth() + spinner.getMeasuredWidth();

        audioButton.measure(anySpec, anySpec);

        maxChildHeight = Math.max(maxChildHeight, spinner.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, composeButton.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, audioButton.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, rightLabel.getMeasuredHeight());

        // Example: spinnersWidth 80 and item_space 10 give extraSpace 100; with width 1000, labels
        // 50 each and item_space_mini 5, maxSeekBarWidth is 1000 - 50 - 50 - 200 - 5 = 695.
        int extraSpace = spinnersWidth + 2 * getResources().getDimensionPixelSize(R.dimen.item_space);
        int maxSeekBarWidth = width - leftLabel.getMeasuredWidth() - rightLabel.getMeasuredWidth() - (2 * extraSpace) - getResources().getDimensionPixelSize(R.dimen.item_space_mini);
        ViewGroup.LayoutParams p = seekBar.getLayoutParams();
        // Uses the layout's fixed height as an exact spec, so the seek bar needs a pixel height in
        // its layout params.
        int seekBarHeight = p.height;
        maxChildHeight = Math.max(maxChildHeight, seekBarHeight);
        final int seekBarTapsWidth = ResourcesCompat.getDrawable(getResources(), R.drawable.scrub_graydot_single, null).getMinimumWidth();
        int preferredSeekBarWidth = seekBarTapsWidth * numberOfPages;
        // Example: a dot 20px wide and 5 pages prefer a 100px bar, well under the 695px limit
        // above.
        int seekBarWidth = Math.min(preferredSeekBarWidth, maxSeekBarWidth);
        seekBar.measure(MeasureSpec.makeMeasureSpec(seekBarWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(seekBarHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }


    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Example: 5 pages and progress 6000 give round(4 * 0.6) = round(2.4) = 2.
            int pageToLoad = (int) Math.round((numberOfPages - 1) * 1.0 / 10000.0 * progress);
            if (listener != null) {
                // Only reports when the rounded page changes, so drags within one page's range
                // raise no event; with no listener, position stays put.
                if (pageToLoad != position) {
                    position = pageToLoad;
                    listener.onPositionSelected(position);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
        // Reports the touch end to the applog tracker before telling the listener that scrubbing
        // stopped.
        Tracker.onStopTrackingTouch(seekBar);
        if (listener != null) {
            listener.onScrubbingStopped();
        }
    }

    public void setLoading(boolean loading) {
        FlipboardUtil.assertUiThread("SectionScrubber:setLoading");
        // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not shift while
        // loading.
        spinner.setVisibility(loading ? VISIBLE : View.INVISIBLE);
    }

    public void setNumberOfPages(int numberOfPages) {
        FlipboardUtil.assertUiThread("SectionScrubber:setNumberOfPages");

        if (numberOfPages == this.numberOfPages) {
            return;
        }
        this.numberOfPages = numberOfPages;
        // The seek bar's width depends on the page count in onMeasure, so it needs a new layout.
        seekBar.requestLayout();
        // The same index maps to a different progress value under the new count, so the thumb is
        // placed again.
        setPosition(this.position);
    }

    public void setPosition(int newPosition) {
        FlipboardUtil.assertUiThread("SectionScrubber:setPosition");
        // Example: page 2 of 5 gives 2 / 4 * 10000 = 5000.
        float position = (newPosition * 1.0f / (numberOfPages - 1)) * seekBar.getMax();
        seekBar.setProgress(Math.round(position));
        this.position = newPosition;
    }

    public void setScrubberListener(ScrubberListener scrubberListener) {
        listener = scrubberListener;
    }

    public void hideLabels() {
        // Both labels are hidden together, which keeps them in step with onMeasure's choice to
        // measure them together.
        if (leftLabel.getVisibility() != GONE) {
            leftLabel.setVisibility(GONE);
            rightLabel.setVisibility(GONE);
        }
    }

    public void setComposeVisible(boolean visible) {
        FlipboardUtil.assertUiThread("SectionScrubber:showCompose");
        if (visible) {
            composeButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button measured, so the spinner's square size and the side
            // reserve stay the same.
            composeButton.setVisibility(View.INVISIBLE);
        }
    }

    public void updateAudioControl() {
        if (FLAudioManager.instance != null) {
            FLAudioManager.log.d("updateAudioControl in Scrubber %s - %s", FLAudioManager.instance, FLAudioManager.instance.isPlaying());
        }
        FLAudioManager manager = FLAudioManager.instance;
        // The audio button is shown only while the audio manager exists and is playing.
        if (manager != null && manager.isPlaying()) {
            AndroidUtil.setVisibility(audioButton, View.VISIBLE);
        } else {
            AndroidUtil.setVisibility(audioButton, View.INVISIBLE);
        }
    }

    /**
     * onPositionSelected gets a page index during user drags; onScrubbingStopped fires when the
     * touch ends.
     */
    public interface ScrubberListener {
        void onPositionSelected(int page);

        void onScrubbingStopped();
    }
}
