/* Stand-in for Brigadier's StringArgumentType: word(), string() and greedyString() arguments. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;
    private final boolean greedy;

    private StringArgumentType(boolean quotable, boolean greedy) {
        this.quotable = quotable;
        this.greedy = greedy;
    }

    /** Letters, digits and _-.+ only. */
    public static StringArgumentType word() { return new StringArgumentType(false, false); }

    /** A word, or a double-quoted string. */
    public static StringArgumentType string() { return new StringArgumentType(true, false); }

    /** All the rest of the input, as typed. */
    public static StringArgumentType greedyString() { return new StringArgumentType(false, true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        boolean quoted = reader.canRead() && reader.peek() == '"';
        String value = greedy ? reader.readRemaining() : quotable ? reader.readString() : reader.readUnquotedString();
        // An empty unquoted value is refused here; Brigadier's own parse returns it as an empty
        // string.
        if (value.isEmpty() && !quoted) throw reader.error("Expected string");
        return value;
    }
}
