/* Stand-in for Brigadier's CommandDispatcher: parses typed commands against the registered tree,
   runs them, and lists tab completions. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns the builder itself, where Brigadier returns the built command node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        Command<S> command = parse(roots, new StringReader(input), args);
        return command.run(new CommandContext<>(source, args));
    }

    /** Tries each node at the cursor; the error that got furthest wins when none parses. */
    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (ArgumentBuilder<S, ?> node : nodes) {
            reader.setCursor(start);
            try {
                Object value = node.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (node.getName() != null) args.put(node.getName(), value);
                if (!reader.canRead()) {
                    if (node.getCommand() == null) throw reader.error("Unknown or incomplete command, see below for error");
                    return node.getCommand();
                }
                reader.skip();
                return parse(node.getArguments(), reader, args);
            } catch (CommandSyntaxException e) {
                if (node.getName() != null) args.remove(node.getName());
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        reader.setCursor(start);
        throw best != null ? best : reader.error("Incorrect argument for command");
    }

    /**
     * Takes the raw text and source, where Brigadier's method takes parse results; completions
     * come back as plain strings in the order nodes give them, without Brigadier's sorting or text
     * ranges.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<String> out = new ArrayList<>();
        suggest(roots, input, 0, new HashMap<>(), source, out);
        return CompletableFuture.completedFuture(new Suggestions(out));
    }

    private void suggest(List<ArgumentBuilder<S, ?>> nodes, String input, int start, Map<String, Object> args,
                         S source, List<String> out) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            try {
                Object value = node.parse(reader);
                if (reader.canRead() && reader.peek() == ' ') {
                    Map<String, Object> next = new HashMap<>(args);
                    if (node.getName() != null) next.put(node.getName(), value);
                    suggest(node.getArguments(), input, reader.getCursor() + 1, next, source, out);
                    continue;
                }
            } catch (CommandSyntaxException ignored) {
                // a partial token: offer completions for it below
            }
            if (input.indexOf(' ', start) >= 0) continue;
            try {
                for (String s : node.listSuggestions(new CommandContext<>(source, args),
                        new SuggestionsBuilder(input, start)).join().getList()) {
                    if (!out.contains(s)) out.add(s);
                }
            } catch (CommandSyntaxException ignored) {
                // no completions from this node
            }
        }
    }
}
