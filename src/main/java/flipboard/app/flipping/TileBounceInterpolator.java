/*
 * Eases with a quadratic rise, then a small dip and recovery that reads as a bounce at the end.
 */
package flipboard.app.flipping;

import android.view.animation.Interpolator;

public class TileBounceInterpolator implements Interpolator
{
	public final float bounceFactor;
	public final float offset;

	public TileBounceInterpolator()
	{
		this(0.7f);
	}

	public TileBounceInterpolator(float bounceFactor)
	{
		this.bounceFactor = bounceFactor;
		offset = (1f - bounceFactor) / 2f;
	}

	@Override
	public float getInterpolation(float v)
	{
		float result;
		// With the default 0.7 the first part reaches 1 at v 0.7; offset is 0.15, so the second
		// part starts at 1, dips to 0.85 at v 0.85 and returns to 1 at v 1.
		if (v < 0.7)
		{
			result = v / bounceFactor;
			result = result * result;
		} else
		{
			result = (float) (1f - offset + Math.pow(v - 1f + offset, 2) * (1f / offset));
		}

		return result;
	}
}
