/*
 * A text page whose plate sits a margin in from the left and from the positive-y page edge; it
 * turns to 180 degrees with flippedText once the angle exceeds flipThreshold and back to 0 with
 * normalText otherwise.
 */
package flipboard.app.flipping;

import android.graphics.Typeface;

public class TextPageRefresh extends TextPage
{
	public static float flipThreshold = (float) Math.toRadians(57.2957795);

	public final String normalText, flippedText;

	public TextPageRefresh(
			FlipTransitionBase transition,
			OpenGLTransitionRenderer renderer,
			String normalText,
			String flippedText,
			int margin, Typeface typeface)
	{
		super(transition, renderer, margin, typeface);
		this.normalText = normalText;
		this.flippedText = flippedText;
		setText(normalText);
	}

	@Override
	public void updatePlateGeometry()
	{
		super.updatePlateGeometry();
		offsetY2 = pageHeight / 2f - margin -  textHeight/2f;
		offsetX2 = -extent / 2 + margin + textWidth / 2f;
	}

	@Override
	public void setAngle(float angle)
	{
		super.setAngle(angle);
		// Runs whether or not the page is visible; the targetAngle2 checks make each crossing swap
		// text and reset the timer only once.
		if (angle > flipThreshold)
		{
			if (targetAngle2 != 180f)
			{
				targetAngle2 = 180f;
				setText(flippedText);
				lastUpdateTime = System.currentTimeMillis();
			}
		} else if (targetAngle2 != 0f)
		{
			targetAngle2 = 0f;
			setText(normalText);
			lastUpdateTime = System.currentTimeMillis();
		}
	}
}
