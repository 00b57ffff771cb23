// Stand-in for TinyPinyin (com.github.promeg.pinyinhelper, not on Maven Central): the pinyin of a
// Chinese character in capitals without tone ("小" -> "XIAO"), read from pinyin4j's table (served
// on Maven Central); any other character comes back as itself.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

public final class Pinyin {
    private Pinyin() {
    }

    public static boolean isChinese(char c) {
        return (c >= 0x4E00 && c <= 0x9FA5) || c == 0x3007;
    }

    public static String toPinyin(char c) {
        if (isChinese(c)) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings != null && readings.length > 0) {
                return readings[0].replaceAll("[0-9]", "").replace("u:", "V").toUpperCase(Locale.ROOT);
            }
        }
        return String.valueOf(c);
    }

    public static String toPinyin(String str, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(toPinyin(str.charAt(i)));
        }
        return sb.toString();
    }
}
