/*
 * Small string helpers: a blank test that accepts both Java definitions of space, and a substring
 * search whose ignore-case branch scans with regionMatches.
 */
package unnamed;

public final class StringExtensions {
    // Empty or only whitespace, counting no-break and other Unicode spaces.
    public static boolean isBlank(String s) {
        // An empty string never enters the loop and counts as blank.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A no-break space fails isWhitespace but passes isSpaceChar, so it still counts as
            // blank.
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean mentionsUsb(String s, boolean ignoreCase) {
        return indexOf(s, "usb", ignoreCase, 0) >= 0;
    }

    // The first index at or after startIndex where other starts, or -1.
    public static int indexOf(String s, String other, boolean ignoreCase, int startIndex) {
        if (!ignoreCase) {
            return s.indexOf(other, startIndex);
        }
        // A negative start is read as 0; when other is longer than s, the bound is negative, the
        // loop never runs, and the result is -1.
        for (int i = Math.max(startIndex, 0); i <= s.length() - other.length(); i++) {
            if (s.regionMatches(true, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }
}
