// Stand-in for Forge's config spec and its builder.
package net.minecraftforge.common;

public final class ForgeConfigSpec {
    public static final class Builder {
        public ForgeConfigSpec build() { return new ForgeConfigSpec(); }
    }
}
