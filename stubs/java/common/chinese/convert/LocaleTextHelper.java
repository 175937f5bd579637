/*
 * Replacement for the maker's helper library common.chinese.convert, not served: written from its
 * one caller (AlarmUtils.localizeText). The character map covers the Taiwan county and city
 * names the weather location list uses; other characters pass through unchanged.
 */
package common.chinese.convert;

import android.content.Context;

public class LocaleTextHelper {

    /** Traditional characters, and at the same index their Simplified forms. */
    private static final String TRADITIONAL = "臺縣園雲義東蘭蓮門連灣區";
    private static final String SIMPLIFIED  = "台县园云义东兰莲门连湾区";

    private static String map(String value, String from, String to) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            int idx = from.indexOf(ch);
            sb.append(idx >= 0 ? to.charAt(idx) : ch);
        }
        return sb.toString();
    }

    /** Traditional to Simplified. The context is not used. */
    public static String localize(Context context, String value) {
        return map(value, TRADITIONAL, SIMPLIFIED);
    }

    /** Simplified to Traditional; Traditional text comes back unchanged. The context is not used. */
    public static String localizeTraditional(Context context, String value) {
        return map(value, SIMPLIFIED, TRADITIONAL);
    }
}
