package flipboard.util;

import java.io.File;
import java.text.Normalizer;

import flipboard.toolbox.HttpUtil;

/**
 * Text helpers for strings that go into JavaScript, URLs and captions.
 */
public class StringUtil {

    /** Escapes the text for a quoted JavaScript string literal. */
    public static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text URL-encoded as UTF-8. */
    public static String encode(String text) {
        return HttpUtil.urlEncodeUtf8(text);
    }

    /** The text in Unicode composed form with its white space runs made single spaces. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFC).replaceAll("\\s+", " ").trim();
    }

    /** The MIME type of the file, from its extension. */
    public static String getMimeType(File file) {
        return HttpUtil.getMimeType(file.getPath());
    }
}
