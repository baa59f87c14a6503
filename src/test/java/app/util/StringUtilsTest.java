/*
 * Checks the text helpers that build and read key=value payloads, field lists, encoded text,
 * checksummed envelopes and the password wire form.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void keyLookups() {
        String payload = ";SESSIONID=12;NICK=ann;USERID=7;MOTD=hi";
        // getValue returns the text from the key up to the next ';' or the end, and "" for an
        // absent key; getInt gives 0 where the value is not a number.
        assertEquals("ann", StringUtils.getValue(payload, ";NICK="));
        assertEquals("hi", StringUtils.getValue(payload, ";MOTD="));
        assertEquals(7, StringUtils.getInt(payload, ";USERID="));
        assertEquals(12, StringUtils.getInt(payload, ";SESSIONID="));
        assertEquals("", StringUtils.getValue(payload, ";EMAIL="));
        assertEquals(0, StringUtils.getInt(payload, ";NICK="));
        assertEquals("ann;USERID=7;MOTD=hi", StringUtils.substringAfter(payload, ";NICK="));
    }

    @Test
    public void splitOnEverySeparator() {
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.split("a||b", '|'));
        // A trailing separator ends the last field without adding an empty one, while an empty
        // field inside the text is kept.
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.split("a||b|", '|'));
        assertNull(StringUtils.split(null, '|'));
    }

    @Test
    public void splitWithMaxEndsFieldsAtSeparator() {
        assertArrayEquals(new String[] {"F4V1", "g", "1", "0", "3.4"},
                StringUtils.split("F4V1;g;1;0;3.4;", ';', 5));
        // With a maximum, fields past it are dropped, and a shorter input gives fewer fields
        // rather than padding.
        assertArrayEquals(new String[] {"a", "b", ""}, StringUtils.split("a.b..rest.", '.', 3));
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.split("a.b", '.', 4));
    }

    @Test
    public void encodeRoundTripIsSafeForPayloadAndUrl() {
        String text = "1|7|hi; a/b?c#d%e f\nsecond line ñ€✓";
        String encoded = StringUtils.encode(text);
        // The encoded form holds none of the characters that split payload fields or URL parts,
        // and decode gives null for text it cannot read.
        assertFalse(encoded.matches(".*[;/?#% |\\n].*"));
        assertEquals(text, StringUtils.decode(encoded));
        assertNull(StringUtils.decode("not base64!"));
    }

    @Test
    public void checksumAndEnvelope() {
        assertNotEquals(StringUtils.checksum("12/;GAMEID=3"), StringUtils.checksum("12/;GAMEID=4"));
        assertTrue(StringUtils.checksum("polygenelubricants") >= 0); // hashCode is negative here
        String state = "FRv1|4|F4V1;x;1;0;;|1.1.1.0|a.0.0.0.5.|b.0.0.0.6.|";
        assertEquals(state, StringUtils.unwrap(StringUtils.wrap(state)));
        // The replace only changes anything because the wrapped text keeps "|4|" readable. unwrap
        // then rejects the edited envelope, just as it rejects text that was never wrapped.
        assertNull(StringUtils.unwrap(StringUtils.wrap(state).replace("|4|", "|2|")));
        assertNull(StringUtils.unwrap(state));
    }

    @Test
    public void passwordWireForm() {
        String wire = StringUtils.normalize("abcd");
        assertEquals(wire, StringUtils.normalize("abcd"));
        assertNotEquals(wire, StringUtils.normalize("abce"));
        // The stored form has to pass the same length and character check as a typed password,
        // here with a length of 4 to 16.
        assertNotEquals('*', wire.charAt(0));
        // RegisterDialog validates the stored form like a typed one
        assertTrue(StringUtils.isValidPassword(wire, 4, 16));
    }

    @Test
    public void escapeEndsTheField() {
        // The separator inside the value is removed and one is appended to close the field;
        // unescape turns a backslash-n pair into a newline and a doubled backslash into one.
        assertEquals("JR.", StringUtils.escape("J.R", '.'));
        assertEquals("a\nb\\", StringUtils.unescape("a\\nb\\\\"));
    }

    @Test
    public void compareVersionsIsNumeric() {
        // Parts compare as numbers, so 10 beats 9, and missing parts count as zero, which makes
        // 2.0 equal to 2.0.0 and 1.2 less than 1.2.1.
        assertTrue(StringUtils.compareVersions("1.10.0", "1.9.3") > 0);
        assertTrue(StringUtils.compareVersions("1.2", "1.2.1") < 0);
        assertEquals(0, StringUtils.compareVersions("2.0", "2.0.0"));
    }
}
