// Stand-in for Minecraft's living entity.
package net.minecraft.world.entity;

public interface LivingEntity {
    java.util.UUID getUUID();

    net.minecraft.world.level.Level level();

    net.minecraft.server.MinecraftServer getServer();
}
