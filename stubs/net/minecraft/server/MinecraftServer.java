// Stand-in for Minecraft's server: its world folder and scoreboard.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public record MinecraftServer(Path world, Scoreboard getScoreboard) {
    public Path getWorldPath(LevelResource root) { return world; } // ROOT, the only one asked for, is the world folder
}
