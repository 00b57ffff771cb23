/*
 * Static helpers for web text and request bodies: percent-encoding and decoding of strings as
 * UTF-8, zlib compression of a body, host extraction from a URL, HTML escaping and stripping, and
 * MIME-type lookup by file extension. Several methods only forward to another, so changing the
 * underlying method changes its aliases too. No state is kept between calls.
 */
package flipboard.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import java.util.zip.Deflater;

/** Helpers for building HTTP request bodies. */
public class HttpUtil {
    /**
     * Null becomes the empty string; otherwise URLEncoder applies form encoding, so a space
     * becomes '+' rather than %20.
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /** Compresses data in the zlib format that "Content-Encoding: deflate" names. */
    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The output buffer starts at half the input size, at least 64 bytes, and grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
        byte[] buffer = new byte[4096];
        // finish() was called first, so this loop drains in 4096-byte chunks until the whole
        // stream, trailer included, is written.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // end() frees the native zlib memory; the Deflater cannot be used afterwards.
        deflater.end();
        return out.toByteArray();
    }

    public static String urlEncodeUtf8(String value) {
        return urlEncode(value);
    }

    public static String urlDecodeUtf8(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    public static String decodeUrl(String value) {
        return urlDecodeUtf8(value);
    }

    /** The host of the URL, without a leading "www.", or null. */
    public static String getHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.startsWith("www.") ? host.substring(4) : host;
    }

    public static String htmlEncode(String text) {
        return TextUtils.htmlEncode(text);
    }

    public static String stripHtml(String html) {
        return html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static String getFileExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    public static String getMimeType(String path) {
        return getMimeType(null, getFileExtension(path));
    }

    /** The given type when known, otherwise the one of the file extension. */
    public static String getMimeType(String type, String extension) {
        if (type != null) {
            return type;
        }
        // The extension is lower-cased first, so "JPG" is looked up as "jpg".
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
