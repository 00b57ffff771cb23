/*
 * Thin wrappers that read and write primitive values in the single private preferences file
 * "share_date", plus storage of Serializable objects as hex text. putObject serializes an object
 * with Java serialization, hex-encodes the bytes with bytesToHex and stores them through
 * putString. getObject reverses this with hexToBytes, and any missing, malformed or unreadable
 * value yields the caller's default. Writes use apply(), so they reach memory at once and disk
 * later.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharePreferencesUtils {

	/**
	 * Every setter opens a new editor and applies it, so each call is one separate asynchronous
	 * write.
	 */
	public static void putString(Context cxt, String key, String value) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences("share_date",
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getString2(Context cxt, String key, String defValue) {
		return cxt.getSharedPreferences("share_date", Context.MODE_PRIVATE)
				.getString(key, defValue);
	}

	public static void putBoolean(Context cxt, String key, boolean value) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences("share_date",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean getBoolean2(Context cxt, String key, boolean defValue) {
		return cxt.getSharedPreferences("share_date", Context.MODE_PRIVATE)
				.getBoolean(key, defValue);
	}

	public static void putInt(Context cxt, String key, int value) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences("share_date",
				Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getInt2(Context cxt, String key, int defValue) {
		return cxt.getSharedPreferences("share_date", Context.MODE_PRIVATE)
				.getInt(key, defValue);
	}

	public static void putLong(Context cxt, String key, long value) {
		SharedPreferences.Editor editor = cxt.getSharedPreferences("share_date",
				Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static long getLong2(Context cxt, String key, long defValue) {
		return cxt.getSharedPreferences("share_date", Context.MODE_PRIVATE)
				.getLong(key, defValue);
	}
	
	
	/**
	 * A null value is stored as an empty string, which getObject reads as missing. If
	 * serialization fails, for example on a non-Serializable value, the stack trace is printed and
	 * nothing is written.
	 */
	public static void putObject(Context cxt, String key, Object value) {
		
		if(value == null) {
			putString(cxt, key, "");
		} else {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(value);
				putString(cxt, key, bytesToHex(baos.toByteArray()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Returns the stored object or the given default. The cast is unchecked, so a stored object of
	 * another type can raise a ClassCastException where the caller assigns the result.
	 */
	public static <T> T getObject(Context cxt, String key, T value) {
		T rv = value;
		try {
			String hex = getString2(cxt, key, "");
			if(TextUtils.isEmpty(hex)) {
				return rv;
			}
			
			// hexToBytes returns null on malformed hex, in which case the default is returned.
			byte[] bytes = hexToBytes(hex);
			if(bytes == null) {
				return rv;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

			ObjectInputStream ois;

			ois = new ObjectInputStream(bais);
			Object obj = ois.readObject();
			
			@SuppressWarnings("unchecked")
			T res = (T) obj;
			rv = res;

		} catch (StreamCorruptedException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
		
		return rv;
	}

	/**
	 * Encodes each byte as two uppercase hex digits; byte -1 masks to 255 and gives "FF", byte 10
	 * gives "a", which is padded and uppercased to "0A". Null input gives null and an empty array
	 * gives "".
	 */
	public static String bytesToHex(byte[] buf) {

		if (buf == null) {
			return null;
		}

		if (buf.length == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer(buf.length);

		for (int i = 0; i < buf.length; i++) {
			int intValue = 0x00FF & buf[i];
			String hexString = Integer.toHexString(intValue);
			if (hexString.length() < 2) {
				sb.append(0);
			}
			sb.append(hexString.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Reverses bytesToHex, accepting either letter case and surrounding whitespace; an odd length
	 * or any non-hex character returns null rather than partial bytes.
	 */
	public static byte[] hexToBytes(String hex) {

		String hexUppercaseTrimmed = hex.toUpperCase().trim();

		if (hexUppercaseTrimmed.length() % 2 != 0) {
			return null;
		}

		byte[] byteBuffer = new byte[hexUppercaseTrimmed.length() / 2];

		for (int i = 0; i < hexUppercaseTrimmed.length(); i++) {
			int p = hexUppercaseTrimmed.charAt(i);
			if (p >= '0' && p <= '9') {
				p = p - '0';
			} else if (p >= 'A' && p <= 'F') {
				p = p - 'A' + 10;
			} else {
				return null;
			}

			p *= 16;
			// The loop reads two characters per pass; after this increment i is odd, so i / 2 is
			// the byte index. "1F" gives 1 * 16 + 15 = 31 at index 0.
			i++;
			int q = hexUppercaseTrimmed.charAt(i);
			if (q >= '0' && q <= '9') {
				q = q - '0';
			} else if (q >= 'A' && q <= 'F') {
				q = q - 'A' + 10;
			} else {
				return null;
			}

			p += q;
			byteBuffer[i / 2] = (byte) p;
		}

		return byteBuffer;
	}

	/**
	 * Same as getString2; the getBoolean and getInt methods below delegate to their numbered
	 * versions the same way.
	 */
	public static String getString(Context cxt, String key, String defValue) {
		return getString2(cxt, key, defValue);
	}

	public static boolean getBoolean(Context cxt, String key, boolean defValue) {
		return getBoolean2(cxt, key, defValue);
	}

	public static int getInt(Context cxt, String key, int defValue) {
		return getInt2(cxt, key, defValue);
	}
}
