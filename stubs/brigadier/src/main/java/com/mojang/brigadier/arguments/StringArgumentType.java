/* Stand-in for Brigadier's StringArgumentType: word() reads one unquoted word. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        // Brigadier's word() returns an empty string here instead of throwing.
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a word");
        return word;
    }
}
