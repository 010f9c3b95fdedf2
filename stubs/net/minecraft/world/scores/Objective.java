// Stand-in for Minecraft's scoreboard objective: its title and its scores by holder name.
package net.minecraft.world.scores;

public record Objective(String name, net.minecraft.network.chat.Component getDisplayName, java.util.Map<String, Integer> scores) {}
