/*
 * A text page whose plate sits a margin in from the left and from the negative-y page edge; it
 * turns the plate to 180 degrees with flippedText while the page angle is below flipThreshold, and
 * back to 0 with normalText above it.
 */
package flipboard.app.flipping;

import android.graphics.Typeface;

public class TextPageLoadMore extends TextPage {
	public static float flipThreshold = 2.1415927f;
	public final String flippedText, normalText;

	public TextPageLoadMore(FlipTransitionBase transition, OpenGLTransitionRenderer renderer, String flippedText,
			String normalText, int margin, Typeface typeface) {
		super(transition, renderer, margin, typeface);
		this.flippedText = flippedText;
		this.normalText = normalText;
		setText(normalText);
	}

	@Override
	public void updatePlateGeometry() {
		super.updatePlateGeometry();
		// E.g. pageHeight 1000, margin 10, plate height 40 gives offsetY2 -470, so the plate's
		// edge lies at -490, one margin from -500.
		offsetY2 = -pageHeight / 2f + margin +  + textHeight/2f;
		offsetX2 = -extent / 2 + margin + textWidth / 2f;
	}

	@Override
	public void onAngleChanged(float angle) {
		super.onAngleChanged(angle);

		if (visible) {
			// Checking targetAngle2 makes text and timer change once per crossing rather than on
			// every angle update; nothing changes while hidden.
			if (angle < flipThreshold) {
				if (targetAngle2 != 180f) {
					targetAngle2 = 180f;
					renderer.getGlSurfaceView().getContext();
					setText(flippedText);
					lastUpdateTime = System.currentTimeMillis();
				}
			} else if (targetAngle2 != 0f) {
				targetAngle2 = 0f;
				renderer.getGlSurfaceView().getContext();
				setText(normalText);
				lastUpdateTime = System.currentTimeMillis();
			}
		}
	}
}
