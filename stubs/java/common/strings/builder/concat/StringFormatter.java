/*
 * Replacement for the maker's helper library common.strings.builder.concat, not served: written
 * from its callers. It is also the StringFormatter for the callers that imported
 * common.text.builder.util.StringFormatter (WeatherFetchTask).
 */
package common.strings.builder.concat;

/**
 * Small string-building helpers.
 */
public class StringFormatter {

    public static String concatValue(String prefix, int value) {
        return prefix + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatAll(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder startBuilder(String s) {
        return new StringBuilder(s);
    }
}
