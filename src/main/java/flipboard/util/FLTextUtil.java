/*
 * Holds text helpers: fake-bold toggling, line-break stripping, CJK and non-Latin detection, a
 * rough fit estimate, and a touch listener that fires ClickableSpans. The linkify entry points
 * choose a default link colour and converge on linkifySpannable. That method adds colour-only URL
 * spans for web addresses and clickable section spans for FeedSectionLink matches, and pairs each
 * with a medium-typeface span. Clicking a section span finds or creates the user's section and
 * opens it. Both link span classes implement FLLinkSpan, so callers can recolour links after
 * creation.
 */
package flipboard.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.model.Ad;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageHelper;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Various text/string utilities
 */
public class FLTextUtil {

	/**
	 * A null view is ignored and any error is swallowed. The paint is changed in place and
	 * postInvalidate requests a redraw.
	 */
	public static void setBold(TextView view, boolean bold) {
		if (view != null) {
			try {
				Paint paint = view.getPaint();
				if (paint != null) {
					paint.setFakeBoldText(bold);
				}
				view.postInvalidate();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Only the first 80 characters are normalised; the rest is appended unchanged. For example, in
	 * a 100-character string a newline at index 90 stays. CRLF is replaced before LF, so a Windows
	 * line break becomes one space rather than two.
	 */
	public static String stripLineBreaks(@NonNull String str) {
		String head, tail;
		if (str.length() > 80) {
			head = str.substring(0, 80);
			tail = str.substring(80, str.length());
		} else {
			head = str;
			tail = null;
		}
		String result = head.replace("\r\n", " ").replace("\n", " ").replace("\t", " ");
		if (tail != null) {
			result += tail;
		}
		return result;
	}

	/**
	 * Null gives false. A single character from any block listed in isCjkChar is enough for true.
	 */
	public static boolean containsCjk(@Nullable String str) {
		if (str == null) {
			return false;
		}
		for (char c : str.toCharArray()) {
			if (isCjkChar(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * charsPerWidth is truncated to an int, and the line count is the ceiling of
	 * approxAverageCharWidth over it. For example, scaledSize 20, sizeS 10.0 and sizeX 50 give 4;
	 * approxAverageCharWidth 10 gives ceil(2.5) = 3; this fits if maxLines ≥ 3 and sizeY ≥ 150. A
	 * charsPerWidth of 0 gives an infinite float that casts to Integer.MAX_VALUE, so the result is
	 * false for any smaller maxLines.
	 */
	public static boolean fitsInLines(double sizeS, int scaledSize, int approxAverageCharWidth, int maxLines, int sizeX, int sizeY) {
		int charsPerWidth = (int) (scaledSize * sizeS / sizeX);
		int numberOfLines = (int) Math.ceil((float) approxAverageCharWidth / charsPerWidth);

		if (numberOfLines > maxLines) {
			return false;
		}

		return numberOfLines * sizeX <= sizeY;
	}

	/**
	 * Make clickable spans within the text react to touches.
	 */
	public static void enableSpanClicks(TextView textView) {
		// The listener casts the view to FLTextView, so it must only be attached to that type.
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, @NonNull MotionEvent event) {
				FLTextView widget = (FLTextView) v;
				CharSequence text = widget.getText();
				// The text is wrapped in a Spannable so getSpans works even when the text is a
				// plain String.
				Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
				boolean ret = false;
				int action = event.getAction();
				// Returning true on DOWN over a span claims the gesture so the UP event arrives.
				// The click fires only on UP, and any other action returns false.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					try {
						// The padding is subtracted and the scroll added, converting touch
						// coordinates into layout coordinates.
						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();
					} catch (Exception e) {
						e.printStackTrace();
						FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted,
								"exception_in_spannable_touch", 1);
					}

					x += widget.getScrollX();
					y += widget.getScrollY();

					Layout layout = widget.getLayout();
					if (layout != null) {
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);

						// A zero-length query finds the spans covering the touched offset, and
						// only the first one is clicked.
						ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
						if (link.length != 0) {
							if (action == MotionEvent.ACTION_UP) {
								link[0].onClick(widget);
							}
							ret = true;
						}
					}
				}
				return ret;
			}
		});
	}

