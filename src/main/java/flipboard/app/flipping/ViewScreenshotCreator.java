/*
 * Turns views into bitmaps for the flip animations and keeps a pool of reusable bitmaps sized to
 * the last captured view. One shared instance comes from getInstance and listens for app
 * backgrounding, which empties the pool, and for foregrounding and display size changes, which
 * refill it. takeScreenshot and obtainBitmap hand out bitmaps that callers can give back through
 * recycle, while createScreenshot and screenshotView allocate a new one each time. Bitmap sizes
 * are rounded up to even numbers.
 */
package flipboard.app.flipping;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;

import java.util.LinkedList;

import rx.functions.Action1;

public final class ViewScreenshotCreator implements
	Observer<AppStateHelper, AppStateHelper.Message, Activity>
{
	public final LinkedList<FlippingBitmap> bitmapPool;
	public final int bitmapFlags;
	public int screenWidth, screenHeight, bitmapHeight, bitmapWidth;
	/**
	 * Created once; later getInstance calls ignore their arguments, so the first caller fixes
	 * bitmapFlags and topOffset.
	 */
	public static ViewScreenshotCreator instance;

	public static Action1<OutOfMemoryError> outOfMemoryHandler;

	public static int topOffset = 0;

	/**
	 * topOffset is set only when the first caller passes an Activity; otherwise it stays 0 and
	 * obtainBitmap uses screenHeight.
	 */
	public synchronized static ViewScreenshotCreator getInstance(Context context, int bitmapFlags)
	{
		if (instance == null)
		{
			if (context instanceof Activity)
			{
				topOffset = FlipHelper.getRealScreenHeight((Activity) context);
			}

			instance = new ViewScreenshotCreator(context.getApplicationContext(), bitmapFlags);
		}
		return instance;
	}

	/**
	 * Drops the bitmap when no instance exists or three are already pooled.
	 */
	public static void recycle(FlippingBitmap b)
	{
		if (instance == null || instance.bitmapPool.size() >= 3)
		{
			return;
		}

		synchronized (instance.bitmapPool)
		{
			instance.bitmapPool.add(b);
		}
	}

	public ViewScreenshotCreator(Context context, int bitmapFlags)
	{
		this.bitmapFlags = bitmapFlags;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		bitmapWidth = screenWidth;
		bitmapHeight = screenHeight;

		bitmapPool = new LinkedList<>();
		// bitmapWidth/Height start as the screen size, so the first three bitmaps are
		// screen-sized.
		preloadBitmaps(3);

		AppStateHelper.getInstance().addObserver(this);
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(@NonNull Context context, @NonNull Intent intent)
			{
				DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
				onScreenSizeChanged(displayMetrics.widthPixels, displayMetrics.heightPixels);
			}
		}, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
	}

	public FlippingBitmap createScreenshot(View view)
	{
		// A view with no size is laid out at full screen size so the bitmap is never empty.
		if (view.getHeight() == 0 || view.getWidth() == 0)
		{
			Log.w("flipping", "Creating a screenshot from a view width no height or width. Shouldn't happen. Doing a layout myself to fix it");
			view.measure(
				View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, screenWidth, screenHeight);
		}

		// May empty and refill the pool at this view's size, though the screenshot itself gets a
		// new bitmap that the pool never held.
		onBitmapSizeChanged(view.getWidth(), view.getHeight());

		// Odd sizes round up to even, e.g. 301x50 becomes 302x50.
		int bitmapWidth = view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1;
		int bitmapHeight = view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1;

		Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		FlippingBitmap ret = new FlippingBitmap(b, bitmapFlags);
		ret.drawView(view, bitmapWidth, bitmapHeight);
		return ret;
	}

	/**
	 * Draws the view into a bitmap of its own size (rounded up to even numbers), for tile flips.
	 * The pool is left alone, since tiles are smaller than the pages the pool is sized for.
	 */
	public FlippingBitmap screenshotView(View view)
	{
		int width = view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1;
		int height = view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1;
		// Math.max keeps a zero size away from createBitmap, which Android rejects.
		FlippingBitmap ret = new FlippingBitmap(Bitmap.createBitmap(Math.max(width, 2), Math.max(height, 2), Bitmap.Config.ARGB_8888), bitmapFlags);
		ret.drawView(view, width, height);
		return ret;
	}

	public final void preloadBitmaps(int amount)
	{
		// Does nothing until a size is known; bitmaps are appended, so a non-empty pool grows past
		// three.
		if (bitmapWidth > 0 && bitmapHeight > 0)
		{
			synchronized (bitmapPool)
			{
				for (int i = 0; i < amount; i++)
				{
					int bitmapWidth = this.bitmapWidth;
					if (bitmapWidth % 2 != 0)
					{
						bitmapWidth++;
					}

					int bitmapHeight = this.bitmapHeight;
					if (bitmapHeight % 2 != 0)
					{
						bitmapHeight++;
					}

					try
					{
						Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
						bitmapPool.add(new FlippingBitmap(b, bitmapFlags));
					} catch (OutOfMemoryError e)
					{
						if (outOfMemoryHandler != null)
						{
							outOfMemoryHandler.call(e);
						}

						Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
						bitmapPool.add(new FlippingBitmap(b, bitmapFlags));
					}
				}
			}
		}
	}

	public FlippingBitmap obtainBitmap()
	{
		synchronized (bitmapPool)
		{
			// An empty pool gives a new bitmap at screen width rather than the last view's size.
			if (bitmapPool.isEmpty())
			{
				int bitmapWidth = screenWidth % 2 != 0 ? screenWidth + 1 : screenWidth;
				// Height comes from topOffset, or from screenHeight when topOffset is 0 because
				// no Activity was passed first.
				int height = topOffset > 0 ? topOffset : screenHeight;
				int bitmapHeight = height % 2 != 0 ? height + 1 : height;
				Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				return new FlippingBitmap(b, bitmapFlags);
			} else
			{
				return bitmapPool.poll();
			}
		}
	}

	public boolean hasBitmaps()
	{
		synchronized (bitmapPool)
		{
			return !bitmapPool.isEmpty();
		}
	}

	@Override public void onStateChanged(AppStateHelper target, AppStateHelper.Message message, Activity activity)
	{
		if (message == AppStateHelper.Message.BACKGROUNDED)
		{
			synchronized (bitmapPool)
			{
				bitmapPool.clear();
			}
		} else if (message == AppStateHelper.Message.FOREGROUNDED)
		{
			preloadBitmaps(3);
		}
	}

	@Nullable public FlippingBitmap takeScreenshot(View view)
	{
		if (view.getHeight() == 0 || view.getWidth() == 0)
		{
			Log.w("flipping", "Trying to create a screenshot from a view with no height or no width");
			return null;
		}

		onBitmapSizeChanged(view.getWidth(), view.getHeight());

		FlippingBitmap b;
		synchronized (bitmapPool)
		{
			b = bitmapPool.poll();
			// An empty pool is refilled with three bitmaps at the current size and polled again.
			if (b == null)
			{
				preloadBitmaps(3);
				b = bitmapPool.poll();
			}
		}

		if (b == null)
		{
			Log.i("flipping", "Unable to make screenshot of the view, there are no bitmaps available.");
			return null;
		}

		// The caller owns the bitmap until it passes it to recycle.
		b.drawView(view,
			view.getWidth() % 2 == 0 ? view.getWidth() : view.getWidth() + 1,
			view.getHeight() % 2 == 0 ? view.getHeight() : view.getHeight() + 1);
		return b;
	}

	/**
	 * Preloading still uses bitmapWidth/Height, so a screen change refills the pool at the last
	 * view's size.
	 */
	public void onScreenSizeChanged(int currentScreenWidth, int currentScreenHeight)
	{
		if (screenWidth != currentScreenWidth || screenHeight != currentScreenHeight)
		{
			screenWidth = currentScreenWidth;
			screenHeight = currentScreenHeight;
			bitmapPool.clear();
			preloadBitmaps(3);
		}
	}

	/**
	 * Only a real change empties and refills the pool, so same-sized captures reuse it.
	 */
	public void onBitmapSizeChanged(int currentBitmapWidth, int currentBitmapHeight)
	{
		if (bitmapWidth != currentBitmapWidth || bitmapHeight != currentBitmapHeight)
		{
			bitmapWidth = currentBitmapWidth;
			bitmapHeight = currentBitmapHeight;
			bitmapPool.clear();
			preloadBitmaps(3);
		}
	}
}
