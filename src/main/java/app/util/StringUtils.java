/*
 * String helpers with no shared state. getValue and getInt read ";KEY=value;" payloads, split
 * breaks records into fields, encode and decode move text through URL-safe Base64, and wrap and
 * unwrap guard text with a checksum. The rest validate and format.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import com.badlogic.gdx.utils.Base64Coder;

/**
 * String helpers shared by the game, the online protocol and the stand-in server. Protocol
 * payloads are ";KEY=value;KEY=value;" and keys are looked up with their leading ';'.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Text of only whitespace counts as blank.
        return s == null || s.trim().length() == 0;
    }

    /** Splits on every sep; a trailing sep is optional. Null for null. */
    public static String[] split(String s, char sep) {
        return split(s, sep, Integer.MAX_VALUE);
    }

    /**
     * At most max fields, each one ended by sep (the last sep is optional); text after the max-th
     * sep is ignored. Fewer fields give a shorter array. Null for null.
     */
    public static String[] split(String s, char sep, int max) {
        if (s == null) return null;
        ArrayList<String> fields = new ArrayList<String>();
        int start = 0;
        // Empty fields between adjacent separators are kept: "a;;b" gives ["a", "", "b"], "a;b;"
        // gives ["a", "b"], and "" gives an empty array.
        while (fields.size() < max && start < s.length()) {
            int end = s.indexOf(sep, start);
            if (end < 0) end = s.length();
            fields.add(s.substring(start, end));
            // The next field starts just past the separator. After a trailing separator, start
            // equals the length and the loop ends with no extra empty field.
            start = end + 1;
        }
        return fields.toArray(new String[0]);
    }

    public static int[] splitInts(String s, char sep) {
        String[] parts = split(s, sep);
        if (parts == null) return null;
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = toInt(parts[i]);
        return values;
    }

    /** 0 for null or a non-number. */
    public static int toInt(String s) {
        try {
            // Spaces around the number are allowed. Null, text and values beyond the int range all
            // fall into the catch and give 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Text after the first key up to the next ';' or the end; "" when the key is absent. */
    public static String getValue(String src, String key) {
        // The first match anywhere counts, which is why keys carry their leading ';'. Example:
        // getValue(";A=1;B=2;", ";B=") returns "2".
        int i = src.indexOf(key);
        if (i < 0) return "";
        int start = i + key.length();
        int end = src.indexOf(';', start);
        return src.substring(start, end < 0 ? src.length() : end);
    }

    public static int getInt(String src, String key) {
        return toInt(getValue(src, key));
    }

    /** Everything after the first key; "" when the key is absent. */
    public static String substringAfter(String src, String key) {
        int i = src.indexOf(key);
        return (i < 0) ? "" : src.substring(i + key.length());
    }

    public static boolean contains(String src, String part) {
        return src.contains(part);
    }

    /** URL-safe Base64 of the UTF-8 bytes: no ; / ? # % space | or newline in the result. */
    public static String encode(String s) {
        return Base64Coder.encodeString(s, true);
    }

    /** Reverses encode; null for null or a value encode cannot have made. */
    public static String decode(String s) {
        try {
            return Base64Coder.decodeString(s, true);
        } catch (Exception e) {
            return null;
        }
    }

    /** Server text: "\n" stands for a new line, '\' before any other char keeps that char. */
    public static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash that is the last character is kept as it is. Example: "a\nb", written
            // with a real backslash, becomes a, a new line and b.
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'n') c = '\n';
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** s without any sep, followed by sep: one field of a sep-ended record. */
    public static String escape(String s, char sep) {
        // Example: escape("a|b", '|') gives "ab|".
        return s.replace(String.valueOf(sep), "") + sep;
    }

    /** Saved or sent game state: "checksum:text". */
    public static String wrap(String s) {
        return checksum(s) + ":" + s;
    }

    /** The text of a wrap envelope, null when it is not one or its checksum does not match. */
    public static String unwrap(String s) {
        int i = s.indexOf(':');
        if (i < 0) return null;
        String text = s.substring(i + 1);
        // The split is at the first ':', so the text itself may hold colons. The checksum is
        // compared as its decimal string.
        return s.substring(0, i).equals(String.valueOf(checksum(text))) ? text : null;
    }

    public static int checksum(String s) {
        // Clearing the sign bit keeps the checksum non-negative, so its text never starts with
        // '-'.
        return s.hashCode() & 0x7fffffff;
    }

    public static String truncate(String s, int max) {
        return (s.length() > max) ? s.substring(0, max) : s;
    }

    public static String repeat(int n, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(c);
        return sb.toString();
    }

    public static boolean isLengthInRange(String s, int min, int max) {
        return s.length() >= min && s.length() <= max;
    }

    /** Letters a-z, A-Z and digits only, length in range. */
    public static boolean isValidUsername(String s, int min, int max) {
        // The pattern accepts any length, including empty; the bounds come from isLengthInRange.
        return isLengthInRange(s, min, max) && s.matches("[A-Za-z0-9]*");
    }

    public static boolean isValidPassword(String s, int min, int max) {
        // Passwords follow the same rule as usernames: letters and digits, length in range.
        return isValidUsername(s, min, max);
    }

    public static boolean isValidEmail(String s, int min, int max) {
        // Requires exactly one '@' with a dot somewhere after it, and no whitespace anywhere.
        return isLengthInRange(s, min, max) && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * Wire form of a typed password: 16 hex digits of its SHA-256, so never starting with '*', and
     * still a valid password (RegisterDialog checks the stored form with isValidPassword(4, 16)).
     */
    public static String normalize(String password) {
        try {
            // Every Java platform must provide SHA-256, so the catch is not expected to run.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash)
                sb.append(String.format("%02x", b));
            // Each byte gives two lowercase hex digits, so the first 16 characters come from the
            // first 8 bytes. They are only letters and digits, which is why the result passes
            // isValidPassword(4, 16).
            return sb.substring(0, 16);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String formatNumber(int n) {
        // Uses the default locale's grouping separator, for example 1,234,567.
        return String.format("%,d", n);
    }

    /** part of total, as a percentage ("40%") when percent is set; 0 when total is 0. */
    public static String formatScore(int total, int part, int decimals, boolean percent) {
        // Example: formatScore(5, 2, 0, true) gives 40.0, printed as "40%". formatScore(5, 2, 1,
        // false) gives "0.4".
        double v = (total == 0) ? 0 : (percent ? 100.0 : 1.0) * part / total;
        return String.format("%." + decimals + "f", v) + (percent ? "%" : "");
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a missing part counts 0. */
    public static int compareVersions(String a, String b) {
        String[] pa = split(a.trim(), '.');
        String[] pb = split(b.trim(), '.');
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // The result is the first non-zero difference, not just its sign. "1.10" against "1.9"
            // gives 10 - 9 = 1, and "1" against "1.0.1" gives -1 at the third part.
            int d = (i < pa.length ? toInt(pa[i]) : 0) - (i < pb.length ? toInt(pb[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
