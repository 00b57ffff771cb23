/*
 * Lays out one feed post inside a host ViewGroup, acting as that container's measure and layout
 * delegate for the title, excerpt, image or gallery, attribution, action bar, gradients, detail
 * text and video. init binds the child views and adds the action bar, and bind fills them from a
 * FeedItem and Section. The first measure after binding picks a Layout through computeLayout, then
 * applyLayout fixes visibilities and colors and inflates view stubs. measure sizes each child for
 * that layout while subtracting used height from a running adjustedHeight, and layout places the
 * children from those sizes. Fields such as layout, halfAd, multiImage, hasImageAttribution and
 * cachedImageWidth carry state between these calls, and reset clears the chosen layout so the next
 * measure picks again.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaViewGroup;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.FLVideoView2;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemKt;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.ExtensionKt;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.Collections;
import java.util.List;

public class PostItemPhone implements PostItemView.ItemLayout, View.OnClickListener, View.OnLongClickListener {

	public static final Log log = Log.getLog("PostItemPhone", FlipboardUtil.isCdnLogEnabled());

	public final FlipboardActivity activity;
	public final ViewGroup container;

	/**
	 * These five pixel dimensions are filled in by the view binder during init and stay zero until
	 * then.
	 */
	public int space;
	public int topicTagPaddingBottom;
	public int actionBarHeight;
	public int itemSpaceMini;
	public int itemSpaceSmall;

	public TextView title;
	public FLStaticTextView excerpt;
	public FLStaticTextView imageAttribution;
	/**
	 * Inflated from viewDetailViewStub the first time the IMAGE_TOP layout is applied; it is null
	 * before that.
	 */
	public TextView viewDetailView; // PTT view
	public FLMediaViewGroup image;
	public ViewStub viewDetailViewStub; // PTT view
	public View caretWrapper;
	public FLChameleonImageView caretIcon;
	public ItemActionBar actionBar;

	public View gradient;
	public View gradientTopHalf;//half screen top gradient

	public ViewStub videoContainerViewStub;
	@Nullable
	public FLVideoView2 videoView;

	/**
	 * Null until applyLayout runs, and set back to null by reset.
	 */
	public PostItemView.Layout layout;
	public FeedItem item;
	public Section section;
	public boolean multiImage = false;
	/**
	 * Set by applyLayout. While it is true, measure keeps the current layout instead of choosing a
	 * new one.
	 */
	public boolean layoutApplied;
	public boolean useSimpleCuration;
	public boolean hasImageAttribution;
	public SectionPageTemplate pageTemplate;
	public boolean hideExcerpt;


	public boolean expandedExcerpt;
	/**
	 * Set by bind for half-ad posts. It switches the image to center-crop in loadImages and insets
	 * the image by the container padding under FULL_BLEED.
	 */
	public boolean halfAd = false;

	/**
	 * Width from the last image or video measurement, or the value passed to setIndex. Once it is
	 * nonzero, IMAGE_RIGHT measurement reuses it as the image width, so the image keeps the same
	 * width across passes.
	 */
	public int cachedImageWidth = 0;

	public PostItemPhone(Context context, ViewGroup container) {
		// In the layout editor the context is not an activity, so activity stays null there.
		this.activity = container.isInEditMode() ? null : (FlipboardActivity) context;
		this.container = container;
		// Simple curation comes from the stored preference only outside debug builds; in debug
		// builds it is always false.
		this.useSimpleCuration = !FlipboardUtil.isDebug()
				&& FlipboardManager.instance.settingsPrefs.getBoolean("use_simple_curation", false);
	}

	@Override
	public void setIsGalleryPost2(boolean isGalleryPost) {
		this.multiImage = isGalleryPost;
	}

	@Override
	public void setIndex(int imageWidth) {
		this.cachedImageWidth = imageWidth;
	}


	@Override
	public void setTemplate2(SectionPageTemplate template) {
		pageTemplate = template;
	}

	@Override
	public SectionPageTemplate getTemplate2() {
		return pageTemplate;
	}

	@Override
	public void bind(final Section section, final FeedItem item) {
		this.item = item;
		this.section = section;

		if (FeedItemKt.isAdPost(item)) {
			actionBar.setShouldHideTunerView(true);
			actionBar.setAdIconStyle(item.ad_icon_style != null ? item.ad_icon_style : "");
		}
		// Half ads keep only the image and action bar. The text, attribution and caret are hidden,
		// and halfAd later changes how the image is scaled and placed.
		if (FeedItemKt.isHalfAdPost(item)) {
			excerpt.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			imageAttribution.setVisibility(View.GONE);
			caretIcon.setVisibility(View.GONE);
			actionBar.setShouldHideTunerView(true);
			actionBar.setAdIconStyle(item.ad_icon_style != null ? item.ad_icon_style : "");
			halfAd = true;
		}

		// title
		String titleString = item.getStrippedTitle();
		if (titleString != null) {
			title.setText(titleString);
		} else {
			title.setVisibility(View.GONE);
		}

		// excerpt
		String excerptString = item.getStrippedExcerptText();
		// If there is no stripped excerpt, it falls back to the primary item's plain text; if both
		// are null, the excerpt view is hidden.
		if (excerptString == null) {
			excerptString = item.getPrimaryItem().getPlainText();
		}

		// Promoted ad items allow up to 8 excerpt lines; every other item is capped at 3.
		if (FeedItemKt.isPromotedAdItem(item)) {
			excerpt.setMaxLines(8);
		} else {
			excerpt.setMaxLines(3);
		}

		if (excerptString != null) {
			excerpt.setTextInternal(excerptString, item.language);
		} else {
			excerpt.setVisibility(View.GONE);
		}

		// When the image finishes loading, the nearest enclosing FlippingContainer is marked
		// active unless it is still pending. Nothing happens if the container has no such
		// ancestor.
		image.setOnImageLoadedRunnable(new Runnable() {
			@Override
			public void run() {

				FlippingContainer flippingContainer = ExtensionKt.getParentOfType(container, FlippingContainer.class);
				if (flippingContainer != null && !flippingContainer.pending) {
					flippingContainer.markActive();
				}
			}
		});

		// image
		if (item.hasImage()) {
			// The attribution text is shown upper-cased, and hasImageAttribution then makes
			// measure and layout reserve room for it beside or below the image.
			if (item.imageAttribution != null) {
				hasImageAttribution = true;
				imageAttribution.setText(item.imageAttribution.toUpperCase());
				imageAttribution.setVisibility(View.VISIBLE);
			}
			loadImages();
		} else {
			image.setVisibility(View.GONE);
		}
		actionBar.bind(section, item);

		// A tap on the caret opens the feed tuning menu for this item, anchored on caretIcon, with
		// "layout" as the last argument.
		caretWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Tracker.onClick(view);
				FlipboardUtil.showFeedTuningMenu(section, item, caretIcon, "layout");
			}
		});
	}

	/**
	 * Gallery posts pass up to four croppable images; otherwise a one-element list holds the
	 * item's main image. This object is passed as both click and long-click listener, so taps on
	 * the images reach the container. measure calls this again after it drops the gallery flag.
	 */
	public final void loadImages() {
		final List<Image> images;
		if (multiImage) {
			images = item.getCroppableImages(4);
		} else {
			images = Collections.singletonList(item.getImage());
		}

		// Only the gallery list can be empty; the single-image list always has exactly one entry,
		// even when getImage returns null.
		if (images.size() > 0) {
			if (halfAd) {
				image.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			image.setImages(images, this, this);
		}
	}

	@Override
	public void setChildClickListener(int index, View.OnClickListener listener) {
		// Only index 0 is forwarded, to the action bar's first view; every other index is ignored.
		if (index == 0) {
			View view = actionBar.getViewAt(index);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	@Override
	public void init() {
		// Binding must come first because it assigns every view field and the dimension values
		// that measure and layout use. The action bar is created here rather than bound, and it is
		// appended as the container's last child.
		ButterKnife.bind(this, container);
		actionBar = new ItemActionBar(activity);
		container.addView(actionBar);
	}


	@Override
	public void layout(boolean changed, int left, int top, int right, int bottom) {
		// fetch bounds
		int w = right - left;
		int h = bottom - top;
		int paddingLeft = container.getPaddingLeft();
		int y = container.getPaddingTop();
		int bottomOfImageOrNextToTitle = 0;
		int heightWithoutActionBar = h;

		// render actionbar at the bottom
		if (actionBar.getVisibility() != View.GONE) {
			heightWithoutActionBar = h - actionBar.getMeasuredHeight();
			actionBar.layout(0, heightWithoutActionBar, actionBar.getMeasuredWidth(), h);
		}

		// render image or images
		if (layout == PostItemView.Layout.IMAGE_TOP) {
			image.layout(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight());
			bottomOfImageOrNextToTitle = image.getMeasuredHeight();
			if (hasImageAttribution) {
				// The attribution is right-aligned so its right edge sits paddingLeft short of the
				// image's right edge.
				int left1 = image.getMeasuredWidth() - imageAttribution.getMeasuredWidth() - container
						.getPaddingLeft();
				imageAttribution.layout(left1, bottomOfImageOrNextToTitle, left1
						+ imageAttribution.getMeasuredWidth(), bottomOfImageOrNextToTitle + imageAttribution
						.getMeasuredHeight());
				bottomOfImageOrNextToTitle += imageAttribution.getMeasuredHeight();
			}
			int titleTop = bottomOfImageOrNextToTitle + space;
			bottomOfImageOrNextToTitle = titleTop;
			if (title.getVisibility() == View.VISIBLE) {
				title.layout(paddingLeft, titleTop, paddingLeft + title.getMeasuredWidth(), titleTop + title
						.getMeasuredHeight());
				bottomOfImageOrNextToTitle = titleTop + title.getMeasuredHeight() + space;
			}
			if (excerpt.getVisibility() == View.VISIBLE) {
				excerpt.layout(paddingLeft, bottomOfImageOrNextToTitle, paddingLeft + excerpt.getMeasuredWidth(),
						bottomOfImageOrNextToTitle + excerpt.getMeasuredHeight());
				bottomOfImageOrNextToTitle += excerpt.getMeasuredHeight();
			}
			if (viewDetailView != null) {
				viewDetailView.layout(paddingLeft, bottomOfImageOrNextToTitle, paddingLeft + viewDetailView
								.getMeasuredWidth(),
						bottomOfImageOrNextToTitle + viewDetailView.getMeasuredHeight());
			}
		} else if (layout == PostItemView.Layout.FULL_BLEED) {
			// FULL_BLEED puts the image at the corner, except for half ads, which are inset by the
			// container's left and top padding. The gradient covers the bottom of the image, and
			// the title is anchored just above the action bar.
			if (!halfAd) {
				image.layout(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight());
			} else {
				image.layout(paddingLeft, y, paddingLeft + image.getMeasuredWidth(), y + image.getMeasuredHeight());
			}
			bottomOfImageOrNextToTitle = image.getMeasuredHeight();
			gradient.layout(0, bottomOfImageOrNextToTitle - gradient.getMeasuredHeight(),
					image.getMeasuredWidth(), bottomOfImageOrNextToTitle);
			// The attribution starts one space above the image bottom, with its right edge at the
			// image width plus paddingLeft.
			bottomOfImageOrNextToTitle -= space;
			if (hasImageAttribution) {
				int left1 = image.getMeasuredWidth() + paddingLeft - imageAttribution.getMeasuredWidth();
				imageAttribution.layout(left1, bottomOfImageOrNextToTitle, left1
						+ imageAttribution.getMeasuredWidth(), bottomOfImageOrNextToTitle + imageAttribution
						.getMeasuredHeight());
				bottomOfImageOrNextToTitle += imageAttribution.getMeasuredHeight();
			}
			if (title.getVisibility() == View.VISIBLE) {
				int titleTop = heightWithoutActionBar - title.getMeasuredHeight();
				title.layout(paddingLeft, titleTop, paddingLeft + title.getMeasuredWidth(), titleTop + title
						.getMeasuredHeight());
			}
		} else if (layout == PostItemView.Layout.IMAGE_RIGHT || layout == PostItemView.Layout.NO_IMAGE) {
			// IMAGE_RIGHT and NO_IMAGE place the title across the top, then the image space away
			// from the right edge and one space below the title. The excerpt fills the left;
			// measure gave it a TOP_RIGHT block sized from the image.
			int titleBottom = y;
			// lay out title and image in that order
			if (title.getVisibility() != View.GONE) {
				title.layout(paddingLeft, y, paddingLeft + title.getMeasuredWidth(), y + title
						.getMeasuredHeight() + 1000);
				titleBottom = y + title.getMeasuredHeight() + space;
			}

			if (image.getVisibility() != View.GONE) {
				int imageLeft = w - space - image.getMeasuredWidth();
				image.layout(imageLeft, titleBottom, imageLeft + image.getMeasuredWidth(), titleBottom + image
						.getMeasuredHeight());
				bottomOfImageOrNextToTitle = image.getBottom();
				if (imageAttribution.getVisibility() != View.GONE) {
					bottomOfImageOrNextToTitle += space;
					imageAttribution.layout(imageLeft, bottomOfImageOrNextToTitle, imageLeft + imageAttribution
									.getMeasuredWidth(),
							bottomOfImageOrNextToTitle + imageAttribution.getMeasuredHeight());
				}
			}

			// This removes the space added after the title, so the excerpt starts itemSpaceMini
			// below the title's bottom.
			titleBottom -= space;
			// otherwise render excerpt off to the left side

			excerpt.layout(paddingLeft, titleBottom + itemSpaceMini, paddingLeft + excerpt.getMeasuredWidth(),
					titleBottom + itemSpaceMini + excerpt.getMeasuredHeight());
		} else if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) { // full height image on right
			// IMAGE_RIGHT_FULL_HEIGHT ends the image one space short of the right edge, starting
			// at the top padding. gradientTopHalf covers the same rectangle only when the caret is
			// shown, and the title sits to the left.
			int availableWidth = right - space;
			int imageLeft = availableWidth - image.getMeasuredWidth();
			int imageTop = y;
			image.layout(imageLeft, imageTop, availableWidth, imageTop + image.getMeasuredHeight());
			if (caretWrapper.getVisibility() != View.GONE) {
				gradientTopHalf.layout(imageLeft, imageTop, availableWidth, imageTop + image.getMeasuredHeight());
			}

			// lay out title and excerpt in that order
			title.layout(paddingLeft, imageTop, paddingLeft + title.getMeasuredWidth(), imageTop + title
					.getMeasuredHeight() + 1000);
			// The two space terms cancel, so the excerpt starts itemSpaceMini below the title's
			// measured height.
			int topExcerpt = imageTop + title.getMeasuredHeight() + space - space + itemSpaceMini;
			excerpt.layout(paddingLeft, topExcerpt, paddingLeft + excerpt.getMeasuredWidth(), topExcerpt + excerpt
					.getMeasuredHeight());
		} else if (layout == PostItemView.Layout.VIDEO_RIGHT) {
			// VIDEO_RIGHT right-aligns the video, which measure made square at hMinusPadding. The
			// title's top is space rather than the top padding.
			int availableWidth = right - space;
			int imageLeft = availableWidth - videoView.getMeasuredWidth();
			int imageTop = y;
			videoView.layout(imageLeft, imageTop, availableWidth, imageTop + videoView.getMeasuredHeight());

			// lay out title
			title.layout(paddingLeft, space, paddingLeft + title.getMeasuredWidth(), space + title
					.getMeasuredHeight());
		} else if (layout == PostItemView.Layout.VIDEO_BEST) {
			// The video is given the container's full size in 0-based child coordinates.
			videoView.layout(0, 0, w, h);
			// The title sits directly above the action bar at the bottom, on top of the video.
			int titleTop = h - actionBar.getMeasuredHeight() - title.getMeasuredHeight();
			title.layout(paddingLeft, titleTop, paddingLeft + title.getMeasuredWidth(), titleTop + title
					.getMeasuredHeight());
		}
	}

	@Override
	public void measure(int widthMeasureSpec, int heightMeasureSpec) {

		Image itemImage = item.getImage();
		int originalImageWidth = (itemImage != null) ? itemImage.original_width : 0;
		int originalImageHeight = (itemImage != null) ? itemImage.original_height : 0;

		// measure all children
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		int wMinusPadding = w - container.getPaddingLeft() - container.getPaddingRight();

		int hMinusPadding = h - container.getPaddingTop() - container.getPaddingBottom();
		// Density converts pixels to dp. For example, density 2 turns 600 px into 300 dp.
		float pixelDensity = activity.getResources().getDisplayMetrics().density;

		// Convert to dp
		float itemWidthInDp = wMinusPadding / pixelDensity;
		float itemHeightInDp = hMinusPadding / pixelDensity;

		// 100 dp in pixels; it is reserved under a gallery and used in the gallery height check.
		int horizontalPadding = (int) (100 * pixelDensity );
		int adjustedHeight = h;

		boolean isInternationalEdition = FeatureToggle.isInternationalEdition();
		// Only the international edition shows the caret. It is measured at its natural size so
		// its width and height can later trim the title.
		if (isInternationalEdition) {
			caretWrapper.setVisibility(View.VISIBLE);
			caretWrapper.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			);
		} else {
			caretWrapper.setVisibility(View.GONE);
		}
		// The action bar is made visible on every pass, so the check below always measures it at
		// the full width, capped at hMinusPadding in height.
		actionBar.setVisibility(View.VISIBLE);

		if (actionBar.getVisibility() != View.GONE) {
			actionBar.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec
					.makeMeasureSpec(hMinusPadding, View.MeasureSpec.AT_MOST));
			adjustedHeight = h - actionBar.getMeasuredHeight();
		}

		if (!layoutApplied) {
			// A gallery needs at least 200 dp on top of the 100 dp padding. Example: density 2 and
			// adjustedHeight 550 px give 550 - 200 = 350, which is less than 400, so the post
			// drops to a single image and reloads before the layout is chosen.
			if (multiImage && adjustedHeight - horizontalPadding < (int) (200 * pixelDensity)) {
				setIsGalleryPost2(false);
				loadImages();
			}
			PostItemView.Layout computedLayout = computeLayout(wMinusPadding, adjustedHeight, item, hideExcerpt, expandedExcerpt, multiImage, pageTemplate);
			applyLayout(computedLayout);
		}

		// Only IMAGE_TOP with a known original width sizes the image here; the other layouts
		// measure it further down.
		boolean isImageLayout = originalImageWidth > 0 && layout == PostItemView.Layout.IMAGE_TOP;
		if (isImageLayout) {
			if (hasImageAttribution) {
				imageAttribution.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(adjustedHeight / 2, View.MeasureSpec.AT_MOST));
				adjustedHeight = Math.max(0, adjustedHeight - imageAttribution.getMeasuredHeight());
			}
			int imageWidth;
			// A non-promoted image is screen-wide and exactly 60% of the full height. A promoted
			// image is scaled so its height stays near half the container, but never narrower than
			// w. Example: w=1000, h=1600 and original 800x1200 give a scaled height of 1500, which
			// exceeds 800. The width becomes 800*800/1200 = 533, which is then raised to 1000.
			if (isNotPromoted(item)) {
				imageWidth = DevicePropertiesKt.getScreenWidth();

				image.measure(
						View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(
								(int) (h * 0.6),
								View.MeasureSpec.EXACTLY
						));
			} else {
				int scaledHeight = (w * originalImageHeight / originalImageWidth);
				if (scaledHeight > h * 0.5) {
					imageWidth = (int) (h * 0.5) * originalImageWidth / originalImageHeight;
					if (imageWidth < w) {
						imageWidth = w;
					}
				} else {
					imageWidth = w;
				}

				// A gallery leaves the 100 dp padding free below the images.
				int imageHeight = (multiImage) ? (adjustedHeight - horizontalPadding) : adjustedHeight;

				image.measure(
						View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.AT_MOST)
				);
			}

			// An attribution wider than the image is remeasured to the image width, keeping its
			// height.
			if (imageAttribution.getMeasuredWidth() > image.getMeasuredWidth()) {
				imageAttribution.measure(View.MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageAttribution.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
			}
			// Now we need to know how much height remains to determine if we can display the view details or not
			adjustedHeight = Math.max(0, adjustedHeight - image.getMeasuredHeight());
			// The detail text gets its natural height only if more than 66 dp remains after the
			// image; otherwise it is measured at zero height. viewDetailView exists here because
			// applyLayout inflates it for IMAGE_TOP, the only layout that reaches this point.
			double dpThreshold = AndroidUtil.dpToPx(FlipboardApplication.instance, 30 + 36);
			if (adjustedHeight > dpThreshold) {
				viewDetailView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			} else {
				viewDetailView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
			}
			adjustedHeight = Math.max(0, adjustedHeight - viewDetailView.getMeasuredHeight());
		}
		// The starting title size depends on the content size in dp. Over 500x250 gives large;
		// under 200 wide or 130 tall gives tiny; under 370 tall gives small; anything else gives
		// normal. Examples: 400x400 gives normal, and 400x300 gives small.
		int titleMaxSizeResId = R.dimen.section_post_title_normal;
		int titleTextLength = item.title != null ? item.title.length() : 0;
		if (itemWidthInDp > 500 && itemHeightInDp > 250) {
			titleMaxSizeResId = R.dimen.section_post_title_large;
		} else if (itemWidthInDp < 200 || itemHeightInDp < 130) {
			titleMaxSizeResId = R.dimen.section_post_title_tiny;
		} else if (itemHeightInDp < 370) {
			titleMaxSizeResId = R.dimen.section_post_title_small;
		}

		// pickTitleSize can step the size down until the title fits wMinusPadding and the height
		// that remains.
		int titleSizeResId = pickTitleSize(titleMaxSizeResId, wMinusPadding, titleTextLength, adjustedHeight);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(titleSizeResId));
		// FULL_BLEED sizes the image to the whole container. For half ads it is inset by the
		// padding and stops above the action bar. The title is measured to sit over the image.
		if (layout == PostItemView.Layout.FULL_BLEED) {
			if (halfAd) {
				int paddingLeft = container.getPaddingLeft();
				int paddingTop = container.getPaddingTop();
				image.measure(View.MeasureSpec.makeMeasureSpec(w - paddingLeft * 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h - actionBar.getMeasuredHeight() - paddingTop, View.MeasureSpec.EXACTLY));
			} else {
				image.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			}
			// measure title and gradient
			if (title.getVisibility() == View.VISIBLE) {
				title.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(adjustedHeight, View.MeasureSpec.AT_MOST));
				adjustedHeight = Math.max(0, adjustedHeight - title.getMeasuredHeight());
				if (isInternationalEdition) {
					// reduce title it equals to width of the caret
					// and measured again so it doest't overlap with caret
					if (adjustedHeight < caretWrapper.getMeasuredHeight()) {
						title.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding - caretWrapper.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(title.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
					}
				}
			}

			// Gradient height is the title height, plus six spaces, plus topicTagPaddingBottom,
			// plus the action bar if shown. Example: title 120, space 10, padding 10 and bar 80
			// give 270.
			int estimatedGradientHeight = title.getMeasuredHeight() + (space * 6) + topicTagPaddingBottom;
			if (actionBar.getVisibility() != View.GONE) {
				estimatedGradientHeight += actionBar.getMeasuredHeight();
			}
			gradient.measure(View.MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(estimatedGradientHeight, View.MeasureSpec.EXACTLY));
		} else {
			// Other layouts measure the title here, except IMAGE_RIGHT_FULL_HEIGHT, which waits
			// until the image width is known. In the international edition, NO_IMAGE and
			// IMAGE_RIGHT titles take exactly the full content width.
			if (title.getVisibility() == View.VISIBLE && layout != PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
				if (isInternationalEdition && (layout == PostItemView.Layout.NO_IMAGE || layout == PostItemView.Layout.IMAGE_RIGHT)) {
					title.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(adjustedHeight, View.MeasureSpec.AT_MOST));
				} else {
					if (layout == PostItemView.Layout.IMAGE_RIGHT || layout == PostItemView.Layout.NO_IMAGE) {
						title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
					}
					title.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(adjustedHeight, View.MeasureSpec.AT_MOST));
				}
				adjustedHeight = Math.max(0, adjustedHeight - title.getMeasuredHeight());
			}
		}


		// One space gap is reserved before the image and excerpt are measured.
		adjustedHeight = Math.max(0, adjustedHeight - space);
		if (layout == PostItemView.Layout.IMAGE_RIGHT) {
			// IMAGE_RIGHT starts at half the content width and keeps the image's aspect ratio. If
			// that is too tall, the width shrinks to fit, unless cachedImageWidth overrides it.
			// Example: content 600 and original 400x600 give 300 wide by 450 tall; with a maximum
			// of 300, the width becomes 200.
			int imageWidth = wMinusPadding / 2;
			int imageHeight = (originalImageHeight * imageWidth / originalImageWidth);

			int maximumImageHeight = Math.max(0, adjustedHeight - space);
			if (imageHeight > maximumImageHeight) {
				imageWidth = maximumImageHeight * originalImageWidth / originalImageHeight;
				int aFixWidth = cachedImageWidth != 0 ? cachedImageWidth : imageWidth;
				imageWidth = aFixWidth;
				// An image 100 px wide or narrower is measured at 0x0. A wider one takes the
				// maximum height minus the attribution's height.
				if (imageWidth > 100) {

					int imageAttributionHeight = 0;
					if (hasImageAttribution) {
						imageAttribution.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(maximumImageHeight, View.MeasureSpec.AT_MOST));
						imageAttributionHeight += imageAttribution.getMeasuredHeight();
					}
					image.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(maximumImageHeight - imageAttributionHeight, View.MeasureSpec.EXACTLY));
					cachedImageWidth = image.getMeasuredWidth();

				} else { // hide the image
					image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
				}
			} else { // the image size isn't larger than the excerpt
				int aFixWidth = cachedImageWidth != 0 ? cachedImageWidth : imageWidth;
				// With a cached width the image is held exactly at that width; otherwise half the
				// content width is only an upper bound.
				int widthSpecMode = cachedImageWidth != 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
				imageWidth = aFixWidth;

				if (hasImageAttribution) {
					imageAttribution.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.AT_MOST));
				}

				image.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, widthSpecMode), View.MeasureSpec.makeMeasureSpec(hasImageAttribution ? imageHeight - imageAttribution.getMeasuredHeight() : imageHeight, View.MeasureSpec.EXACTLY));
				cachedImageWidth = image.getMeasuredWidth();

				if (hasImageAttribution) {
					if (imageAttribution.getMeasuredWidth() > image.getMeasuredWidth()) {
						imageAttribution.measure(View.MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.AT_MOST));
					}
				}
			}

			// measure excerpt as much space as we have left
			if (excerpt.getVisibility() == View.VISIBLE) {
				// The block width is the text width left of the image (the content width minus the
				// image and one space). The block height covers the image, one space and any
				// attribution. The excerpt itself spans the full width up to maximumImageHeight.
				int topOfImage = image.getMeasuredHeight() + space + (hasImageAttribution ? imageAttribution.getMeasuredHeight() : 0);
				excerpt.setBlock(FLStaticTextView.BlockType.TOP_RIGHT, wMinusPadding - image.getMeasuredWidth() - space, topOfImage);
				excerpt.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(maximumImageHeight, View.MeasureSpec.AT_MOST));
			}

		} else if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
			// IMAGE_RIGHT_FULL_HEIGHT makes the image square at hMinusPadding. The title size is
			// then re-picked for the narrower column to its left, starting from the size already
			// chosen, so it can only stay the same or shrink.
			image.measure(MeasureSpec.makeMeasureSpec(hMinusPadding, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hMinusPadding, MeasureSpec.EXACTLY));

			cachedImageWidth = image.getMeasuredWidth();
			int titleMaxSizeWithImage = pickTitleSize(titleSizeResId, wMinusPadding - cachedImageWidth - space, titleTextLength, adjustedHeight);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(titleMaxSizeWithImage));
			int titleWidth = wMinusPadding - (image.getMeasuredWidth() + space);
			// measure title with the space we have left
			if (title.getVisibility() == View.VISIBLE) {
				// The title's bottom padding is 3% of the full height.
				title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), title.getPaddingRight(), (int) (h * 0.03f));
				title.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(adjustedHeight, View.MeasureSpec.AT_MOST));
				adjustedHeight = Math.max(0, adjustedHeight - title.getMeasuredHeight());
			}
			// measure the gradient
			if (isInternationalEdition) {
				gradientTopHalf.setVisibility(View.VISIBLE);
				gradientTopHalf.measure(MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(image.getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
			// The action bar spans the text column left of the image plus one space.
			int actionBarWidth = (wMinusPadding - image.getMeasuredWidth()) + space;
			actionBar.measure(View.MeasureSpec.makeMeasureSpec(actionBarWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(hMinusPadding, View.MeasureSpec.AT_MOST));
			if (excerpt.getVisibility() == View.VISIBLE) {
				excerpt.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(adjustedHeight, View.MeasureSpec.AT_MOST));
			}
		} else {
			if (excerpt.getVisibility() == View.VISIBLE) {
				excerpt.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(adjustedHeight, View.MeasureSpec.AT_MOST));
			}
		}

		// Video layouts remeasure over the sizes set above. VIDEO_BEST fills the container with
		// the video and measures the title and bar at their natural heights. Their sum goes to
		// setNormalDurationMarginBottom.
		if (isVideoLayout(layout)) {
			if (layout == PostItemView.Layout.VIDEO_BEST) {
				videoView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
				title.measure(View.MeasureSpec.makeMeasureSpec(wMinusPadding, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				actionBar.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int videoDuration = actionBar.getMeasuredHeight() + title.getMeasuredHeight();
				videoView.setNormalDurationMarginBottom(videoDuration);
			} else if (layout == PostItemView.Layout.VIDEO_RIGHT) {
				// VIDEO_RIGHT makes the video square at hMinusPadding. The title gets the column
				// left of it minus one space, and the action bar gets the whole column.
				videoView.measure(MeasureSpec.makeMeasureSpec(hMinusPadding, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hMinusPadding, MeasureSpec.EXACTLY));
				cachedImageWidth = videoView.getMeasuredWidth();
				int titleWidth = wMinusPadding - videoView.getMeasuredWidth();
				title.measure(MeasureSpec.makeMeasureSpec(titleWidth - space, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

				actionBar.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		}
	}

	/**
	 * Picks a title font size by measuring the size of the title, and then comparing it to the amount of remaining
	 * space.  It will decrease the initialTitleSizeResId by one size each try until it finds a size that can be
	 * displayed, or it will hit R.dimen.section_post_title_tiny.
	 *
	 * @param initialTitleSizeResId the resource ID of the first title size to check
	 * @param width the width (in pixels) available for the title to occupy
	 * @param titleStringLength the length (in characters) of the title
	 * @param height the height (in pixels) available for the title to occupy
	 * @return the resource ID of the picked title size
	 */
	public final
	@DimenRes int pickTitleSize(@DimenRes int initialTitleSizeResId, int width, int titleStringLength, int height) {
		// The order is large, normal, small, then tiny, and each size is rechecked with
		// fitsInLines using the title's maxLines and a 1.8 factor. Tiny is returned even if it
		// does not fit. Example: starting at large, if large and normal fail and small fits, small
		// is returned.
		int titleSizeResId = initialTitleSizeResId;
		int titleSizePx = activity.getResources().getDimensionPixelSize(titleSizeResId);
		// if content doesn't fit, choose a smaller text size
		while (titleSizeResId != R.dimen.section_post_title_tiny &&
				!FLTextUtil.fitsInLines(1.8, width, titleStringLength,
						title.getMaxLines(), titleSizePx, height)) {
			switch (titleSizeResId) {
			case R.dimen.section_post_title_large:
				titleSizeResId = R.dimen.section_post_title_normal;
				break;
			case R.dimen.section_post_title_normal:
				titleSizeResId = R.dimen.section_post_title_small;
				break;
			case R.dimen.section_post_title_small:
				titleSizeResId = R.dimen.section_post_title_tiny;
				break;
			}
			titleSizePx = activity.getResources().getDimensionPixelSize(titleSizeResId);
		}
		return titleSizeResId;
	}

	@Override
	public FeedItem getItem() {
		return item;

	}

	@Override
	public PostItemView.Layout getLayout() {
		return layout;
	}

	@Override
	public int getPreferredHeight() {
		return cachedImageWidth;
	}

	public void reset() {
		// Clears the chosen layout and the excerpt's block, shows the image again, hides the top
		// gradient, and requests layout so the next measure chooses afresh.
		layoutApplied = false;
		excerpt.setBlock(null, 0, 0);
		image.setVisibility(View.VISIBLE);
		gradientTopHalf.setVisibility(View.GONE);

		layout = null;
		container.requestLayout();
	}

	public void applyLayout(PostItemView.Layout layout) {
		this.layout = layout;
		layoutApplied = true;

		// The bottom gradient is shown only for FULL_BLEED, and not for half ads.
		gradient.setVisibility(layout == PostItemView.Layout.FULL_BLEED && !FeedItemKt.isHalfAdPost(item) ? View.VISIBLE : View
				.GONE);

		excerpt.setVisibility(layout == PostItemView.Layout.FULL_BLEED ? View.GONE : View.VISIBLE);
		boolean showPtt = (layout == PostItemView.Layout.IMAGE_TOP);
		if (showPtt) {
			// A ViewStub can be inflated only once, so later IMAGE_TOP passes just show the
			// existing view again.
			if (viewDetailView == null) {
				viewDetailView = (TextView) viewDetailViewStub.inflate();
			} else {
				viewDetailView.setVisibility(View.VISIBLE);
			}
			if (isPromotedAd(item)) {
				// promoted ads show no view detail text
				viewDetailView.setText(null);
			}
		} else {
			viewDetailViewStub.setVisibility(View.GONE);
		}

		// Layouts that put media on the right defer hiding the date; every other layout shows it.
		if (layout == PostItemView.Layout.IMAGE_RIGHT
				|| layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT
				|| layout == PostItemView.Layout.VIDEO_RIGHT) {
			actionBar.setPendingDateHide();
		} else {
			actionBar.showDate();
		}

		if (actionBar.getVisibility() != View.GONE) {
			// Layouts where text sits over the image or video get an inverted action bar and a
			// white title.
			actionBar.setInverted(layout == PostItemView.Layout.FULL_BLEED || layout == PostItemView.Layout.VIDEO_BEST);
		}

		title.setTextColor(
				layout == PostItemView.Layout.FULL_BLEED || layout == PostItemView.Layout.VIDEO_BEST ? container
						.getResources()
						.getColor(R.color.white) : container.getResources().getColor(R.color.text_444));

		// The excerpt keeps its block only under IMAGE_RIGHT; under IMAGE_RIGHT the attribution
		// view is hidden here instead.
		if (layout != PostItemView.Layout.IMAGE_RIGHT) {
			excerpt.setBlock(null, 0, 0);
		} else {
			if (layout != PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
				imageAttribution.setVisibility(View.GONE);
			}
		}

		image.setVisibility(layout == PostItemView.Layout.NO_IMAGE ? View.GONE : View.VISIBLE);
		// The caret is grey on layouts with a plain background and white where it sits over an
		// image.
		caretIcon.setDefaultColorResource((layout == PostItemView.Layout.NO_IMAGE
				|| layout == PostItemView.Layout.IMAGE_RIGHT
		) ? R.color.grey_text_attribution : R.color.white);
		if (isVideoLayout(layout)) {
			// The video view is inflated once. VIDEO_RIGHT binds it with 0 as the second argument
			// and refreshes its views; VIDEO_BEST binds it with 1.
			if (videoView == null) {
				videoView = (FLVideoView2) videoContainerViewStub.inflate();
			}
			videoView.setVisibility(isVideoLayout(layout) ? View.VISIBLE : View.GONE);
			if (layout == PostItemView.Layout.VIDEO_RIGHT) {
				videoView.bind(item, 0);
				videoView.updateViews();
			} else if (layout == PostItemView.Layout.VIDEO_BEST) {
				videoView.bind(item, 1);
			}
		} else {
			videoContainerViewStub.setVisibility(View.GONE);
		}
		container.requestLayout();
	}

	public final boolean isVideoLayout(PostItemView.Layout layout) {
		return (layout == PostItemView.Layout.VIDEO_RIGHT || layout == PostItemView.Layout.VIDEO_BEST);
	}

	public static PostItemView.Layout computeLayout(int wMp, int hMp, FeedItem item,
	                                                boolean hideExcerpt, boolean expandedExcerpt, boolean multiImage,
	                                                SectionPageTemplate pageTemplate) {
		// Passes straight through to PostItemPhoneKt.chooseLayout. measure passes the content
		// width after padding and the height after the action bar.
		return PostItemPhoneKt.chooseLayout(wMp, hMp, item, hideExcerpt, expandedExcerpt, multiImage, pageTemplate);
	}

	@Override
	public void onClick(@NonNull View view) {
		// Image taps become container clicks, so whatever listens on the container handles them.
		Tracker.onClick(view);
		container.performClick();
	}

	@Override
	public boolean onLongClick(@NonNull View view) {
		return container.performLongClick();
	}

	@Override
	public void setCanFullBleed2(boolean canFullBleed) {
		// These two setters feed the hideExcerpt and expandedExcerpt arguments of computeLayout,
		// so they only take effect when measure next chooses a layout.
		this.expandedExcerpt = canFullBleed;
	}

	@Override
	public void setIsFullBleed2(boolean isFullBleed) {
		this.hideExcerpt = isFullBleed;
	}

	public final boolean isPromotedAd(@Nullable FeedItem item) {
		// Null-safe check used by applyLayout; a null item counts as not promoted.
		if (item == null) {
			return false;
		}
		return FeedItemKt.isPromotedAdItem(item);
	}

	public final boolean isNotPromoted(FeedItem item) {
		return !FeedItemKt.isPromotedAdItem(item);
	}
}
