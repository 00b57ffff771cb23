/*
 * A promoted video ad tile that stacks a label, a square video frame and a title-and-description
 * block. bind picks what the frame shows: the poster video when its file already sits at the
 * download temp path, otherwise the poster image with a play button, counting a performance event
 * for each fallback reason. It installs two click listeners, one on the frame that starts the
 * video ad activity and one on the whole view that hands the ad to handleAdClick, and each logs
 * the click first. Colors come from the item's hex values unless blend is set. onMeasure fits the
 * frame to the height left under the label and picks small or normal text sizes.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLFlippableVideoView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Download;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.VideoUtil;

import java.io.File;

public class VideoAdItemView extends FLViewGroup implements SectionViewHolder {

    public FLTextView promotedLabel;
    public FrameLayout videoFrame;
    public LinearLayout videoText;
    public ImageView playButton;
    public FLFlippableVideoView videoView;
    public ProgressBar progressBar;
    public FLMediaView fallbackImage;
    public FLTextView title;
    public FLTextView description;

    /**
     * bind stores these so the click listeners can read them when tapped rather than when
     * installed.
     */
    public Section section;
    public FeedItem item;

    /**
     * When true, applyColors uses fixed light colors and the plain bold and normal typefaces
     * instead of the item's own colors and the serif ones; setBlend reapplies the colors at once.
     */
    public boolean blend = false;

    public final void applyColors() {
        int textColor;
        int backgroundColor;
        // Does nothing until bind has stored an item, so the call from onFinishInflate has no
        // effect; promotedLabel is bound before title, so it is set whenever title is.
        if (item != null && title != null && description != null) {
            if (blend) {
                Resources resources = getResources();
                textColor = resources.getColor(R.color.text_black);
                backgroundColor = resources.getColor(R.color.background_light);
                title.setTypeface(FlipboardManager.instance.boldTypeface);
                description.setTypeface(FlipboardManager.instance.normalTypeface);
            } else {
                textColor = ColorFilterUtil.parseHexColor(item.textColor);
                backgroundColor = ColorFilterUtil.parseHexColor(item.backgroundColor);
                title.setTypeface(FlipboardManager.instance.serifBoldTypeface);
                description.setTypeface(FlipboardManager.instance.serifTypeface);
            }
            title.setTextColor(textColor);
            description.setTextColor(textColor);
            promotedLabel.setTextColor(textColor);
            setBackgroundColor(backgroundColor);
        }
    }

    public VideoAdItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAdItemView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    @Nullable
    public static String getPosterVideoUrl(@Nullable FeedItem item) {
        // Returns null if the item, its poster image or its video URL is missing; otherwise
        // returns the URL after replaceCdnHost with false.
        if (item != null && item.posterImage != null && item.posterImage.videoURL != null) {
            return FlipboardUtil.replaceCdnHost(item.posterImage.videoURL, false);
        }
        return null;
    }

    @Override
    public void bind(@NonNull Section section, @NonNull FeedItem item) {
        this.section = section;
        this.item = item;

        String videoPosterUrl = getPosterVideoUrl(item);
        if (videoPosterUrl != null) {
            // Only a file already at the temp path for this URL is played; bind starts no
            // download, so a missing file goes straight to the fallback.
            File file = Download.getTempFile(videoPosterUrl);
            if (file.exists()) {
                videoView.setVideoFile(file);
            } else {
                FlipboardUsageManager.submitPerformanceCount(
                        UsageEvent.EventAction.unwanted, "promoted_video_download_unavailable_while_showing", 1);
                showFallbackImage();
            }
        } else {
            FlipboardUsageManager.submitPerformanceCount(
                    UsageEvent.EventAction.unwanted, "promoted_video_null_while_showing", 1);
            showFallbackImage();
        }
        // Both listeners read the item and section fields at tap time, so after a rebind a tap
        // acts on the newest item.
        videoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Ad.VideoInfo videoInfo = VideoAdItemView.this.item.videoInfo;
                // Taps on the frame are consumed by this listener and never reach the whole-view
                // listener below, even when videoInfo is null and nothing happens.
                if (videoInfo != null) {
                    FLAdManager.logAdClick(videoInfo.clickValue, videoInfo.clickTrackingUrls, VideoAdItemView.this.item.impressionId);
                    VideoUtil.startVideoAdActivity(getContext(), VideoAdItemView.this.item.videoInfo);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A tap elsewhere logs the item's own click value and tracking URLs, then passes
                // the section, flintAd and sourceURL to handleAdClick.
                FLAdManager.logAdClick(VideoAdItemView.this.item.clickValue,
                        VideoAdItemView.this.item.clickTrackingUrls,
                        VideoAdItemView.this.item.impressionId);
                FLAdManager.handleAdClick(getContext(),
                        VideoAdItemView.this.section,
                        VideoAdItemView.this.item.flintAd,
                        VideoAdItemView.this.item.sourceURL);
            }
        });

        // This runs after item is set, so the guard in applyColors passes and the item's colors
        // take effect.
        applyColors();

        title.setText(this.item.title);
        description.setText(this.item.description);

        setTag(item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        return false;
    }

    @Override
    public void setActionClickListener(int which, OnClickListener listener) {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        applyColors();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();

        // The stack starts at y 0 and ignores top padding; each child's top is the bottom of the
        // one laid out before it, and left and right padding bound every child horizontally.
        int y = 0;
        layoutTopAligned(promotedLabel, y, paddingLeft, width - paddingRight, 0);

        y = promotedLabel.getBottom();
        layoutTopAligned(videoFrame, y, paddingLeft, width - paddingRight, Gravity.CENTER);

        y = videoFrame.getBottom();
        layoutTopAligned(videoText, y, paddingLeft, width - paddingRight, Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildNoMargins(promotedLabel, widthMeasureSpec, heightMeasureSpec);

        // With width 1000, height 1200 and a label of 100, 1100 is left; 80% of that is 880, which
        // is below 1000, so isSmall is true and the frame is 880 square. With height 1500, the
        // limit is 1120, the min is 1000 and isSmall is false, so the frame fills the width.
        final int videoViewMaxHeight = height - promotedLabel.getMeasuredHeight();
        final int videoViewWidth = Math.min((int) (videoViewMaxHeight * 0.8), width);
        final boolean isSmall = width > videoViewWidth;
        final int videoViewSize = isSmall ? videoViewWidth : width;

        measureChildNoMargins(videoFrame,
                MeasureSpec.makeMeasureSpec(videoViewSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(videoViewSize, MeasureSpec.EXACTLY));

        // This is the height left for the text after the label and frame; it is passed with
        // UNSPECIFIED, so the text block is measured without a height limit.
        final int videoTextMaxHeight = videoViewMaxHeight - videoFrame.getMeasuredHeight();

        int titleTextSize;
        int descriptionTextSize;
        int videoTextPaddingHorizontal;
        int videoTextPaddingVertical;
        Resources res = getResources();
        if (isSmall) {
            titleTextSize = res.getDimensionPixelSize(R.dimen.video_title_text_small);
            descriptionTextSize = res.getDimensionPixelSize(R.dimen.video_description_title_small);
            videoTextPaddingHorizontal = res.getDimensionPixelSize(R.dimen.video_horizontal_padding_small);
            videoTextPaddingVertical = res.getDimensionPixelSize(R.dimen.video_vertical_padding_small);
        } else {
            titleTextSize = res.getDimensionPixelSize(R.dimen.video_title_text_normal);
            descriptionTextSize = res.getDimensionPixelSize(R.dimen.video_description_title_normal);
            videoTextPaddingHorizontal = res.getDimensionPixelSize(R.dimen.video_horizontal_padding_normal);
            videoTextPaddingVertical = res.getDimensionPixelSize(R.dimen.video_vertical_padding_normal);
        }
        // The sizes are already in pixels from getDimensionPixelSize, hence COMPLEX_UNIT_PX; they
        // and the padding are reset on every measure pass.
        title.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        description.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        videoText.setPadding(
                videoTextPaddingHorizontal,
                videoTextPaddingVertical,
                videoTextPaddingHorizontal,
                videoTextPaddingVertical);
        measureChildNoMargins(videoText,
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(videoTextMaxHeight, MeasureSpec.UNSPECIFIED));

        // The view always takes the full spec sizes, whatever its children measured.
        setMeasuredDimension(width, height);
    }

    public void setBlend(boolean blend) {
        this.blend = blend;
        applyColors();
    }

    /**
     * Loads item.posterImage only when it is non-null. This is also reached when getPosterVideoUrl
     * returned null, including when the poster image itself is missing.
     */
    public void showFallbackImage() {
        if (item.posterImage != null) {
            Load.with(getContext())
                    .loadUrl(item.posterImage.mediumURL)
                    .into(fallbackImage);
        }
        // The fallback image and play button replace the video view and its progress bar, whether
        // or not a poster image was loaded above.
        fallbackImage.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }
}
