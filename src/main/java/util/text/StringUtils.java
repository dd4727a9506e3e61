/*
 * Checks whether a CharSequence is null or has length zero, and the opposite.
 */
package util.text;

/**
 * Null-safe emptiness checks for strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
