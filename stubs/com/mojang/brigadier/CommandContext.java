// Stand-in for Brigadier's command context: the source and the parsed arguments.
package com.mojang.brigadier;

public record CommandContext<S>(S getSource, java.util.Map<String, Object> arguments) {}
