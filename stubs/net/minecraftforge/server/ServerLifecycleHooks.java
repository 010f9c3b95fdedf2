// Stand-in for Forge's server lifecycle hooks: which server is running.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    public static MinecraftServer currentServer; // set by the stand-in console

    public static MinecraftServer getCurrentServer() { return currentServer; }
}