	@NonNull
	public static CharSequence linkifyWithDefaultColor(String text, List<FeedSectionLink> links, Section referrerSection, Ad referringAd, String navSource) {
		return linkifyText(text, links, referrerSection, referringAd, navSource, FlipboardManager.instance.getResources2().getColor(R.color.gray40));
	}

	@NonNull
	public static CharSequence linkifyForTheme(String text, List<FeedSectionLink> links, Section referrerSection, Ad referringAd, String navSource, boolean isInNightMode) {
		@ColorRes final int defaultLinkColorResId;
		if (isInNightMode) {
			defaultLinkColorResId = R.color.white;
		} else {
			defaultLinkColorResId = R.color.gray40;
		}
		return linkifyText(text, links, referrerSection, referringAd, navSource, FlipboardManager.instance.getResources2().getColor(defaultLinkColorResId));
	}

	@NonNull
	public static CharSequence linkifyText(String text, List<FeedSectionLink> links, Section referrerSection, Ad referringAd, String navSource, int defaultLinkColor) {
		// Null text gives an empty string. Web URLs are always auto-linked on this path.
		if (text== null) {
			return "";
		}
		SpannableString content = new SpannableString(text);
		return linkifySpannable(content, links, referrerSection, referringAd, navSource, defaultLinkColor, true);
	}

	/** True when the text has a letter beyond the Latin alphabets, so it is not English. */
	public static boolean isNotEnglish(String text) {
		for (int i = 0; i < text.length(); i++) {
			// 0x24F is the last code point of Latin Extended-B. For example, 'é' (0xE9) does not
			// count, while Greek 'α' (0x3B1) does.
			if (Character.isLetter(text.charAt(i)) && text.charAt(i) > 0x24F) {
				return true;
			}
		}
		return false;
	}

