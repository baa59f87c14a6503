/*
 * Turns a string into hex and back by XOR-ing its UTF-8 bytes with a key stream. The same xor
 * routine serves both directions, because applying it twice restores the bytes. decrypt never
 * throws on bad input; it gives "" instead.
 */
package core.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Keyed reversible cipher for values the app keeps: the UTF-8 bytes XOR a SHA-256 key stream,
 * written as hex. Null or empty values pass through unchanged.
 */
public class Crypto {

    private static final String KEY = "fourinarow.online";

    /**
     * Each UTF-8 byte becomes two hex digits, so "abc" gives 6 digits, and a character that is two
     * bytes in UTF-8 gives 4.
     */
    public static String encrypt(String value) {
        if (value == null || value.length() == 0) return value;
        byte[] data = xor(value.getBytes(StandardCharsets.UTF_8), KEY);
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static String decrypt(String value) {
        return decrypt(value, KEY);
    }

    /** The counterpart of encrypt under the given key; "" for a value not in that form. */
    public static String decrypt(String value, String key) {
        if (value == null || value.length() == 0) return value;
        // An odd length cannot be whole bytes, so it is rejected before parsing.
        if (value.length() % 2 != 0) return "";
        // A non-hex pair makes parseInt throw, and the catch turns that into "". A wrong key gives
        // bytes that are not valid UTF-8 text, decoded as they are.
        try {
            byte[] data = new byte[value.length() / 2];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
            return new String(xor(data, key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data, String key) {
        try {
            // The stream is the 32-byte SHA-256 digest of the key, repeated, so byte 32 reuses
            // stream[0].
            byte[] stream = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < data.length; i++)
                data[i] ^= stream[i % stream.length];
            // The work is done in place: the caller's array is changed and returned, and both
            // callers pass a fresh array.
            return data;
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
