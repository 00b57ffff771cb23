/*
 * Overlay that points an arrow at the centre of an anchor view and shows a bubble with a hint's
 * title and body, on the left or right depending on where the arrow falls. bind relies on the
 * children that onFinishInflate looks up, then schedules show and optional timeout runnables from
 * the hint's delay and duration in seconds. For touchDelay seconds after shownAt, touches are
 * swallowed. After that, touches end the hint either directly or through fadeOut, which pulses the
 * arrow first. dismiss removes the view from its parent and reports to the HintListener.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AnimIds;
import flipboard.app.DrawableIds;
import flipboard.app.ViewIds;
import flipboard.model.Hint;
import flipboard.service.FlipboardManager;
import flipboard.service.HintListener;
import flipboard.util.AndroidUtil;

public class PulseHintView extends ViewGroup {

	final FlipboardActivity activity;
	private final float density;
	Hint hintInfo;
	private HintListener hintListener;
	private View anchorView;
	View arrowView;
	View bubbleView;
	private FLStaticTextView titleText;
	private FLStaticTextView bodyText;
	boolean arrowOnLeft = true;
	boolean dismissed;
	private int arrowOffset;
	long shownAt;

	public PulseHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a FlipboardActivity or this cast throws.
		activity = (FlipboardActivity) context;
		density = getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
	}

	public final void bind(View anchorView, Hint hint, HintListener hintListener) {
		this.anchorView = anchorView;
		hintInfo = hint;
		this.hintListener = hintListener;

		LayoutParams arrowParams = arrowView.getLayoutParams();
		// Hint sizes are in dp: an arrowSize of 40 at density 2 gives an 80 px square arrow.
		arrowParams.width = arrowParams.height = (int) (hint.arrowSize * density);
		arrowOffset = (int) (hint.arrowOffset * density);

		String title = hint.getTitle();
		if (title != null) {
			titleText.setText(title);
		}
		String body = hint.getBody();
		if (body != null) {
			bodyText.setText(body);
		}

		// With a delay both parts start invisible; the show runnable is posted even with no delay,
		// so the show step always runs.
		if (hint.delay > 0) {
			arrowView.setVisibility(INVISIBLE);
			bubbleView.setVisibility(INVISIBLE);
		}

		FlipboardManager.instance.postDelayed((int) (hint.delay * 1000), new PulseHintShowRunnable(this));
		if (hint.duration > 0) {
			// The timeout counts from bind, so it fires duration seconds after the delayed show:
			// delay 2 and duration 5 give 7000 ms.
			FlipboardManager.instance.postDelayed((int) ((hint.delay + hint.duration) * 1000), new PulseHintTimeoutRunnable(this));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		arrowView = findViewById(ViewIds.hintArrow);
		bubbleView = findViewById(ViewIds.hintBubble);
		titleText = (FLStaticTextView) bubbleView.findViewById(ViewIds.hintTitle);
		bodyText = (FLStaticTextView) bubbleView.findViewById(ViewIds.hintBody);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChild(arrowView, widthMeasureSpec, heightMeasureSpec);
		int[] anchorLoc = AndroidUtil.getScreenLocation(anchorView);
		int anchorWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
		int anchorLeft = anchorLoc[0] + anchorView.getPaddingLeft();
		int arrowLeft = anchorLeft + anchorWidth / 2 - arrowView.getMeasuredWidth() / 2;
		// The side comes from comparing the arrow's left edge with the middle of this view, and
		// the bubble background is chosen to match.
		arrowOnLeft = arrowLeft < width / 2;
		bubbleView.setBackgroundResource(arrowOnLeft ? DrawableIds.hintBubbleLeft : DrawableIds.hintBubbleRight);
		setMeasuredDimension(width, height);
		measureChild(arrowView, widthMeasureSpec, heightMeasureSpec);
		// The bubble is measured at exactly its layout-params width, so that width must be a fixed
		// pixel size.
		int widthSpec = MeasureSpec.makeMeasureSpec(bubbleView.getLayoutParams().width, MeasureSpec.EXACTLY);
		measureChild(bubbleView, widthSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int[] anchorLoc = AndroidUtil.getScreenLocation(anchorView);
		int anchorWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
		int anchorHeight = anchorView.getMeasuredHeight() - anchorView.getPaddingTop() - anchorView.getPaddingBottom();
		int anchorLeft = anchorLoc[0] + anchorView.getPaddingLeft();
		int arrowLeft = anchorLeft + anchorWidth / 2 - arrowView.getMeasuredWidth() / 2;
		// The arrow is centred on the anchor's padded content, using the anchor's screen location.
		int arrowTop = anchorLoc[1] + anchorView.getPaddingTop() + anchorHeight / 2 - arrowView.getMeasuredHeight() / 2;
		arrowView.layout(arrowLeft, arrowTop, arrowLeft + arrowView.getMeasuredWidth(), arrowTop + arrowView.getMeasuredHeight());
		arrowOnLeft = arrowLeft < width / 2;
		int bubbleLeft = arrowOnLeft ? 0 : width - bubbleView.getMeasuredWidth();
		int bubbleTop;
		// In the upper half the bubble hangs below the arrow, otherwise above it: arrowTop 100,
		// arrowOffset 20 and an arrow 40 px high put the bubble top at 140.
		if (arrowTop < height / 2) {
			bubbleTop = arrowTop + arrowOffset + arrowView.getMeasuredHeight() / 2;
		} else {
			bubbleTop = arrowTop - arrowOffset - bubbleView.getMeasuredHeight() + arrowView.getMeasuredHeight() / 2;
		}
		bubbleView.layout(bubbleLeft, bubbleTop, bubbleLeft + bubbleView.getMeasuredWidth(), bubbleTop + bubbleView.getMeasuredHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dismissed) {
			return false;
		}
		// Swallow touches until the minimum display time has passed
		if (System.currentTimeMillis() - shownAt < hintInfo.touchDelay * 1000) {
			return true;
		}
		// A release ends the hint and, when it lands on the arrow, performs a click on the anchor.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dismissed = true;
			fadeOut();
			if (touchesView(arrowView, event)) {
				anchorView.performClick();
			}
		} else if (bubbleView.getVisibility() == View.INVISIBLE) {
			dismiss();
		} else if (!hintInfo.modal) {
			if (touchesView(arrowView, event)) {
				return true;
			} else {
				fadeOut();
				return touchesView(bubbleView, event);
			}
		}
		return true;
	}

	final void fadeOut() {
		dismissed = true;
		// Only a visible arrow gets the pulse. Its background becomes the pulse drawable at
		// pulseAlpha scaled to 0-255 (0.5 gives 127), and the end runnable is posted after the
		// animation's duration. Otherwise the view is dismissed at once.
		if (arrowView != null && arrowView.getVisibility() == View.VISIBLE) {
			arrowView.setBackgroundResource(DrawableIds.hintArrowPulse);
			arrowView.getBackground().setAlpha((int) (hintInfo.pulseAlpha * 255));
			Animation fadeOut = AnimationUtils.loadAnimation(activity, AnimIds.hintFadeOut);
			arrowView.startAnimation(fadeOut);
			FlipboardManager.instance.postDelayed(fadeOut.getDuration(), new PulseHintFadeOutEndRunnable(this));
		} else {
			dismiss();
		}
	}

	final void dismiss() {
		FlipboardManager.instance.assertOnMainThread("PulseHintView:dismiss");
		ViewGroup parent = (ViewGroup) getParent();
		// A null parent means the view was already removed, so repeated calls do nothing; the flag
		// reports whether the bubble was visible.
		if (parent != null) {
			clearAnimation();
			parent.removeView(this);
			hintListener.onHintDismissed(hintInfo, bubbleView != null && bubbleView.getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * Strict comparisons exclude the edges; the event's coordinates are in this view's space, the
	 * same space as its children's bounds.
	 */
	private static boolean touchesView(View view, MotionEvent event) {
		return event.getX() > view.getLeft() && event.getX() < view.getRight() && event.getY() > view.getTop()
				&& event.getY() < view.getBottom();
	}

}
