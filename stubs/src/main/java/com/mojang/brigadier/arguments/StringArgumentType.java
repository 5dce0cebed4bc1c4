/* Stand-in for Brigadier's StringArgumentType: word() and string() arguments. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) { this.quotable = quotable; }

    /** Letters, digits and _-.+ only. */
    public static StringArgumentType word() { return new StringArgumentType(false); }

    /** A word, or a double-quoted string. */
    public static StringArgumentType string() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        boolean quoted = reader.canRead() && reader.peek() == '"';
        String value = quotable ? reader.readString() : reader.readUnquotedString();
        if (value.isEmpty() && !quoted) throw reader.error("Expected string");
        return value;
    }
}
