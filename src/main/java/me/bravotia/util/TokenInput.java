package me.bravotia.util;

/** Cleans and checks an API key typed or pasted into the settings screen. */
public final class TokenInput {
    private TokenInput() {}

    /** The field's length limit. */
    private static final int MAX_LENGTH = 512;

    /** null becomes empty; all whitespace, line breaks included, is dropped. */
    public static String normalize(String value) {
        // Inner whitespace goes too, so a key that wrapped across lines when pasted joins back up.
        return value == null ? "" : value.replaceAll("\\s+", "");
    }

    /** Empty (clears the key) or up to 512 letters, digits, '-', '_' and '.'. */
    public static boolean valid(String value) {
        // The match covers the whole string, and '*' lets the empty string pass, so clearing the
        // key counts as valid.
        return value != null && value.length() <= MAX_LENGTH && value.matches("[A-Za-z0-9._-]*");
    }
}