	public static boolean isCjkChar(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		// General Punctuation and the halfwidth/fullwidth forms are included, so for example an em
		// dash (U+2014) makes containsCjk return true.
		return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
				block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
				block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
				block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
				block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
				block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
				block == Character.UnicodeBlock.GENERAL_PUNCTUATION);
	}

	@NonNull
	public static CharSequence linkifySpannable(SpannableString content, List<FeedSectionLink> links, @Nullable final Section referrerSection, @Nullable final Ad referringAd, final String navSource, int defaultLinkColor, boolean autoLinkWebUrls) {
		if (content == null) {
			return "";
		}
		final FlipboardManager flipboardManager = FlipboardManager.instance;
		String text = content.toString();

		// apply clickable links to the string
		// http links
		if (autoLinkWebUrls) {
			Matcher matcher = Patterns.WEB_URL.matcher(text);
			while (matcher.find()) {
				String url = matcher.group();
				// Overriding updateDrawState without calling super sets only the colour, so URL
				// links are drawn without the default underline.
				content.setSpan(new FLURLSpan(url, defaultLinkColor) {
					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						ds.setColor(getLinkColor());
					}
				}, matcher.start(), matcher.end(), 0);
				content.setSpan(new FLTypefaceSpan(flipboardManager.mediumTypeface), matcher.start(), matcher.end(), 0);
			}
		}

		// section links
		if (links != null && !FlipboardManager.instance.isMagazineDisabled()) {
			for (final FeedSectionLink link : links) {
				if ((link.referringText != null) || (link.title != null)) {
					int linkRangeStart = -1;
					int linkRangeEnd = 0;
					// referringText takes precedence over title, and only its first occurrence is
					// linked. For example, "Tech News" in "Read Tech News now" spans indices 5 to
					// 14.
					if (link.referringText != null) {
						linkRangeStart = text.indexOf(link.referringText);
						linkRangeEnd = linkRangeStart + link.referringText.length();
					}
					else if (link.title != null) {
						linkRangeStart = text.indexOf(link.title);
						linkRangeEnd = linkRangeStart + link.title.length();
					}

					if (linkRangeStart >= 0) {
						// A link colour of 0 means no colour was set, so the default applies.
						final int linkColor = link.linkColor != 0 ? link.linkColor : defaultLinkColor;
						FLClickableSpan clickableSpan = new FLClickableSpan(linkColor) {
							@Override
							public void onClick(@NonNull View widget) {
								// The click is ignored while touch tracking is active.
								if (!flipboardManager.isTouchTracking()) {
									// The user's existing section with this remoteid is reused.
									// Otherwise a new one is built from the link and added to the
									// user, so later clicks find it.
									Section section = FlipboardManager.instance.getUser().getSectionById(link.remoteid);
									if (section == null) {
										section = new Section(link);
										FlipboardManager.instance.getUser().addSection(section);
									}

									// The referral data is written onto the section before it
									// opens, so the opened section carries the ad and source
									// section.
									if (referringAd != null) {
										section.referringAdId = referringAd.ad_id;
										section.referringAdType = UsageHelper.getAdType(referringAd);
									}

									if (referrerSection != null) {
										section.referringAdSection = referrerSection.getSectionId();
									}
									ActivityUtil.INSTANCE.openSection(widget.getContext(), section, navSource);
								}
							}

							@Override
							public void updateDrawState(@NonNull TextPaint ds) {
								ds.setColor(getLinkColor());
							}
						};
						content.setSpan(clickableSpan, linkRangeStart, linkRangeEnd, 0);
						content.setSpan(new FLTypefaceSpan(flipboardManager.mediumTypeface), linkRangeStart, linkRangeEnd, 0);
					}
				}
			}
		}
		return content;
	}

	/**
	 * This lets callers recolour either span type without knowing its class.
	 */
	public interface FLLinkSpan {
		void setLinkColor(int color);
	}

	public abstract static class FLClickableSpan extends ClickableSpan implements FLLinkSpan {
		public int linkColor;

		public FLClickableSpan(int linkColor) {
			this.linkColor = linkColor;
		}

		@Override
		public void setLinkColor(int color) {
			linkColor = color;
		}

		public int getLinkColor() {
			return linkColor;
		}
	}

	public static class FLURLSpan extends URLSpan implements FLLinkSpan {
		public int linkColor;

		public FLURLSpan(String url, int linkColor) {
			super(url);
			this.linkColor = linkColor;
		}

		@Override
		public void setLinkColor(int linkColor) {
			this.linkColor = linkColor;
		}

		public int getLinkColor() {
			return linkColor;
		}
	}

	/**
	 * Extending MetricAffectingSpan applies the typeface when measuring as well as drawing, so
	 * line breaks match the rendered width.
	 */
	public static class FLTypefaceSpan extends MetricAffectingSpan {
		/** An <code>android.graphics.Typeface</code> object to match. */
		public final Typeface typeface;

		/**
		 * Applies the given {@link Typeface} to the spanned text.
		 */
		public FLTypefaceSpan(Typeface tf) {
			typeface = tf;
		}

		@Override
		public void updateDrawState(@NonNull TextPaint ds) {
			applyTypeface(ds, typeface);
		}

		@Override public void updateMeasureState(@NonNull TextPaint paint) {
			applyTypeface(paint, typeface);
		}

		public static void applyTypeface(TextPaint paint, Typeface tf) {
			int oldStyle;

			Typeface old = paint.getTypeface();
			if (old == null) {
				oldStyle = 0;
			} else {
				oldStyle = old.getStyle();
			}

			// fake holds the styles the previous typeface had but the new one lacks, and those are
			// simulated. For example, an old BOLD_ITALIC with a NORMAL tf gives fake bold plus a
			// 0.25 skew.
			int fake = oldStyle & ~tf.getStyle();
			if ((fake & Typeface.BOLD) != 0) {
				paint.setFakeBoldText(true);
			}

			if ((fake & Typeface.ITALIC) != 0) {
				paint.setTextSkewX(0.25f);
			}

			paint.setTypeface(tf);
		}
	}

	/** A web address the detail screen can open. */
	public static boolean isUrl(@Nullable String url) {
		// matches() requires the whole string to be a URL, unlike the find() scan in
		// linkifySpannable.
		return url != null && android.util.Patterns.WEB_URL.matcher(url).matches();
	}

	public static boolean isNotEmpty(String string){
		// Both null and "" give false.
		return !TextUtils.isEmpty(string);
	}
}
