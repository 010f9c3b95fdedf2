// Stand-in for Brigadier's integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;

public record IntegerArgumentType(int min, int max) {
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return (Integer) context.arguments().get(name); }

    /** A bad word throws IllegalArgumentException (NumberFormatException is one) with the message. */
    public Integer parse(String word) {
        int value = Integer.parseInt(word);
        if (value < min || value > max) throw new IllegalArgumentException("Integer must be from " + min + " to " + max + ", found " + value);
        return value;
    }
}
