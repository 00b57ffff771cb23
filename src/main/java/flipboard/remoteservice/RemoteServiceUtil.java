/*
 * Static helpers that resolve library requests against the user's library sections and the
 * external library feeds file. findSectionId builds a category_country_contenttype key and reads
 * the mapped section id from the parsed JSON file. openLibraryItem parses a language_country
 * string, resolves the section through findSectionId and opens the item in an activity.
 */
package flipboard.remoteservice;

import android.content.Context;
import android.content.Intent;

import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.util.Locale;
import java.util.Map;

public class RemoteServiceUtil {


	/**
	 * Linear scan of the user's library sections. It returns the first section with an equal
	 * remote id, or null.
	 */
	public static Section getSectionByRemoteId(String remoteId) {
		for (Section sectionById : FlipboardManager.instance.getUser().librarySections) {
			if (sectionById.getRemoteId().equals(remoteId)) {
				return sectionById;
			}
		}
		return null;
	}


	public static String findSectionId(String category, Locale locale, FLFeedItemContentProvider.ContentType contentType) {
		if ((category == null) || (category.length() == 0) || (locale == null)) {
			Log.log(Log.Level.ERROR, "Get section id null. Either categoryId is null/empty or locale is none");
			return null;
		}

		// Returns null, rather than reading the file, while the watched file is not ready.
		RemoteWatchedFile feedsFile = FlipboardManager.instance.getWatchedFile("externalLibraryFeeds.json");

		if (!feedsFile.isReady()) {
			Log.log(Log.Level.ERROR, "Get section id null. WatchFile not ready");
			return null;
		}

		byte[] bytes = feedsFile.readBytes();

		if (bytes != null) {
			Map feedsMap = JsonSerializationWrapper.readFromBytes(bytes, Map.class);
			String country = locale.getCountry().toLowerCase(Locale.US);
			// Country and content type are lowercased with Locale.US, and an empty country becomes
			// unknown. For category tech, Locale("en", "") and AUDIO, the key is
			// tech_unknown_audio.
			String key = category + "_" + (country.length() == 0 ? "unknown" : country) + "_" + contentType.toString().toLowerCase(Locale.US);
			// Callers treat a null result as an invalid request.
			String section = JavaUtil.getString(feedsMap, key, null);
			Log.log(Log.Level.DEBUG, "Found section for API lib [Key: %s] [result: %s]", key, section);
			return section;
		}
		Log.log(Log.Level.ERROR, "Feeds file was supposed to be ready, but it had no data");
		return null;
	}

	/**
	 * Returns true only after starting the item activity. A null argument, unknown content type,
	 * malformed locale or unmapped section each returns false after logging.
	 */
	public static boolean openLibraryItem(Context context, String category, String locale, String contentType, String itemId) {
		Log.log(Log.Level.DEBUG, "Handle url from fliplib showLibraryItem  [category: %s]  [contentType: %s]  [locale: %s]  [itemId: %s]", category, contentType, locale, itemId);

		if (category != null && locale != null && contentType != null && itemId != null) {
			try {
				// The locale must be language_country. en_US splits into en and US, while plain en
				// leaves one part, and the index 1 access throws ArrayIndexOutOfBoundsException,
				// which is caught below.
				String[] localeParts = locale.split("_");
				String sectionId = findSectionId(category, new Locale(localeParts[0], localeParts[1]), FLFeedItemContentProvider.ContentType.valueOf(contentType));
				Log.log(Log.Level.DEBUG, "Handle url from fliplib get section [sectionId %s]  [itemId: %s]", sectionId, itemId);
				if (sectionId != null) {
					Intent intent = ActivityUtil.INSTANCE.createItemIntent(context, itemId, sectionId, false, false, "flipboard_data_lib");
					context.startActivity(intent);
					return true;
				}
				else {
					Log.log(Log.Level.WARN, "Could not find the feed this item belongs to. The parameters are invalid or there is a configuration issue on the Flipboard servers. category: %s, locale: %s, contentType: %s, itemId: %s", category, locale, contentType, itemId);
				}
			} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
				Log.log(Log.Level.WARN, "Can't open item, not a valid ContentType: %s or Locale: %s", contentType, locale);
			}
		} else {
			Log.log(Log.Level.WARN, "Can't open item, parameters are not valid: category: %s, locale: %s, contentType: %s, itemId: %s", category, locale, contentType, itemId);
		}

		return false;
	}

}
