/*
 * Serves cached feed items to other apps as a read-only cursor. query reads four selection
 * arguments, maps category, locale and content type to a section id through
 * RemoteServiceUtil.findSectionId, loads that section's items from the disk cache, and passes each
 * item to addItemIfValid. addItemIfValid filters by content type, and addItemRow writes one
 * eight-column row. Insert, update and delete change nothing, and any invalid input yields an
 * empty cursor rather than an error.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import flipboard.io.SectionDataCache;
import flipboard.model.FeedItem;
import flipboard.util.Log;

import java.util.List;
import java.util.Locale;

public class FLFeedItemContentProvider extends ContentProvider {
	public static final Log log = Log.getLogger("Content provider");

	/**
	 * Code 1 is the item list under any of the three authorities. Code 2, a single numeric id, is
	 * registered only for the first authority, so getType throws for an id path under the other
	 * two.
	 */
	public static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems", 1);
		uriMatcher.addURI("flipboard.remoteservice.feeds.china", "feeditems", 1);
		uriMatcher.addURI("flipboard.remoteservice.feeds.debug", "feeditems", 1);
		uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems/#", 2);
	}

	public enum ContentType {
		TEXT, AUDIO
	}

	@Override
	public boolean onCreate() {

		return true;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		return uri;
	}


	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
											String sortOrder) {
		// Every row must supply all eight values in this order, and addItemRow builds its array to
		// match. uri, projection, selection and sortOrder are not consulted.
		String cols[] = new String[]{BaseColumns._ID, "title", "text", "author", "type", "sourceurl", "pagekey", "time"};
		MatrixCursor cursor = new MatrixCursor(cols);

		// selection arguments: category id, language, country, content type
		if (selectionArgs == null || selectionArgs.length != 4 || selectionArgs[0] == null || selectionArgs[1] == null || selectionArgs[2] == null || selectionArgs[3] == null) {
			log.warn("Invalid selection parameters - selection parameters are required");
			return cursor;
		}

		String categoryId = selectionArgs[0];
		String language = selectionArgs[1];
		String country = selectionArgs[2];
		ContentType type;
		Locale locale;
		try {
			type = ContentType.valueOf(selectionArgs[3]);
		} catch (IllegalArgumentException e) {
			Log.main.logException(e);
			return cursor;
		}
		try {
			locale = new Locale(language, country);
		} catch (Exception e) {
			Log.main.logException(e);
			return cursor;
		}

		// A null result covers an unready feeds file or an unmapped key, and the cursor then stays
		// empty.
		String sectionId = RemoteServiceUtil.findSectionId(categoryId, locale, type);

		if (sectionId == null) {
			return cursor;
		}
		List<FeedItem> items = SectionDataCache.readItemsFromDisk(sectionId);
		if (items != null) {
			for (FeedItem m : items) {
				addItemIfValid(m, type, cursor);
			}
		}

		return cursor;
	}

	/**
	 * Adds a row only when the item kind matches the requested type. TEXT needs a post with
	 * non-empty full or excerpt text, and AUDIO needs an audio item with a URL. Any other pairing
	 * is dropped without a warning.
	 */
	public void addItemIfValid(FeedItem m, ContentType type, MatrixCursor cursor) {
		if (type == ContentType.TEXT && m.isPost()) {
			if ((m.fullText != null && m.fullText.length() > 0) ||
				(m.getStrippedExcerptText() != null) && m.getStrippedExcerptText().length() > 0) {
				addItemRow(cursor, m, type);
			} else {
				log.warn("Text item without text, skipping");
			}
		} else if (type == ContentType.AUDIO && m.isAudio()) {
			/* fall back to the first inline item if it carries the audio URL */
			if (m.audioURL == null && m.inlineItems != null && m.inlineItems.size() > 0 && m.inlineItems.get(0).audioURL != null) {
				// From here the row is built from the inline item, so its id, title and other
				// columns come from it, not from the outer item.
				m = m.inlineItems.get(0);
			}

			/* add the item row if valid */
			if (m.audioURL != null) {
				addItemRow(cursor, m, type);
			} else {
				log.warn("Audio item without a URL, skipping");
			}
		}
	}

	/**
	 * Column values are strings. dateCreated becomes its decimal form through String.valueOf, and
	 * type is written by enum name, such as AUDIO.
	 */
	public void addItemRow(MatrixCursor cursor, FeedItem m, ContentType type) {
		/* set the fulltext to excerpttext if there is no fulltext */

		String allText = m.fullText;
		if (allText == null) {
			allText = m.getStrippedExcerptText();
		}

		cursor.addRow(new String[]{
				m.id,
				m.getStrippedTitle(),
				allText,
				m.publisher,
				type.name(),
				m.sourceURL,
				m.getPageKey(),
				String.valueOf(m.dateCreated)
		});
	}


	@Override
	public int update(@NonNull Uri uri, ContentValues values, String where, String[] whereArgs) {
		return 0;

	}

	@Override
	public int delete(@NonNull Uri uri, String s, String[] as) {
		return 0;

	}

	@Override
	public String getType(@NonNull Uri uri) {

		// Codes 1 and 2 map to the platform's dir and item mime type forms, and any other URI
		// throws.
		switch (uriMatcher.match(uri)) {

			case 1:
				return "vnd.android.cursor.dir/vnd.flipboard.feeditems";

			case 2:
				return "vnd.android.cursor.item/vnd.flipboard.feeditems";

			default:
				throw new IllegalArgumentException(
						"Unsupported URI: " + uri);
		}
	}
}
