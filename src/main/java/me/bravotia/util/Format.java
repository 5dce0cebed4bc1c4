package me.bravotia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bravotia.api.AuctionEntry;

/** Money, item and duration text shared by commands, alerts, the HUD and the screens. */
public final class Format {
    private Format() {}

    private static final String SUFFIXES = "KMBT";
    private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);
    /** Optional $, a number, an optional k/m/b/t suffix; commas are dropped before matching. */
    private static final Pattern MONEY = Pattern.compile("\\$?(\\d+(?:\\.\\d*)?|\\.\\d+)([kmbt])?", Pattern.CASE_INSENSITIVE);

    /** "$950", "$9.9K", "$1.23M", "-$2.5K": at most two decimals, trailing zeros dropped. */
    public static String money(long amount) {
        String sign = amount < 0 ? "-" : "";
        BigDecimal abs = BigDecimal.valueOf(amount).abs();
        // Below 1,000 there is no suffix and no decimals, e.g. 950 -> "$950".
        if (abs.compareTo(THOUSAND) < 0) return sign + "$" + abs.toPlainString();
        int tier = 1;
        while (tier < SUFFIXES.length() && abs.compareTo(THOUSAND.pow(tier + 1)) >= 0) tier++;
        // Rounds half up to two places: 9,950 -> 9.95K and 9,999 -> 10.00K.
        BigDecimal scaled = abs.divide(THOUSAND.pow(tier), 2, RoundingMode.HALF_UP);
        // 999,999 rounds to 1000.00K, which reads as 1M
        if (scaled.compareTo(THOUSAND) >= 0 && tier < SUFFIXES.length()) {
            tier++;
            scaled = abs.divide(THOUSAND.pow(tier), 2, RoundingMode.HALF_UP);
        }
        // stripTrailingZeros alone turns 10.00 into 1E+1, so toPlainString is what brings it back
        // to "10".
        return sign + "$" + scaled.stripTrailingZeros().toPlainString() + SUFFIXES.charAt(tier - 1);
    }

    /** "9.9k" -> 9,900, "2m" -> 2,000,000, "1,250" -> 1,250; null for anything else. */
    public static Long parseMoney(String raw) {
        if (raw == null) return null;
        Matcher m = MONEY.matcher(raw.trim().replace(",", ""));
        if (!m.matches()) return null;
        BigDecimal value = new BigDecimal(m.group(1));
        if (m.group(2) != null) {
            // The pattern allows only k/m/b/t, so indexOf is 0..3 and tier is 1..4.
            int tier = SUFFIXES.indexOf(m.group(2).toUpperCase(Locale.ROOT)) + 1;
            value = value.multiply(THOUSAND.pow(tier));
        }
        // Fractions round half up, so "1.5" -> 2 and "9.9k" -> 9,900.
        value = value.setScale(0, RoundingMode.HALF_UP);
        // Anything above Long.MAX_VALUE returns null, so longValue never wraps.
        return value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 ? null : value.longValue();
    }

    /** "minecraft:totem_of_undying" -> "Totem of undying". */
    public static String prettyItem(String itemId) {
        return AuctionEntry.pretty(AuctionEntry.shortName(itemId));
    }

    /** Session length: "45s", "12m 05s", "1h 02m". */
    public static String duration(long ms) {
        // Negative input counts as zero. For example, 725,000 ms -> 725 s -> "12m 05s".
        long s = Math.max(0, ms) / 1000;
        if (s < 60) return s + "s";
        // Locale.ROOT keeps the digits ASCII whatever the user's locale.
        if (s < 3600) return String.format(Locale.ROOT, "%dm %02ds", s / 60, s % 60);
        return String.format(Locale.ROOT, "%dh %02dm", s / 3600, s % 3600 / 60);
    }
}
