/*
 * Color helpers: parse hex strings, build filters that paint a drawable one solid color while
 * keeping its alpha, add pressed ripples, scale alpha and tint. getColorFilter and
 * getColorFilterForResource read through an LRU cache of up to 30 filters keyed by the ARGB int,
 * and they fill it with createColorFilter.
 */
package flipboard.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.LruCache;

import androidx.core.graphics.drawable.DrawableCompat;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.JavaUtil;

public class ColorFilterUtil {

	/**
	 * Expects the hex digits without '#', so "ff0000" gives 0xffff0000. Unparsable input is logged
	 * and returns opaque black.
	 */
	public static int parseHexColor(String color) {
		try {
			return Color.parseColor("#" + color);
		} catch (IllegalArgumentException e) { // handle invalid input
			Log.main.warning("Bad color: " + color);
			Log.main.logException(e);
			return 0xff000000;
		}
	}

	/**
	 * Keyed by the full ARGB int, so colors that differ only in alpha get separate entries.
	 */
	public static final LruCache<Integer, ColorFilter> filterCache = new LruCache<>(30);

	public static ColorFilter getColorFilter(int color) {
		ColorFilter colorFilter = filterCache.get(color);
		if (colorFilter == null) {
			colorFilter = createColorFilter(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
			filterCache.put(color, colorFilter);
		}
		return colorFilter;
	}

	public static Drawable addRippleEffect(Drawable backupDrawable, int color) {
		// A fully transparent color returns the drawable unchanged instead of wrapping it.
		if (Color.alpha(color) == 0) {
			return backupDrawable;
		}
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
		};
		int[] colors = new int[]{
				color,
		};
		ColorStateList colorStateList = new ColorStateList(states, colors);
		return new RippleDrawable(colorStateList, backupDrawable, null);
	}

	public static int multiplyAlpha(int color, float alphaScale) {
		// Rounds by adding 0.5 and then clamps to 0..255. Alpha 200 at scale 0.5 gives 100.5,
		// which truncates to 100; at scale 2 it gives 400, which clamps to 255. RGB is kept.
		return Color.argb(JavaUtil.clampInt((int) (Color.alpha(color) * alphaScale + 0.5f), 0, 255), Color.red(color), Color.green(color), Color.blue(color));
	}


	public static Drawable tintDrawable(Drawable drawable, int color) {
		// wrap can return a different object, so callers must use the returned drawable.
		Drawable d = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(d, color);
		return d;
	}

	/**
	 * The matrix ignores source RGB: every output pixel gets the constant r, g and b, and alpha is
	 * the source alpha times a/255. With a = 255 the shape keeps its own alpha.
	 */
	public static ColorFilter createColorFilter(float a, int r, int g, int b) {
		return new ColorMatrixColorFilter(new float[]{
				0, 0, 0, 0, (float) r,
				0, 0, 0, 0, (float) g,
				0, 0, 0, 0, (float) b,
				0, 0, 0, a / 255, 0,
		});
	}

	public static ColorFilter getColorFilterForResource(int colorId) {
		// The single-argument getColor resolves the color without a theme.
		return getColorFilter(FlipboardApplication.instance.getResources().getColor(colorId));
	}
}
