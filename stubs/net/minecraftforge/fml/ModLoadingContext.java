// Stand-in for Forge's mod loading context.
package net.minecraftforge.fml;

public enum ModLoadingContext {
    INSTANCE;

    public static ModLoadingContext get() { return INSTANCE; }

    // Forge would write the spec's file; this one holds no values.
    public void registerConfig(net.minecraftforge.fml.config.ModConfig.Type type, net.minecraftforge.common.ForgeConfigSpec spec) {}
}
