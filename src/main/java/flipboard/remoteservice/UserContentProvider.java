/*
 * Exposes the signed-in user's account to other apps as a cursor with at most one row. query waits
 * for app initialization, then adds the flipboard account's username, name, avatar, magazine
 * count, uid and both tokens. It does so only when the user has a valid uid and such an account.
 * Insert, update and delete change nothing, and getType ignores the URI.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import flipboard.app.FlipboardApplication;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

public class UserContentProvider extends ContentProvider {
	public static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only the path user under authority flipboard.auth is registered, and query does not
		// consult the matcher.
		uriMatcher.addURI("flipboard.auth", "user", 1);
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
		String cols[] = new String[]{"username", "displayName", "avatar", "numberOfMagazine", "uid", "accessToken", "refreshToken"};

		MatrixCursor cursor = new MatrixCursor(cols);

		// Waits for app initialization before reading FlipboardManager.instance, which is still
		// checked for null next.
		FlipboardApplication.waitForInit();
		FlipboardManager flipboardManager = FlipboardManager.instance;
		if (flipboardManager != null) {
			User user = flipboardManager.getUser();
			if (user != null && user.hasValidUid()) {
				Account account = user.getAccountForService("flipboard");
				if (account != null) {
					// Counts all of the user's magazines, sent as a decimal string like every
					// other column.
					int numberOfMagazine = user.getAllMagazines().size();
					cursor.addRow(new String[]{account.getUsername(), account.getName(), account.getAvatar(), String.valueOf(numberOfMagazine), String.valueOf(user.uid), account.meta.accessToken, account.meta.refreshToken});
				}
			}
		}
		return cursor;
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
		return "user";
	}
}
