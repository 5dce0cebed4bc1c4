/*
 * Pins the text forms of Format's money and duration helpers, Format's money parser, and
 * TokenInput's normalizing and checking of a pasted key.
 */
package me.bravotia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtilTest {
    @Test
    void moneyTakesSuffixesAndAtMostTwoDecimals() {
        assertEquals("$950", Format.money(950));
        assertEquals("$9.9K", Format.money(9_900));
        assertEquals("$1.23M", Format.money(1_234_567));
        assertEquals("-$2.5K", Format.money(-2_500));
        // 999,999 must show as $1M rather than a rounded 1000K, and Long.MIN_VALUE, whose negation
        // overflows a long, must still print, as 9,223,372.04 trillion.
        assertEquals("$1M", Format.money(999_999));
        assertEquals("-$9223372.04T", Format.money(Long.MIN_VALUE));
    }

    @Test
    void parseMoneyReadsSuffixesAndRefusesTheRest() {
        assertEquals(9_900L, Format.parseMoney("9.9k"));
        assertEquals(2_000_000L, Format.parseMoney("2M"));
        assertEquals(1_250L, Format.parseMoney(" $1,250 "));
        // 1.2345k is 1,234.5 and is expected rounded up to 1,235.
        assertEquals(1_235L, Format.parseMoney("1.2345k"));
        // '99999999t' is about 10^20, past Long.MAX_VALUE, so it must be refused rather than wrap.
        for (String bad : new String[] {null, "", "abc", "-5", "5kk", "1.5.5", "k", "99999999t"}) {
            assertNull(Format.parseMoney(bad), bad);
        }
    }

    @Test
    void durationOfASession() {
        assertEquals("45s", Format.duration(45_900));
        // Seconds are cut, not rounded (45,900 ms gives 45s), padded to two digits after minutes,
        // and dropped once there are hours.
        assertEquals("12m 05s", Format.duration(725_000));
        assertEquals("1h 02m", Format.duration(3_720_000));
    }

    @Test
    void tokenInputDropsWhitespaceAndAllowsKeyCharactersOnly() {
        assertEquals("", TokenInput.normalize(null));
        assertEquals("ab-c.d_e", TokenInput.normalize(" ab-c\n.d_e \t"));
        assertTrue(TokenInput.valid(""));
        assertTrue(TokenInput.valid("x".repeat(512)));
        assertFalse(TokenInput.valid("x".repeat(513)));
        assertFalse(TokenInput.valid("key!"));
        assertFalse(TokenInput.valid("a b"));
    }
}
