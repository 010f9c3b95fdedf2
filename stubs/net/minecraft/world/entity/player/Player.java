// Stand-in for Minecraft's player.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's abstract Player, built directly from given values.
 */
public record Player(String getScoreboardName, UUID getUUID, Level level, MinecraftServer getServer) implements LivingEntity {}
