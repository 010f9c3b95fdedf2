// Stand-in for Forge's server starting event.
package net.minecraftforge.event.server;

public record ServerStartingEvent(net.minecraft.server.MinecraftServer getServer) {}
