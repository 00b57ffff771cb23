/*
 * Shows a centered row of ad buttons over an optional gradient background. `setButtons` rebuilds
 * the button children from the ad's button info and keeps `buttonViews` and `buttonColors` in step
 * by index. `onMeasure` gives every button the same size: the largest natural size among them,
 * with each width capped at an equal share of the row. `onLayout` centers the row, and
 * `dispatchDraw` paints a rounded outline in each button's color beneath the buttons. A click
 * either plays the ad video, using the info passed to `setVideoInfo`, or hands the button's URL to
 * the ad click handling.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.util.Load;
import flipboard.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

public class AdButtonGroup extends ViewGroup {
	/**
	 * Button children in display order; entry i pairs with entry i of buttonColors, which
	 * dispatchDraw relies on.
	 */
	public final List<View> buttonViews;
	public final List<Integer> buttonColors;
	public final Paint outlinePaint;
	public final RectF buttonBounds;
	/**
	 * Added as the first child so it draws beneath the buttons; it stays hidden when there are no
	 * buttons or the gradient is disabled.
	 */
	public final View backgroundView;
	public final int cornerRadius;
	public final int gapWidth;
	/**
	 * Read when a button is clicked, not when it is created, so calling setVideoInfo after
	 * setButtons still takes effect.
	 */
	public Ad.VideoInfo videoInfo;
    public Ad ad;

	public AdButtonGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdButtonGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.buttonViews = new ArrayList<>(2);
		this.buttonColors = new ArrayList<>(2);
		this.buttonBounds = new RectF();

		outlinePaint = new Paint();
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ad_buttons_outline_stroke_width));
		cornerRadius = getResources().getDimensionPixelSize(R.dimen.ad_buttons_corner_radius);
		gapWidth = getResources().getDimensionPixelSize(R.dimen.ad_buttons_gap_width);

		backgroundView = new View(context);
		backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backgroundView.setBackgroundResource(R.drawable.gradient_ad_buttons);
		addView(backgroundView);
	}

	/**
	 * Only the previous buttons are removed, never backgroundView; a null buttonInfo or button
	 * list leaves the group empty with the background hidden.
	 */
	synchronized public void setButtons(final Section section, Ad.ButtonInfo buttonInfo, final List<String> trackingUrls, final String impressionId) {
		for (View buttonView : buttonViews) {
			removeView(buttonView);
		}
		buttonViews.clear();
		buttonColors.clear();

        boolean hideBackground = true;

		if (buttonInfo != null && buttonInfo.buttons != null) {
			FLAdManager.log.debug("ad has buttons: %s", buttonInfo);
			for (final Ad.Button button : buttonInfo.buttons) {
				View buttonView = createButtonView(section, button, trackingUrls, impressionId);
				buttonViews.add(buttonView);
				buttonColors.add(button.getColor());
				addView(buttonView);
			}
            // The gradient is shown only when buttons exist and the ad does not disable it.
            hideBackground = buttonInfo.disable_gradient;
		}

		backgroundView.setVisibility(hideBackground ? GONE : VISIBLE);
	}

	public final View createButtonView(final Section section, final Ad.Button button, final List<String> trackingUrls, final String impressionId) {
		View buttonView = View.inflate(getContext(), R.layout.ad_button, null);
		FLMediaView icon = (FLMediaView) buttonView.findViewById(R.id.image);
		FLStaticTextView buttonText = (FLStaticTextView) buttonView.findViewById(R.id.text);

		if (button.icon_url != null) {
			Load.with(getContext()).load(button.icon_url).into(icon);
		} else {
			icon.setVisibility(GONE);
		}
		int color = button.getColor();
		// Forces full opacity but keeps the RGB, so a color of 0x80FF0000 draws its text as
		// 0xFFFF0000.
		buttonText.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
		buttonText.setText(button.text);

		// Every click is logged first; a video button with video info but no URL is logged yet
		// opens nothing.
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@NonNull View v) {
				Tracker.onClick(v);
				FLAdManager.logAdClick(button.click_value, trackingUrls, impressionId);
				if (button.video_supported && videoInfo != null) {
					if (videoInfo.url != null) {
						VideoUtil.startVideoAdActivity(getContext(), videoInfo);
					}
				} else {
					FLAdManager.handleAdClick(getContext(), section, ad, button.click_url);
				}
			}
		});
		// Only the pressed state gets a drawable, a fill of the button color at alpha 50 of 255,
		// so an unpressed button has a transparent background.
		StateListDrawable background = new StateListDrawable();
		RoundRectShape shape = new RoundRectShape(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius }, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setColor(Color.argb(50, Color.red(color), Color.green(color), Color.blue(color)));
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		background.addState(new int[] { android.R.attr.state_pressed }, shapeDrawable);
		buttonView.setBackgroundDrawable(background);
		return buttonView;
	}

	@Override
	public void dispatchDraw(@NonNull Canvas canvas) {
		// Outlines are drawn before super.dispatchDraw so the children paint over them; setAlpha
		// after setColor overrides the color's own alpha, giving 255 when pressed and 128
		// otherwise.
		for (int i = 0, length = buttonViews.size(); i < length; i++) {
			View buttonView = buttonViews.get(i);
			outlinePaint.setColor(buttonColors.get(i));
			outlinePaint.setAlpha(buttonView.isPressed() ? 255 : 128);
			buttonBounds.set(buttonView.getLeft(), buttonView.getTop(), buttonView.getRight(), buttonView.getBottom());
			canvas.drawRoundRect(buttonBounds, cornerRadius, cornerRadius, outlinePaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (backgroundView.getVisibility() != GONE) {
			backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}

		final int buttonCount = buttonViews.size();
		if (buttonCount > 0) {
			// Example: width 300, padding 10 on each side, gap 8 and two 100-wide buttons give
			// viewsWidth 208, content width 280 and startX (280-208)/2+10 = 46; the second button
			// then starts at 154.
			int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
			int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			int viewsWidth = gapWidth * (buttonCount - 1);
			for (View buttonView : buttonViews) {
				viewsWidth += buttonView.getMeasuredWidth();
			}
			int startX = (width - viewsWidth) / 2 + getPaddingLeft();
			int buttonY;
			for (View buttonView : buttonViews) {
				buttonY = (height - buttonView.getMeasuredHeight()) / 2 + getPaddingTop();
				buttonView.layout(startX, buttonY, startX + buttonView.getMeasuredWidth(), buttonY + buttonView.getMeasuredHeight());
				startX += buttonView.getMeasuredWidth() + gapWidth;
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever their mode, so the group fills the space its parent
		// offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);

		if (backgroundView.getVisibility() != GONE) {
			backgroundView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}

		final int buttonCount = buttonViews.size();
		if (buttonCount > 0) {
			int viewsWidth = (buttonCount - 1) * gapWidth;
			// First pass caps each button at an equal share: width 300, no padding, three buttons
			// and gap 10 give (300-20)/3 = 93 pixels each.
			int buttonWidth = (width - viewsWidth - getPaddingLeft() - getPaddingRight()) / buttonCount;
			int widthSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.AT_MOST);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			int maxButtonWidth = 0;
			int maxButtonHeight = 0;
			for (View buttonView : buttonViews) {
				buttonView.measure(widthSpec, heightSpec);
				maxButtonWidth = Math.max(maxButtonWidth, buttonView.getMeasuredWidth());
				maxButtonHeight = Math.max(maxButtonHeight, buttonView.getMeasuredHeight());
			}
			// Second pass measures every button exactly at the widest and tallest results, so all
			// buttons come out the same size.
			widthSpec = MeasureSpec.makeMeasureSpec(maxButtonWidth, MeasureSpec.EXACTLY);
			heightSpec = MeasureSpec.makeMeasureSpec(maxButtonHeight, MeasureSpec.EXACTLY);
			for (View buttonView : buttonViews) {
				buttonView.measure(widthSpec, heightSpec);
			}
		}
	}

    /**
     * Keeps the ad for non-video clicks along with its video info; ad must not be null.
     */
    public void setVideoInfo(Ad ad) {
        this.ad = ad;
        this.videoInfo = ad.video_info;
    }
}
